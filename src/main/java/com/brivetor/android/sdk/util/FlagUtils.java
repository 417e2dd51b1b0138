/*
 * Reports whether value shares any set bit with flag: hasFlag(6, 2) is true.
 */
package com.brivetor.android.sdk.util;

public class FlagUtils {
	   public static boolean hasFlag( int value, int flag )
	    {
	        return ( value & flag ) != 0;
	    }
}
