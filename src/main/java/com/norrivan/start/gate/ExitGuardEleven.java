/*
 * Copies ExitGuardThree's static exitFlag into this class's exitFlag after constructing an
 * ExitGuardThree; finishIfFlagMatches finishes the activity when its argument equals that flag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardEleven {
	public boolean initialized = false;
	public static boolean exitFlag = false;
	public ExitGuardEleven(){
		if(!initialized){
			new ExitGuardThree();
			exitFlag=ExitGuardThree.exitFlag;
		}
	}
	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
