/*
 * Keeps one static flag for the whole process, overwritten on every construction with a new
 * ExitGuardSeven's initialized value, and finishes a caller's activity only when the caller's
 * boolean equals that flag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardFourteen {
	public boolean initialized = false;
	public static boolean exitFlag = false;
	public ExitGuardFourteen(){
		if(!initialized){
			ExitGuardSeven exitGuard=new ExitGuardSeven();
			exitFlag=exitGuard.initialized;
		}
	}
	/**
	 * Finishes the activity only when the argument equals exitFlag; passing false matches the
	 * default.
	 */
	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
