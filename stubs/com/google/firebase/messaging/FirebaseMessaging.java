/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
 * registry reachable here serves. It holds the one member the app calls, deleteToken, with a count
 * of the deletions, and no push service.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private int deletedTokens;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Drops this installation's token; a new one comes through FirebaseMessagingService.onNewToken. */
    public synchronized void deleteToken() {
        // Only counts; Firebase returns a Task and deletes the token remotely.
        deletedTokens++;
    }

    /** How many times the token was deleted since the process started. */
    public synchronized int getDeletedTokenCount() {
        return deletedTokens;
    }
}
