// Stand-in for the Android-OAID library (not served). This device has no OAID provider unless the
// stand-in call setDeviceOaid gives it one.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    private static String deviceOaid;

    public static void setDeviceOaid(String oaid) {
        deviceOaid = oaid;
    }

    public static void getOAID(Context context, IGetter getter) {
        if (deviceOaid == null) {
            getter.onOAIDGetError(new RuntimeException("OAID unsupported"));
        } else {
            getter.onOAIDGetComplete(deviceOaid);
        }
    }
}
