// Stand-in for the MuMu channel SDK (not served): the account a login reports.
package com.netease.yofun.external.data;

public class UserInfo {
    public String token = "";
    public String uid = "";
    public String nickName = "";
    public String avatarUrl = "";

    public UserInfo() {
    }

    public UserInfo(String token, String uid, String nickName, String avatarUrl) {
        this.token = token;
        this.uid = uid;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }
}
