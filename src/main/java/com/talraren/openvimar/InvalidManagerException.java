/*
 * Checked exception that carries only a caller-supplied message, nothing more.
 */
package com.talraren.openvimar;

public class InvalidManagerException extends Exception {

	public InvalidManagerException(String message) {
		super(message);
	}

}
