// Stand-in for the MSA device-id SDK (not served): its permission request activity.
package com.bun.miitmdid.utilsforrequestpermission;

import android.app.Activity;

public class PermissionTransparentActivity extends Activity {
}
