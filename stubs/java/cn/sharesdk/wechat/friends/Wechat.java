/*
 * Stand-in for ShareSDK's WeChat chats platform (ShareSDK is not served by any registry):
 * only its name, which ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
