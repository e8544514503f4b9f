/*
 * The user's answer to the privacy dialog: agree or refuse.
 */
package com.dralatec.gamesdk.api.listener

interface PrivacyCallBackListener {
    fun onAgree()

    fun onRefuse()
}
