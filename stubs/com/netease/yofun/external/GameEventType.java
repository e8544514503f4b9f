// Stand-in for the MuMu channel SDK (not served): game event kinds for uploadGameEventInfo.
package com.netease.yofun.external;

public enum GameEventType {
    LOGIN_SUCCESS, ROLE_CREATE_SUCCESS, ROLE_UPGRADE
}
