package com.galtenor.lbsdk.settings;

import com.galtenor.lbsdk.component.BaseComponent;

/**
 * Global settings, registered as "GlobalSettings".
 */
public class AppSettings extends BaseComponent {

    // 2 is the TW region, anything else the main one.
    private int region;

    // 1 trusts only the bundled certificate.
    private int sslMode;

    // Scheme and host, e.g. "http://backup.host", that replace a failed domain.
    private String backupRoot;

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getSslMode() {
        return sslMode;
    }

    public void setSslMode(int sslMode) {
        this.sslMode = sslMode;
    }

    public String getBackupRoot() {
        return backupRoot;
    }

    public void setBackupRoot(String backupRoot) {
        this.backupRoot = backupRoot;
    }
}
