/*
 * Code and body of one request; failures carry -1 and null.
 */
package com.galtenor.lbsdk.network;

public class HttpResponse {

    public int code;

    public String body;
}
