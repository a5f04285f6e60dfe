/*
 * Sets the shared exitFlag in the constructor from a new ExitGuardThirteen's initialized field;
 * finishIfFlagMatches finishes the given activity when its argument equals exitFlag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardOne {

	public boolean initialized = false;

	public static boolean exitFlag = false;

	public ExitGuardOne(){
		if(!initialized){
			ExitGuardThirteen exitGuard=new ExitGuardThirteen();
			exitFlag=exitGuard.initialized;
		}
	}

	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
