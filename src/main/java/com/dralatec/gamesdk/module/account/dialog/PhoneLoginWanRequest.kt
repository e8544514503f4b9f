/*
 * Wraps a phone number and verification code as a suspend function value. A caller can run it in a
 * coroutine to perform a CODE login and get loginApi's possibly-null response.
 */
package com.dralatec.gamesdk.module.account.dialog

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.module.account.AccountManager

import kotlinx.coroutines.CoroutineScope

/**
 * @packageName com.dralatec.gamesdk.module.account.dialog
 */
internal class PhoneLoginWanRequest(
    val code: String,
    val phone: String
) :

    suspend (CoroutineScope) -> WanResponse<LoginBean>? {
    override suspend fun invoke(scope: CoroutineScope): WanResponse<LoginBean>? {
        // No password is passed, so loginApi's default fills that parameter. The phone number is
        // sent as mobile.
        return AccountManager.instance.loginApi(
            loginType = LoginType.CODE.type,
            code = code,
            mobile = phone
        )
    }
}
