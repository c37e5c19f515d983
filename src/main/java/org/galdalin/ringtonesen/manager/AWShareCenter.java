/*
 * Shares a ringtone to a named ShareSDK platform through one lazily created instance.
 * shareToPlatform chooses a share-URL builder and a code per platform, initializes ShareSDK on the
 * host activity and fills one ShareParams. It then calls share, and the outcome goes to the given
 * listener.
 */
package org.galdalin.ringtonesen.manager;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.utils.AWUtils;

public class AWShareCenter {

    private static volatile AWShareCenter instance = null;

    private AWShareCenter() {

    }

    public static AWShareCenter getInstance() {
        if (instance == null) {
            synchronized (AWShareCenter.class) {
                if (instance == null) {
                    instance = new AWShareCenter();
                }
            }
        }
        return instance;
    }

    public void shareToPlatform(String platfromName, Activity hostActivity, Ringtone ringtone, String musicUrl, String imageUrl, String title, String text, PlatformActionListener shareCallback) {

        RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
        // A platform name outside the five branches keeps this empty string, which then fills the
        // title URL, site URL and page URL. QQ and QZone use the short-URL builder; the other
        // three use the full one.
        String shareUrl = "";
        if (platfromName.equals(SinaWeibo.NAME)) {
            shareUrl = AWUtils.buildShareUrl(ringtone, "1000");
        } else if (platfromName.equals(QQ.NAME)) {
            shareUrl = AWUtils.buildShareShortUrl(ringtone, "1002");
        } else if (platfromName.equals(QZone.NAME)) {
            shareUrl = AWUtils.buildShareShortUrl(ringtone, "1003");
        } else if (platfromName.equals(Wechat.NAME)) {
            shareUrl = AWUtils.buildShareUrl(ringtone, "1004");
        } else if (platfromName.equals(WechatMoments.NAME)) {
            shareUrl = AWUtils.buildShareUrl(ringtone, "1005");
        }

        // Runs on every call, before getPlatform looks up the platform by name.
        ShareSDK.initSDK(hostActivity);
        Platform cp = ShareSDK.getPlatform(hostActivity, platfromName);
        // The listener is attached before share so the outcome reaches shareCallback.
        cp.setPlatformActionListener(shareCallback);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4); // WebPage
        if (platfromName.equals(Wechat.NAME) || platfromName.equals(WechatMoments.NAME)) {
            sp.setShareType(5); // Music
        }

        sp.setTitle(title);
        sp.setTitleUrl(shareUrl);

        sp.setText(text);
        // On SinaWeibo the link goes into the text and no image is set; for example, text "Hi" and
        // link L give "Hi L". Every other platform keeps the plain text and gets the image URL.
        if (platfromName.equals(SinaWeibo.NAME)) {
            sp.setText(String.format("%s %s", text, shareUrl));
        } else {
            sp.setImageUrl(imageUrl);
        }

        sp.setSite(ringtonesBoxApplication.getResources().getString(R.string.app_display_name));
        sp.setSiteUrl(shareUrl);

        sp.setUrl(shareUrl);

        // Set for every platform, whichever share type was chosen above.
        sp.setMusicUrl(musicUrl);
        cp.share(sp);
    }
}
