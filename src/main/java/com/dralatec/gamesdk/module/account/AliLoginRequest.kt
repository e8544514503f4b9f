/*
 * Exchanges an Alipay auth code for an account by calling loginApi with the ALI login type.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_business.config.LoginType

internal suspend fun AccountManager.aliLoginRequest(t: String?): WanResponse<LoginBean>? {
    return loginApi(loginType = LoginType.ALI.type, auth_code = t.toString())
}
