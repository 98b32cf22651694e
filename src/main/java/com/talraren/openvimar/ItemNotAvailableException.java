/*
 * Checked exception that carries only a caller-supplied message, nothing more.
 */
package com.talraren.openvimar;

public class ItemNotAvailableException extends Exception {

	public ItemNotAvailableException(String message) {
		super(message);
	}
}
