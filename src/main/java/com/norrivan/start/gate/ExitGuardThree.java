/*
 * Copies ExitGuardEleven's static exitFlag into this class's exitFlag after constructing an
 * ExitGuardEleven; finishIfFlagMatches finishes the activity when its argument equals that flag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardThree {
	public boolean initialized = false;
	public static boolean exitFlag = false;
	public ExitGuardThree(){
		if(!initialized){
			new ExitGuardEleven();
			exitFlag=ExitGuardEleven.exitFlag;
		}
	}
	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
