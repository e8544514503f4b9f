// Stand-in for the MuMu channel SDK (not served): order passed to Api.pay (amounts in fen).
package com.netease.yofun.external.data;

public class PayInfo {
    public String gameOrderId;
    public String goodsId;
    public String goodsName;
    public String currency;
    public String notifyUrl;
    public String reserved;
    public int goodsCount;
    public int goodsPrice;
    public int orderPrice;
    public int actualPrice;
}
