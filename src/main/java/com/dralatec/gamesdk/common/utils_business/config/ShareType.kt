/*
 * The share targets the SDK names; the enum carries no behavior.
 */
package com.dralatec.gamesdk.common.utils_business.config

enum class ShareType {
    QQ,
    QZONE,
    WX,
    WXTIMELINE,
    SINA,
}
