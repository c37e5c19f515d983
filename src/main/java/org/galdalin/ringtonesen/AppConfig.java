/*
 * Holds fixed tables of resource ids that describe the rows of the contact-us and settings lists,
 * plus a lazily created process-wide instance. In both tables a row that starts with a placeholder
 * view id is a header or separator, not an item with an icon. getAppConfig creates the instance on
 * first call and returns that same object to every caller afterwards.
 */
package org.galdalin.ringtonesen;

public class AppConfig {

    /**
     * A row starting with the placeholder id has two elements: the id and a section title string.
     * Every other row has three: an icon drawable, a label string and a further string resource
     * shown with it. For example, the third row pairs the email icon with the cooperation email
     * label and its companion string.
     */
    public final static int[][] contactUsItems = {
            {R.id.contactUs_placeholder, R.string.content_cooperate},
            {R.drawable.icon_contactus_qq, R.string.content_cooperate_qq, R.string.aw_content_cooperate_qq},
            {R.drawable.icon_contactus_email, R.string.content_cooperate_email, R.string.aw_content_cooperate_email},
            {R.id.contactUs_placeholder, R.string.business_cooperate},
            {R.drawable.icon_contactus_qq, R.string.business_cooperate_qq, R.string.aw_business_cooperate_qq},
            {R.drawable.icon_contactus_email, R.string.business_cooperate_email, R.string.aw_business_cooperate_email},
            {R.id.contactUs_placeholder, R.string.copyright_report},
            {R.drawable.icon_contactus_email, R.string.copyright_report_email, R.string.aw_report_email},
    };

    /**
     * Each row is an icon and a label. Rows made entirely of the placeholder id sit at positions
     * 0, 10, 14 and 17, so items 1 to 9, 11 to 13 and 15 to 16 form three groups between them.
     */
    public final static int[][] settingItems = {
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_clear_like, R.string.clear_like_history},
            {R.drawable.icon_setting_clear_share, R.string.clear_share_history},
            {R.drawable.icon_setting_clear_download, R.string.clear_download_history},
            {R.drawable.icon_setting_clear_listen, R.string.clear_listen_history},
            {R.drawable.icon_setting_clear_call, R.string.clear_call_history},
            {R.drawable.icon_setting_clear_message, R.string.clear_message_history},
            {R.drawable.icon_setting_clear_alarm, R.string.clear_alarm_history},
            {R.drawable.icon_setting_clear_crbt, R.string.clear_crbt_history},
            {R.drawable.icon_setting_clear_cache, R.string.clear_cache},
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_feedback, R.string.feed_back},
            {R.drawable.icon_setting_check_update, R.string.check_update},
            {R.drawable.icon_setting_rate, R.string.rate_app},
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_contact_us, R.string.contact_us},
            {R.drawable.icon_setting_about_us, R.string.about_us},
            {R.id.setting_placeholder, R.id.setting_placeholder},
    };

    /**
     * Declared volatile so that a thread reading a non-null value in getAppConfig also sees a
     * fully constructed object.
     */
    private volatile static AppConfig appConfig;
    private AppConfig () { }
    /**
     * Double-checked locking. The first check skips the lock once the instance exists. The second
     * check inside the lock stops two threads that both saw null from each building an instance.
     */
    public static AppConfig getAppConfig() {
        if (appConfig == null) {
            synchronized (AppConfig.class) {
                if (appConfig == null) {
                    appConfig = new AppConfig();
                }
            }
        }
        return appConfig;
    }
}
