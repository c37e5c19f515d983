package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WeChat Moments platform (ShareSDK is not served by any registry):
 * only its name, which ShareSDK.getPlatform takes.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
