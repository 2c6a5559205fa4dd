/*
 * The instance methods log a message and return fixed values, 123 and 1; test is implemented
 * natively.
 */
package net.lorvotec.util.c;

import android.util.Log;

public class Jlib {
	
	 public int  getSize(Object  from) {
		 Log.e("Jlib","111111111111111111111");
		 return 123;
	 }
	 
	 public int getappinfo(int i) {
		 Log.i("Jlib","getappinfo: "+i);
		 return 1;
	 }
	 
	 public static native Object test(Object obj);
}
