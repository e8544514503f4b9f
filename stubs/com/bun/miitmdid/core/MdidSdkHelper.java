// Stand-in for the MSA device-id SDK (not served). Its native library never loads here, so it
// answers as a device without support.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

import java.util.ArrayList;

public class MdidSdkHelper {
    public static boolean InitCert(Context context, String pem) {
        return false;
    }

    public static int InitSdk(Context context, boolean debug, boolean a, boolean b, boolean c, IIdentifierListener listener) {
        return 1008612;
    }

    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        listener.onDenied(new ArrayList<>());
    }
}
