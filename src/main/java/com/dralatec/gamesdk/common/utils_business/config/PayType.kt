/*
 * Assigns each payment channel an integer code. This numbering is separate from LoginType's.
 */
package com.dralatec.gamesdk.common.utils_business.config

enum class PayType(val type: Int) {
    HYKB(0),
    OPPO(1),
    XIAOMI(2),
    VIVO(3),
    UC(4),
    HONOR(5),
    MUMU(6),
    LEIDIAN(7),
    HUAWEI(8),
    ALIPAY(9),
    WEIXIN(10),
    M4399(11),
    YYB(12),
    /**
     * Code 13 is skipped.
     */
    BILI(14),
    DOUYIN(15),

}
