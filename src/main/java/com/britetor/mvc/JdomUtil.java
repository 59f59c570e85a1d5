/*
 * Declares an empty class with no fields or methods.
 */
package com.britetor.mvc;

public class JdomUtil
{
}
