/*
 * Logs messages starting with "Exception" or "Error" at error level, others at info level.
 */
package com.mivinia.advertise.util;

import android.util.Log;

public class Logger{
	public void print_log(String TAG, String mes){
		if (mes.startsWith("Exception") || mes.startsWith("Error")) {
            Log.e(TAG, mes);
        } else {
            Log.i(TAG, mes);
        }
	}
}
