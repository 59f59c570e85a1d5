/*
 * Declares an empty class with only a public no-argument constructor.
 */
package com.britetor;

public class ReflectUtil {
   public ReflectUtil() {
   }
}
