package com.talraren.openvimar;

import org.json.JSONObject;

/**
 * Interface for objects which need to generate their JSon representation
 */
public interface JsonItf {
	
	/**
	 * Conversion from an object to a JSONObject
	 */
	JSONObject toJson();

	/**
	 * Returns the same content as toJson, in text form.
	 */
	String toJsonString();
}
