package com.dralatec.gamesdk.common.utils_base.bean

/**
 * Every field has a default, so Gson builds it through the no-arg constructor and keeps the
 * defaults of fields the server leaves out.
 */
data class LoginBean(
    val access_token: String = "",
    val login_status: Int = 0,
    val plat_uid: String = "",
    var mobile: String = "",
    var loginType: Int = 0
)
