/*
 * Static helpers for formatting elapsed time as unit counts, taking the difference of two levels
 * and boxing int arrays.
 */
package com.landelor.util;

import android.content.Context;

import com.landelor.R;

public class Utils {

	public static String sinceLastTime(Context ctx, long lastTime, long currentTime) {
		
		final long SECOND = (long) 1000;
		final long MINUTE = 60 * SECOND;
		final long HOUR   = 60 * MINUTE;    
        final long DAY    = 24 * HOUR;       
        final long WEEK    = 7 * DAY; 
        
        long[] temp = {WEEK, DAY, HOUR, MINUTE, SECOND};
        String[] strArray = ctx.getResources().getStringArray(R.array.units);
        
        String str = "";
        String result = "";
        long t = currentTime - lastTime;
        
        // Under a second, the result is "1" followed by the last unit label.
        if(t < SECOND) {
        	result = "1" + strArray[temp.length-1];
		}
        
        // Greedy breakdown from weeks down to seconds, appending each nonzero count with its label
        // from the units array; for 90,061,000 ms the week step is skipped, and 1 is appended with
        // the day, hour, minute and second labels.
        for (int i = 0; i < temp.length; i++) {
        	int div = 0;
        	if(t - temp[i] >= 0) {
        		div  = (int) (t / temp[i]);
        		div = (div>0) ? div : 1;
        		str += div + strArray[i];
                result = str;
			}
        	t -= div*temp[i];
		}
        
        return result;
	}
	
	public static int levelPk(Context ctx, int last, int current) {
		return current - last;
	}
	
	public static Integer[] parseIntToInteger(int[] array) {
		Integer[] result = new Integer[array.length];
		
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		
		return result;
	}
}
