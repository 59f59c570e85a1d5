/*
 * Three static methods deliberately raise runtime exceptions; the fourth reads a fixed file path
 * through FileUtil.readFromFile.
 */
package com.britetor;

/**
 * <p>
 * 这个类主要是用以测试异常的
 * </p>
 *
 */
public class ExceptionTest {
	
    public static void test1() throws Exception{
    	String[] arr = new String[2];
    	// The array has two slots, so index 3 throws ArrayIndexOutOfBoundsException.
    	arr[3] = "1";
    }
    
    
    public static void test2() throws Exception{
    	String s = null;
    	
    	int num = 0;
    	
    	// s is null, so this throws NullPointerException.
    	num = s.length();
    }
    
    public static void test3() throws Exception{
    	int i = 0;
    	// Integer division by zero throws ArithmeticException.
    	i = 6/0;
    }
    
    public static void test4() throws Exception{
    	String f = "c:/000000000001.txt";
    	
    	FileUtil.readFromFile(f);
    	
    }
    

}
