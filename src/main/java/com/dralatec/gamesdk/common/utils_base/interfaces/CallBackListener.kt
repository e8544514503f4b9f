/*
 * A success-or-failure callback; because it is declared in T, a CallBackListener<Any> also serves
 * where a map listener is expected.
 */
package com.dralatec.gamesdk.common.utils_base.interfaces

interface CallBackListener<in T> {
    fun onSuccess(t: T?)

    fun onFailure(code: Int, msg: String)
}
