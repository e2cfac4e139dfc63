/*
 * Stand-in for the JCore SDK internal class that j.java (a piece of that SDK) calls; the SDK is not served in this
 * form. Only what j needs to compile: nothing in the app starts j.
 */
package cn.jiguang.c.b;

public final class b {

    public static boolean c() {
        return false;
    }
}
