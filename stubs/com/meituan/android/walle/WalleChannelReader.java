// Stand-in for Walle's WalleChannelReader (not served): the channel info packaging would write
// into the APK, here a map filled by the stand-in calls put/clear.
package com.meituan.android.walle;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WalleChannelReader {
    private static final Map<String, String> INFO = new HashMap<>();

    public static String get(Context context, String key) {
        return INFO.get(key);
    }

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static void put(String key, String value) {
        INFO.put(key, value);
    }

    public static void clear() {
        INFO.clear();
    }
}
