/*
 * Chooses a symbol array by API level, delegating to Symbol07, Symbol11 or Symbol14.
 */
package net.lorvotec.util.symbol;

import android.os.Build;

public class Symbol {
	/**
	 * Parsed once when the class loads; a non-numeric SDK string throws NumberFormatException
	 * during class initialization.
	 */
	final static int  SDK_INT = Integer.valueOf(Build.VERSION.SDK) ;	
	public static  String[] get(){
		  String[] symbols ;
		    switch(SDK_INT) {
	    	case 1 :
	    	case 2 :
	    	case 3 :
	    	case 4 :
	    	case 5 :
	    	case 6 :
	    	case 7 :
	    	case 8 :
	    	case 9 :
	    	case 10 :
	    		symbols = Symbol07.get();
	    		break;
	    	case 11 :
	    	case 12 :
	    	case 13 :
	    		symbols = Symbol11.get();
	    		break;
	    	// Levels of 14 and above, and any value below 1, land here; for example, 15 yields
	    	// Symbol14.
	    	default: //ics
	    		symbols = Symbol14.get();
	    		break;
	    	}
		return symbols;
	}

}
