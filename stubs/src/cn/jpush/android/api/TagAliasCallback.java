/* Stand-in for the JPush push SDK (not rebuilt): the answer to setting the device's alias and tags. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 means the alias and tags were set. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
