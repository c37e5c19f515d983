package org.galdalin.ringtonesen.manager;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;

// SmartLink格式 app://?forwardtypeinapp=topic&name=xxx&title=xxx&cover=&description=&sort=0

public class SmartLinkForwardCenter {
    private static volatile SmartLinkForwardCenter smartLinkForwardCenter;

    private SmartLinkForwardCenter() {

    }

    /**
     * Double-checked creation of the single instance on a volatile field.
     */
    public static SmartLinkForwardCenter getSmartLinkForwardCenter() {
        if (smartLinkForwardCenter == null) {
            synchronized (RingtonePlayerManager.class) {
                if (smartLinkForwardCenter == null) {
                    smartLinkForwardCenter = new SmartLinkForwardCenter();
                }
            }
        }
        return smartLinkForwardCenter;
    }

    public void forwardBySmartLinkUrl(JsonObject jsonObject, Context context) {
        if (jsonObject == null || context == null) {
            return;
        }
        JsonElement urlJson = jsonObject.get("url");
        if (urlJson == null) {
            return;
        }

        String smartLinkUrl = urlJson.getAsString();
        if (smartLinkUrl == null) return;

        HashMap<String, String> paramsMap = getParamsMapByUrl(smartLinkUrl.replaceFirst("^app://(?!\\?)", "app://?"));

        Logger.i("paramsMap:%s", paramsMap);
        Logger.i("name:%s", paramsMap.get("name"));

        String forwardType = paramsMap.get("forwardtypeinapp");
        if (isCategoryUrl(forwardType)) {
            Category category = new Category();
            category.setName(paramsMap.get("name"));
            category.setTitle(paramsMap.get("title"));
            // Maps the sort values: a missing sort gives hot, 0 gives new, 1 gives hot and 2 gives
            // random. Any other value leaves the category's sort unset.
            String sortValue = paramsMap.get("sort");
            if (sortValue == null) {
                category.setSort("hot");
            } else if ("0".equalsIgnoreCase(sortValue)) {
                category.setSort("new");
            } else if ("1".equalsIgnoreCase(sortValue)) {
                category.setSort("hot");
            } else if ("2".equalsIgnoreCase(sortValue)) {
                category.setSort("random");
            }

            // When no pages are built, nothing is opened.
            ArrayList<Page> pagesForActivity = PageItemForwardManager.buildPagesForCategory(category);
            if (pagesForActivity != null && pagesForActivity.size() > 0) {
                Intent intent = new Intent();
                //如果需要从Application进行跳转，则需要添加以下代码
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setClass(context, ForwardPagesActivity.class);
                intent.putExtra("ActivityTitle", category.getTitle());

                // The pages travel through the shared static runtimeStorage under this key rather
                // than in the intent, so the activity must read them from there.
                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pagesForActivity);
                context.startActivity(intent);
            }
        } else if (isTopicUrl(forwardType)) {
            // Topic links describe a single category and a page item built from the same name,
            // title, cover and description. The page item takes the category's sort.
            PageItem pageItem = new PageItem();
            pageItem.setName(paramsMap.get("name"));
            pageItem.setTitle(paramsMap.get("title"));
            pageItem.setIcon(paramsMap.get("cover"));
            pageItem.setDescription(paramsMap.get("description"));

            Category category = new Category();
            category.setName(paramsMap.get("name"));
            category.setTitle(paramsMap.get("title"));
            category.setIcon(paramsMap.get("cover"));
            category.setDescription(paramsMap.get("description"));

            String sortValue = paramsMap.get("sort");
            if (sortValue == null) {
                category.setSort("hot");
            } else if ("0".equalsIgnoreCase(sortValue)) {
                category.setSort("new");
            } else if ("1".equalsIgnoreCase(sortValue)) {
                category.setSort("hot");
            } else if ("2".equalsIgnoreCase(sortValue)) {
                category.setSort("random");
            }

            ArrayList<Category> categoryArrayList = new ArrayList<>();
            categoryArrayList.add(category);

            pageItem.setCategories(categoryArrayList);
            pageItem.setSort(category.getSort());

            // 将专题转换为页面对象
            ArrayList<Page> pagesForActivity = PageItemForwardManager.buildPagesForTopic(pageItem, 0);
            if (pagesForActivity != null && pagesForActivity.size() > 0) {
                Intent intent = new Intent();
                //如果需要从Application进行跳转，则需要添加以下代码
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setClass(context, ForwardPagesActivity.class);
                intent.putExtra("ActivityTitle", category.getTitle());

                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pagesForActivity);
                context.startActivity(intent);
            }
        } else if (isWebUrl(smartLinkUrl)) {
            Intent intent = new Intent();
            //如果需要从Application进行跳转，则需要添加以下代码
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("WebViewUrl", smartLinkUrl);
            // The web page title comes from the JSON object's "name" field, not from the URL.
            if (jsonObject.get("name") != null) {
                intent.putExtra("ActivityTitle", jsonObject.get("name").getAsString());
            }

            context.startActivity(intent);
        }
    }

    /**
     * Takes the text after the first "?", or the whole string if there is none, because indexOf
     * returns -1 and -1 + 1 is 0. It splits pairs on & and =, without URL-decoding. Pairs that do
     * not split into exactly two parts are dropped, such as cover= or a=b=c, and a repeated key
     * keeps its last value.
     */
    private static HashMap<String, String> getParamsMapByUrl(String url) {
        url = url.substring(url.indexOf("?") + 1, url.length());
        String[] params = url.split("&");
        HashMap<String, String> hashMap = new HashMap<>();
        for (String parm : params) {
            String[] keyValue = parm.split("=");
            if (keyValue.length == 2) {
                System.out.println(keyValue[0] + "  " + keyValue[1]);
                hashMap.put(keyValue[0], keyValue[1]);
            }
        }
        return hashMap;
    }

    /**
     * Matches "category" in any letter case; null gives false.
     */
    public static boolean isCategoryUrl(String url) {
        return url != null && url.equalsIgnoreCase("category");
    }

    public static boolean isTopicUrl(String url) {
        return url != null && url.equalsIgnoreCase("topic");
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
