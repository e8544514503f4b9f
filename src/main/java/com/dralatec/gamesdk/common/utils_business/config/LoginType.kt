/*
 * Maps each login method to the integer code sent as loginType. PWD and CODE are used by the
 * password and phone-code login requests.
 */
package com.dralatec.gamesdk.common.utils_business.config

/**
 * @description  登录方式
 */
enum class LoginType(val type: Int) {
    PWD(1),
    CODE(2),
    ONE(3),
    TAP(4),
    UC(5),
    ALI(6),
    OPPO(7),
    XIAOMI(8),
    VIVO(9),
    HONOR(10),
    MUMU(11),
    LEIDIAN(12),
    HUAWEI(13),
    //安卓:4399
    M4399(14),
    YYB(15),
    BILI(16),
    DOUYIN(17),
}
