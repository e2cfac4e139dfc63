/*
 * Stand-in for JPush's TagAliasCallback (the served JPush has another API): told when an alias or tags are set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
