/*
 * Maps a channel SDK's login result to the form fields that loginApi sends for each login type.
 * Each branch reads from the same map keys (PARAMS_OAUTH_URL, PARAMS_OAUTH_UID,
 * PARAMS_OAUTH_NICKNAME, PARAMS_OAUTH_AVATAR) but puts them into different request fields, so
 * which server field a value lands in depends on the channel.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_business.config.LoginType

/**
 * Called by AccountManager.channelLogin on the IO dispatcher; the result goes unchanged to
 * loginCallBackListener.
 */
internal suspend fun AccountManager.channelLoginRequest(loginType: Int, loginMap: HashMap<String, Any>): WanResponse<LoginBean>? {
    return when (loginType) {
        // Example: an OPPO result sends PARAMS_OAUTH_URL as token and PARAMS_OAUTH_UID as ssoid,
        // while XIAOMI below sends the same two values as sessionId and uid.
        LoginType.OPPO.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                ssoid = loginMap["PARAMS_OAUTH_UID"].toString(),
            )
        }
        LoginType.XIAOMI.type -> {
            loginApi(
                loginType = loginType,
                sessionId = loginMap["PARAMS_OAUTH_URL"].toString(),
                uid = loginMap["PARAMS_OAUTH_UID"].toString(),
                nickname = loginMap["PARAMS_OAUTH_NICKNAME"].toString(),
            )
        }
        LoginType.VIVO.type -> {
            loginApi(
                loginType = loginType,
                opentoken = loginMap["PARAMS_OAUTH_URL"].toString(),
            )
        }
        LoginType.HONOR.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
            )
        }
        LoginType.MUMU.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                uid = loginMap["PARAMS_OAUTH_UID"].toString(),
                nickname = loginMap["PARAMS_OAUTH_NICKNAME"].toString(),
                avatar = loginMap["PARAMS_OAUTH_AVATAR"].toString(),
            )
        }
        LoginType.LEIDIAN.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                uid = loginMap["PARAMS_OAUTH_UID"].toString(),
            )
        }
        LoginType.HUAWEI.type -> {
            loginApi(
                loginType = loginType,
                code = loginMap["PARAMS_OAUTH_URL"].toString(),
            )
        }
        LoginType.M4399.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                uid = loginMap["PARAMS_OAUTH_UID"].toString(),
            )
        }
        // YYB sends PARAMS_OAUTH_UID as openid and PARAMS_OAUTH_NICKNAME as y_type, not as a
        // nickname.
        LoginType.YYB.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                openid = loginMap["PARAMS_OAUTH_UID"].toString(),
                y_type = loginMap["PARAMS_OAUTH_NICKNAME"].toString(),
            )
        }
        LoginType.BILI.type -> {
            loginApi(
                loginType = loginType,
                token = loginMap["PARAMS_OAUTH_URL"].toString(),
                uid = loginMap["PARAMS_OAUTH_UID"].toString(),
            )
        }
        else -> {
            // Any login type without its own branch sends PARAMS_OAUTH_URL as sid.
            loginApi(
                loginType = loginType,
                sid = loginMap["PARAMS_OAUTH_URL"].toString(),
            )
        }
    }
}
