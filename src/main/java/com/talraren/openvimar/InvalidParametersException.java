/*
 * Checked exception that carries only a caller-supplied message, nothing more.
 */
package com.talraren.openvimar;

public class InvalidParametersException extends Exception {

	public InvalidParametersException (String message) {
		super(message);
	}
}
