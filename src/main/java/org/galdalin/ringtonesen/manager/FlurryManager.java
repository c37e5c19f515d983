/*
 * Thin static wrapper over FlurryAgent for setup, session start and end, and event logging, plus
 * string constants for event names. Each call sits inside catch Throwable, so an analytics failure
 * never reaches the caller.
 */
package org.galdalin.ringtonesen.manager;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {

    /**
     * Passed to setLogEvents in init; because it is a compile-time constant, changing logging
     * means changing this value.
     */
    public static final boolean ENABLE = true;

    /**
     * The five tab names, repeated below with Action and ScrollPage suffixes.
     */
    public static final String SelectedTabEssence = "Essence";
    public static final String SelectedTabCategory = "Category";
    public static final String SelectedTabSearch = "Search";
    public static final String SelectedTabMine = "Mine";
    public static final String SelectedTabHome = "Home";

    public static final String SelectedTabEssenceAction = "EssenceAction";
    public static final String SelectedTabCategoryAction = "CategoryAction";
    public static final String SelectedTabSearchAction = "SearchAction";
    public static final String SelectedTabMineAction = "MineAction";
    public static final String SelectedTabHomeAction = "HomeAction";

    public static final String SelectedTabEssenceScrollPage = "EssenceScrollPage";
    public static final String SelectedTabCategoryScrollPage = "CategoryScrollPage";
    public static final String SelectedTabSearchScrollPage = "SearchScrollPage";
    public static final String SelectedTabMineScrollPage = "MineScrollPage";
    public static final String SelectedTabHomeScrollPage = "HomeScrollPage";

    public static final String RingtoneAction = "RingtoneAction";

    public static final String OpenApp = "OpenApp";

    public static final void init(Context context) {

        try {
            // Configured before FlurryAgent.init is called.
            FlurryAgent.setCaptureUncaughtExceptions(true);
            FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
            FlurryAgent.setLogEvents(ENABLE);
        } catch (Throwable ignored) {
        }

    }

    public static final void onStartSession(Context context) {

        try {
            FlurryAgent.onStartSession(context);
        } catch (Throwable ignored) {
        }

    }

    public static final void onEndSession(Context context) {

        try {
            FlurryAgent.onEndSession(context);
        } catch (Throwable ignored) {
        }

    }

    public static final void onEvent(String eventId) {

        try {
            FlurryAgent.onEvent(eventId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The map goes to FlurryAgent unchanged.
     */
    public static final void onEventUseMap(String eventId,
                                           Map<String, String> paramsmap) {

        try {
            FlurryAgent.onEvent(eventId, paramsmap);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The event id also serves as the only parameter key. For example, onEvent("OpenApp", "x")
     * logs OpenApp with {OpenApp=x}.
     */
    public static final void onEvent(String eventId, String param_value) {

        try {
            Map<String, String> paramsmap = new HashMap<String, String>();
            paramsmap.put(eventId, param_value);
            FlurryAgent.onEvent(eventId, paramsmap);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Like the two-argument form, except that the caller names the single parameter key.
     */
    public static final void onEvent(String eventId, String param_key,
                                     String param_value) {
        try {
            Map<String, String> paramsmap = new HashMap<String, String>();
            paramsmap.put(param_key, param_value);
            FlurryAgent.onEvent(eventId, paramsmap);
        } catch (Throwable ignored) {
        }

    }
}
