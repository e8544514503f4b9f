/*
 * Mutable holder for one account event: event code, error code, message and account.
 */
package com.dralatec.gamesdk.module.account.bean

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean

class AccountCallBackBean {
    var event: Int = 0
    var errorCode: Int = 0
    var msg: String? = null
    var account: LoginBean? = null
}
