package com.renvirel.netowl.common.util;

/**
 * This exception is thrown, when a parameter constraint is violated due to null
 * values.
 * 
 * 
 */
public class NullArgumentException extends IllegalArgumentException {

	/**
	 * Creates a new exception with given parameterName as parameter name.
	 * 
	 * @param parameterName
	 */
	public NullArgumentException(String parameterName) {
		// Being an IllegalArgumentException, it is also caught by handlers for that type.
		super("The parameter '" + parameterName + "' must not be null!");
	}
}
