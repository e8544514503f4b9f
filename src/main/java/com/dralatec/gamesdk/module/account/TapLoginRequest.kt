/*
 * Sends the kid and mac_key entries of a TapTap login result to loginApi with the TAP login type.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_business.config.LoginType

internal suspend fun AccountManager.tapLoginRequest(t: Map<*, *>): WanResponse<LoginBean>? {
    return loginApi(
        loginType = LoginType.TAP.type,
        kid = t["kid"].toString(),
        mac_key = t["mac_key"].toString()
    )
}
