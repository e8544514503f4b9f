// Stand-in for a native security library (not served); there is no native code here, so it does nothing.
package com.hhhygame;

import android.content.Context;

public class JNISecurity {
    public static void initInApplication(Context context) {
    }
}
