/*
 * Collects app-wide constants: string keys, identifiers, store links, server roots, cache file
 * names and ringtone type codes. Most values are compile-time literals. MarketName is different:
 * it is read from the manifest metadata entry "market" when the class first initializes, through
 * RingtonesBoxApplication.getInstance(). That means the class must not be initialized before the
 * application object exists.
 */
package org.galdalin.ringtonesen;

import org.galdalin.ringtonesen.utils.AppUtil;

public class AppConstants {
	
	public static final int isOpenCrbt  = 0;
	public static final int isOpenCrbt2  = 1;

	public static final boolean DEBUG = true;
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String TAG = "org.galdalin.ringtonesen.mipush";
	// app installed market name, such as google play, huawei store, Xiaomi store etc.
	public static final String MarketName = AppUtil.getMetadata(RingtonesBoxApplication.getInstance(), "market");

	// App version
	public static final int VERSION = 1;
	// app name and package name
	public static final String AppName = "RT_RingtonesBox_Android";
	public static final String AppId = "org.galdalin.ringtonesen";

	/**
	 * The market: URI is handled by an installed store app. The https URL points to the same
	 * listing and can be opened in a browser.
	 */
	public static final String AppUrl = "market://details?id=org.galdalin.ringtonesen";
	public static final String AppHttpUrl = "https://market.android.com/details?id=org.galdalin.ringtonesen";


	/**
	 * Each RK key string equals its own constant name, so two keys collide only if two constants
	 * share a name.
	 */
	public static final String RKIsToolbarTouch = "RKIsToolbarTouch";

	public static final String RKISCyclePlayer = "RKISCyclePlayer";
	public static final String RKSetRingtonePath="RKSetRingtonePath";
	public static final String RKCurrentSetRingtone="RKCurrentSetRingtone";
	public static final String RKActivityForFullPlayer="RKActivityForFullPlayer";
	public static final String RKSuperPageItemForFullPlayer="RKSuperPageItemForFullPlayer";
	public static final String RKPagesNameForActivity = "RKPagesNameForActivity";
	public static final String RKCurrentFragmentForFullPlayer="RKCurrentFragmentForFullPlayer";


	public static final String RKRingtoneForFullPlayer="RKRingtoneForFullPlayer";
	public static final String RKRingtoneNeedLoadMoreForFullPlayer="RKRingtoneNeedLoadMoreForFullPlayer";
	public static final String RKRingtoneDataServiceForFullPlayer="RKRingtoneDataServiceForFullPlayer";

	public static final String WebViewUrl="WebViewUrl";
	public static final String ActivityTitle="ActivityTitle";

	/**
	 * Maximum heap the runtime may use, in bytes, read once at class initialization. The value is
	 * narrowed from long to int, so it fits only while the limit is below 2 GiB.
	 */
	private static final int MAX_HEAP_SIZE = (int)Runtime.getRuntime().maxMemory();

	// Flurry apikey for app
	public static final String FlurryKey = "YOUR_FLURRY_KEY";

	// open url root
	public static final String URLRoot = "http://api1.example";

	/**
	 * Separate roots for messages, push and smart links, kept apart from URLRoot so each can
	 * change on its own.
	 */
	public static final String MessageURLRoot = "http://api2.example";

	public static final String PushURLRoot = "http://api3.example";

	public static final String SmartLinkURLRoot = "http://api4.example";

	// gdt setting
	public static final String GDTPOS = "";
	public static final String GDTID = "";
	public static final String GDTPOS_INTERTERISTAL = "YOUR_GDT_INTERSTITIAL_POS_ID";
	public static final String GDTPOS_SPLASH = "YOUR_GDT_SPLASH_POS_ID";


	//Cache file name
	public static final String HomePageCache = "default_home_page";
	/**
	 * File names under which downloaded page, category and keyword data is cached. They must stay
	 * distinct, or two caches would overwrite one another.
	 */
	public static final String HomePagesCache = "default_home_pages";
	public static final String CategoriesCache = "default_categories";
	public static final String KeywordsCache = "default_keywords";

	public static final String EssenceSectionPageCache = "default_essence_section_page";
	public static final String EssencePagesCache = "default_essence_pages";
	public static final String EssenceRankPageCache = "default_essence_rank_page";

	public static final String CategoryPageCache = "default_category_page";
	public static final String CategoryPagesCache ="default_category_pages";


	//Check App Update Key
	public static final String ShowUpdateDialogKey = "ShowUpdateDialogKey";
	public static final String ShowRateDialogKey = "ShowRateDialogKey";

	// Alarm Types
	public static final int RINGTONE = 0;
	/**
	 * Sequential codes 0 to 2. They differ from RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION
	 * and TYPE_ALARM values, which are 1, 2 and 4.
	 */
	public static final int NOTIFICATION = 1;
	public static final int ALARM = 2;
	
}
