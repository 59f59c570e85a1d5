/*
 * Declares an empty class with only a public no-argument constructor.
 */
package com.britetor;

public class Log4jUtil {
    public Log4jUtil() {
    }
}
