/*
 * Role and server details the game hands to Project.reportData, which passes them on to the
 * channel; any field left unset goes out as empty or 0.
 */
package com.dralatec.gamesdk.common.utils_base.bean

class GameRoleParams {
    var eventType: Int = 0
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var roleType: String = ""
    var roleCreateTime: String = ""
    var roleVipLevel: String = ""
    var rolePartyName: String = ""
    var roleMoney: String = ""
    var rolePower: String = ""
    var serverId: String = ""
    var serverName: String = ""
    var chapter: String = ""
}
