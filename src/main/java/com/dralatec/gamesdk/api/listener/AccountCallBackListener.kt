package com.dralatec.gamesdk.api.listener

import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean

/**
 * event: 1003 登录成功, 1004 登录失败, 1005 取消登录, 1006 切换账号成功, 1007 切换失败, 1008 取消切换,
 * 1009 注销成功, 1010 注销失败, 1031 账号事件。
 */
interface AccountCallBackListener {
    fun onAccountEventCallBack(bean: AccountCallBackBean)
}
