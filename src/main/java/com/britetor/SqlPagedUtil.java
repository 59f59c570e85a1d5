/*
 * Declares a class with only a private constructor, so it cannot be instantiated.
 */
package com.britetor;

public class SqlPagedUtil {

	private SqlPagedUtil() {
	}

}
