/*
 * Declares a public class that has no fields or methods.
 */
package com.britetor;

public class DataSourceUtil {
  
}
