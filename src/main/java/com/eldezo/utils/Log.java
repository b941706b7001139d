package com.eldezo.utils;

public class Log {
	public static void v(Object caller, String message) {
		android.util.Log.v(tag(caller), message);
	}
	
	public static void d(Object caller, String message) {
		android.util.Log.d(tag(caller), message);
	}
	
	public static void e(Object caller, String message) {
		android.util.Log.e(tag(caller), message);
	}
	
	//the class name without its package; anonymous classes keep their Outer$1 name
	private static String tag(Object caller) {
		String name = caller.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
