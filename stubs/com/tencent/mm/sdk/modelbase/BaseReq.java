/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk; not the real SDK, which only talks
 * to an installed WeChat app). Base type of requests sent through the IWXAPI stand-in.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's BaseReq carries transaction and getType().
 */
public abstract class BaseReq {
}
