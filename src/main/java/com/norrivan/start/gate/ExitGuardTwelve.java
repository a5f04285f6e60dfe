/*
 * When initialized is true, the constructor builds an ExitGuardTwo and copies its static exitFlag;
 * finishIfFlagMatches finishes the activity when its argument equals exitFlag.
 */
package com.norrivan.start.gate;

import android.app.Activity;

public class ExitGuardTwelve {
	public boolean initialized = false;
	public static boolean exitFlag = false;
	public ExitGuardTwelve(){
		if(initialized){
			new ExitGuardTwo();
			exitFlag=ExitGuardTwo.exitFlag;
		}
	}
	public static void finishIfFlagMatches(boolean matchFlagvalue,Activity inputAct) {
		if (matchFlagvalue==exitFlag) {
			inputAct.finish();
		}
	}
}
