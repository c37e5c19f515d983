/*
 * Stand-in for ShareSDK's WeChat Moments platform (ShareSDK is not served by any registry):
 * only its name, which ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
