/*
 * Sets the shared exitFlag in the constructor from a new ExitGuardFourteen's initialized field;
 * finishIfFlagMatches finishes the given activity when its argument equals exitFlag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardSeven {

	public static boolean exitFlag = false;

	public boolean initialized = false;

	public ExitGuardSeven(){
		if(!initialized){
			ExitGuardFourteen exitGuard=new ExitGuardFourteen();
			exitFlag=exitGuard.initialized;
		}
	}

	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
