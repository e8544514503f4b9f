// Stand-in for the MSA device-id SDK (not served): OAID permission request listener.
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] grPermission);

    void onDenied(List<String> dPermissions);

    void onAskAgain(List<String> asPermissions);
}
