/*
 * Gson deserializer that turns one page section object into a PageItem. It copies the scalar
 * fields and maps the numeric style string to a style enum. That style, not the type field,
 * decides whether the section's data array becomes a list of categories, a list of ringtones, or
 * neither. A data value that is not an array is treated as empty. Ringtones also get their URL
 * decoded and their name split into name and description.
 */
package org.galdalin.ringtonesen.data.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.galdalin.ringtonesen.data.entity.Category;
import org.galdalin.ringtonesen.data.entity.Keyword;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.galdalin.ringtonesen.utils.AWUtils;

/**
 * 添加Gson的反序列化器：处理空数组的问题
 */
public class PageItemDeserializer implements JsonDeserializer<PageItem> {
    @Override
    public PageItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject == null)
            return null;

        PageItem pageItem = new PageItem();

        // Every field read without a null check is required. A missing key makes get return null
        // and the chained call throw, which escapes Gson. PageItemsDataModel catches it as a
        // RuntimeException and keeps its previous items.
        pageItem.setForwardType(jsonObject.get("forward_type").getAsString());
        if (jsonObject.get("icon") != null)
            pageItem.setIcon(jsonObject.get("icon").getAsString());
        pageItem.setIsforward(jsonObject.get("isforward").getAsInt());
        pageItem.setLimit(jsonObject.get("limit").getAsInt());
        pageItem.setName(jsonObject.get("name").getAsString());
        pageItem.setOffset(jsonObject.get("offset").getAsInt());
        pageItem.setPreload(jsonObject.get("preload").getAsInt());
        pageItem.setSection(jsonObject.get("section").getAsString());
        pageItem.setSort(jsonObject.get("sort").getAsString());
        pageItem.setStyle(jsonObject.get("style").getAsString());
        pageItem.setTitle(jsonObject.get("title").getAsString());
        if (jsonObject.get("description") != null)
            pageItem.setDescription(jsonObject.get("description").getAsString());
        pageItem.setType(jsonObject.get("type").getAsString());

        //type并不一定是返回数据的类型，真正返回数据的类型需要判断style类型
        PageItemStyleTypeEnum styleType = PageItemStyleTypeEnum.valueOf("PageItemTypeNotFound");
        PageItemStyleTypeEnum[] types = PageItemStyleTypeEnum.values();
        for (PageItemStyleTypeEnum pageItemStyleTypeEnum : types) {
            if (pageItemStyleTypeEnum.getIndex() == Integer.valueOf(pageItem.getStyle())) {
                styleType = pageItemStyleTypeEnum;
                break;
            }
        }

        // Fallback for the empty-data case: if data is present but not an array, getAsJsonArray
        // throws on the cast and this empty array is kept. An absent key gives null, which the
        // builders below also turn into an empty list.
        JsonArray jsonArray = new JsonArray();
        try {
            jsonArray = jsonObject.getAsJsonArray("data");
        } catch (Exception e) {
            Logger.d("not array");
        }

        // Only one list is filled; for a style neither check accepts, both are left unset.
        if (AWUtils.isNeedParseCategory(styleType)) {
            ArrayList<Category> categories = this.buildCategories(jsonArray);
            pageItem.setCategories(categories);
        } else if (AWUtils.isNeedParseRingtone(styleType)) {
            ArrayList<Ringtone> ringtones = this.buildRingtones(jsonArray);
            pageItem.setRingtones(ringtones);
        }
        return pageItem;

    }

    /**
     * 解析栏目列表
     */
    private ArrayList<Category> buildCategories(JsonArray jsonArray) {
        Gson gson = new Gson();
        ArrayList<Category> cat = null;
        try {
            // Empty for a null or empty array; null only if Gson fails on the elements.
            cat = new ArrayList<Category>();

            if (jsonArray != null && jsonArray.size() > 0) {
                String jsonArrayString = jsonArray.toString();
                if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                    cat = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Category>>() { }.getType());
                }
            }

            return cat;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析铃声列表
     */
    private ArrayList<Ringtone> buildRingtones(JsonArray jsonArray) {
        Gson gson = new Gson();
        ArrayList<Ringtone> rt = new ArrayList<Ringtone>();

        if (jsonArray != null && jsonArray.size() > 0) {
            String jsonArrayString = jsonArray.toString();
            if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                rt = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Ringtone>>() { }.getType());
            }
        }

        // The name is split at the first dash: "Rain-Calm piano" becomes name "Rain" and
        // description "Calm piano". "Rain-" keeps its existing description, and a name without a
        // dash is left whole.
        for(Ringtone ringtone : rt) { //解密url，处理ringtone的name和description
            ringtone.setUrl(AWUtils.decryptionUrl(ringtone.getUrl()));
            String name = ringtone.getName();
            if (name != null) {
                int index = name.indexOf("-");
                if (index != -1) {
                    ringtone.setName(name.substring(0, index));
                    index += 1;
                    if (name.length() > index)
                        ringtone.setDescription(name.substring(index));
                }
            }

        }
        return rt;
    }

    /**
     * 解析关键字列表
     */
    private ArrayList<Keyword> buildKeyworkds(JsonArray jsonArray) {
        Gson gson = new Gson();
        // Returns an empty list unless the array has elements.
        ArrayList<Keyword> kk = new ArrayList<Keyword>();

        if (jsonArray != null && jsonArray.size() > 0) {
            String jsonArrayString = jsonArray.toString();
            if (jsonArrayString != null && !"".equalsIgnoreCase(jsonArrayString)) {
                kk = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<Keyword>>() { }.getType());
            }
        }

        return kk;
    }
}
