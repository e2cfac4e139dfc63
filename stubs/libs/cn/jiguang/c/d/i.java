/*
 * Stand-in for the JCore SDK internal class that j.java (a piece of that SDK) calls; the SDK is not served in this
 * form. Only what j needs to compile: nothing in the app starts j.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class i {

    boolean g_2;

    static void access$4500(i owner, String action, Bundle extras) {
    }

    static void access$5800(i owner, Context context, String action, Bundle extras) {
    }
}
