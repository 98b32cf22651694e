/*
 * Lets a fragment pick a phone number from the device contacts and hand it back as a Contact.
 * openAddressBook asks for READ_CONTACTS through the inherited permission check and, once granted,
 * starts the system contact picker tagged with this helper's request code. The host fragment must
 * forward its own onActivityResult here. That method reads the picked contact's display name and
 * every phone number stored for it. It then reports the single number directly, or shows a choice
 * dialog when there are several. The listener gets null when the contact has no number.
 */
package com.talraren.byclima.service.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.R;
import com.talraren.byclima.service.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe di supporto per l'apertura della rubrica.
 */

@SuppressWarnings("unused")
public class AddressBookHelper extends PermissionHelper {

    /**
     * Tags the picker launch; onActivityResult ignores results carrying any other code.
     */
    private final int requestCode;
    /**
     * May be null; every delivery checks it before calling.
     */
    private final OnContactSelectedListener onContactSelectedListener;

    public AddressBookHelper(Fragment fragment, int requestCode, OnContactSelectedListener onContactSelectedListener) {
        super(fragment);
        this.requestCode = requestCode;
        this.onContactSelectedListener = onContactSelectedListener;
    }

    /**
     * Apre la schermata di rubrica per selezionare un numero di telefono.
     */
    public void openAddressBook() {
        // Only the granted branch does anything; on denial or cancellation no picker opens and the
        // listener is never called.
        checkPermissionAndExecute(Manifest.permission.READ_CONTACTS, new PermissionCallback() {
            public void onPermissionGranted(int requestCode, String permission) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Qualified with the helper instance because the callback's own requestCode
                // parameter hides the field.
                getFragment().startActivityForResult(contactPickerIntent, AddressBookHelper.this.requestCode);
            }

            public String getPermissionRationale() {
                return getContext().getString(R.string.permission_rationale_contacts);
            }

            public void onPermissionDenied(int requestCode, String permission) {
            }

            public void onPermissionRequestCanceled(int requestCode) {
            }
        }, 3);
    }

    /**
     * Restituisce la chiamata da {@link Fragment#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode
                && resultCode == Activity.RESULT_OK) {

            // A RESULT_OK from the picker is expected to carry the picked contact's URI.
            Uri result = data.getData();

            // Prendo il contatto dalla rubrica
            Cursor mobileCursor = getContext().getContentResolver().query(
                    result, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, null);

            // Se esiste il contatto...
            String name;
            // Final so the dialog click listener below can read it; it stays empty when the
            // contact cannot be read.
            final List<String> items = new ArrayList<>();
            // A null or empty cursor leaves items empty, so the listener later gets null.
            if (mobileCursor != null && mobileCursor.moveToFirst()) {

                // Prendo il nome (o etichetta "senza nome" se vuoto)
                name = mobileCursor.getString(mobileCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Both a missing and an empty display name get the localized placeholder.
                if (name == null || name.isEmpty()) {
                    name = getContext().getString(R.string.contact_name_unnamed);
                }

                // Prendo l'ID del contatto
                String contactId = mobileCursor.getString(
                        mobileCursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Costruisco un cursore sulle possibili tipologie di telefono dell'utente
                Cursor phones = getContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{contactId}, null);

                // Se ci sono numeri di telefono...
                if (phones != null) {
                    // Avanzo
                    int phoneNumColumnIndex =
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // Replico i numeri in una lista
                    while (phones.moveToNext()) {
                        // Numbers are kept in cursor order, and duplicates are not removed.
                        items.add(phones.getString(phoneNumColumnIndex));
                    }

                    // Chiudo la lettura dei possibili numeri
                    phones.close();
                }

            } else {
                name = getContext().getString(R.string.contact_name_unnamed);
            }

            // Chiudo la lettura del contatto
            if (mobileCursor != null) {
                // Closed only after contactId was read, since the phone query depends on it.
                mobileCursor.close();
            }

            // Scelta contatto
            if (items.size() > 1) {

                // Voci di scelta
                String[] itemsArray = items.toArray(new String[items.size()]);

                // With two or more numbers the method returns after showing the dialog. The
                // listener fires only when an item is tapped, so dismissing the dialog reports
                // nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.contact_pick_choose);
                // Copied into a final local so the anonymous listener can capture it.
                final String contactName = name;
                builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items directly, because itemsArray was built from it in
                        // the same order.
                        String normalizedPhoneNumber = getNormalizedPhoneNumber(items.get(which));
                        final Contact contactInfo = new Contact(normalizedPhoneNumber, contactName);
                        if (onContactSelectedListener != null) {
                            onContactSelectedListener.onContactSelected(contactInfo);
                        }
                    }
                });
                builder.show();
                return;
            }

            // Notifica contatto
            Contact contactInfo = null;
            // Zero numbers leave contactInfo null; the listener is still notified with null.
            if (items.size() == 1) {
                String normalizedPhoneNumber = getNormalizedPhoneNumber(items.get(0));
                contactInfo = new Contact(normalizedPhoneNumber, name);
            }
            if (onContactSelectedListener != null) {
                onContactSelectedListener.onContactSelected(contactInfo);
            }
        }
    }

    /**
     * Visualizza un messaggio di contatto vuoto.
     */
    public void showNullContactMessage() {

        // Purely informational: the OK button has no listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.contact_pick)
                .setMessage(R.string.validation_contact_null)
                .setNeutralButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Restituisce la rappresentazione del numero di telefono normalizzata.
     *
     * @param phoneNumber Numero di telefono.
     * @return La stringa rappresentante il numero di telefono.
     */
    private static String getNormalizedPhoneNumber(String phoneNumber) {

        // Removes only plain spaces, so "333 12 34" becomes "3331234". Dashes, parentheses and
        // other whitespace stay.
        return phoneNumber.replace(" ", "");
    }

    /**
     * contactInfo may be null when the picked contact had no phone number.
     */
    public interface OnContactSelectedListener {

        void onContactSelected(Contact contactInfo);
    }

    /**
     * Immutable pair of number and name, with public final fields.
     */
    public static class Contact {
        public final String phoneNumber;
        public final String name;

        public Contact(String phoneNumber, String name) {
            this.phoneNumber = phoneNumber;
            this.name = name;
        }
    }
}
