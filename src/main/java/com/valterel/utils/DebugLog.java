/*
 * Writes debug log lines tagged with the chosen name plus "Log", each naming the method that
 * called it. Both settings are static and apply to the whole process, and logging stays on until
 * setDebug(false) is called.
 */
package com.valterel.utils;

import android.app.Activity;
import android.util.Log;

public class DebugLog extends Activity {

    public enum NameType{
        Joy,None,Rain
    }
    private static NameType nameType = NameType.Joy;
    private static boolean isDebug = true;

    public static void setNameType(NameType type){
        nameType = type;
    }

    public static void setDebug(boolean debug){
        isDebug = debug;
    }

    public static void createLog(){
        if (isDebug) {
            // Frame 0 of a fresh exception is this method, so frame 1 is its caller, whose name
            // leads the message.
            String methodName = new Exception().getStackTrace()[1].getMethodName();
            Log.d(nameType.name() + "Log", methodName);
        }
    }

    public static void createLog(String str){
        if (isDebug) {
            String methodName = new Exception().getStackTrace()[1].getMethodName();
            Log.d(nameType.name() + "Log", methodName + " : " + str);
        }
    }
}
