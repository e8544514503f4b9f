package com.dralatec.gamesdk.common.utils_base.bean

/**
 * The SDK server's reply: status 0 is success.
 */
class WanResponse<T>(
    val status: Int = -1,
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null
)

/**
 * status is the HTTP status, -1 when no answer came; data is the body.
 */
class WanResultResponse(val status: Int, val data: String?)

class InterfaceApiBean(
    val login: String = "",
    val user_charge: String = "",
    val feedback_unread: String = ""
)

class ConfigBean(
    val user_center_url: String = "",
    val user_customer_url: String = "",
    val ali_app_id: String = "",
    val mumu_app_notify: String? = null
)
