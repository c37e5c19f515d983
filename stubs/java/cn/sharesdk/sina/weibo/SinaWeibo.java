package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's Sina Weibo platform (ShareSDK is not served by any registry):
 * only its name, which ShareSDK.getPlatform takes.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
