/*
 * Declares an empty class with no fields or methods.
 */
package com.britetor;

public class C3P0Util {
}
