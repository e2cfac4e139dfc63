/*
 * Stand-in for the JCore SDK's internal log class that j.java (a piece of that SDK) calls; the SDK is not served in
 * this form.
 */
package cn.jiguang.d;

import android.util.Log;

public final class d {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
