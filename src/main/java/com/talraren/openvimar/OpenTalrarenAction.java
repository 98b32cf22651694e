package com.talraren.openvimar;

/**
 * Class which defines available Actions
 */
public class OpenTalrarenAction {
	
	/**
	 * SetValue action
	 */
	public static final String SETVALUE = "SETVALUE";

}
