/*
 * Checked exception that carries only a caller-supplied message, nothing more.
 */
package com.talraren.openvimar;

public class InvalidMessageException extends Exception {

	public InvalidMessageException(String message) {
		super(message);
	}

}
