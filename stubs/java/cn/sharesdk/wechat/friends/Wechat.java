package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's WeChat chats platform (ShareSDK is not served by any registry):
 * only its name, which ShareSDK.getPlatform takes.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
