package com.github.gzuliyujiang.oaid.base;

/**
 * IdsManager sends code 0 on success, -1 on failure, and time in nanoseconds.
 */
public interface OaidCallback {
    /**
     * @param code    回调状态
     * @param message 回调信息
     * @param oaid    oaid值，可能为null
     * @param time    流程耗时
     */
    void onResult(int code, String message, String oaid, long time);
}
