/*
 * Exchanges the one-tap plugin's token for an account by calling loginApi with the ONE login type.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_business.config.LoginType

internal suspend fun AccountManager.oneLoginRequest(token: String?): WanResponse<LoginBean>? {
    return loginApi(loginType = LoginType.ONE.type, token = token)
}
