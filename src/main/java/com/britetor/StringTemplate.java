/*
 * Declares an empty public class with no fields or methods.
 */
package com.britetor;

public class StringTemplate {

}
