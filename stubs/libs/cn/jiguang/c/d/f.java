/*
 * Stand-in for the JCore SDK internal class that j.java (a piece of that SDK) calls; the SDK is not served in this
 * form. Only what j needs to compile: nothing in the app starts j.
 */
package cn.jiguang.c.d;

import android.content.Context;

final class f {

    private static final f INSTANCE = new f();

    static f a() {
        return INSTANCE;
    }

    void a(Context context) {
    }
}
