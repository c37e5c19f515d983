/*
 * Tests the AWUtils rules that page handling relies on: which item styles and forward types are
 * supported, how the app parameters are built and RC4-encrypted, and url decryption. It also
 * checks that pages and keywords load from bundled data when the API hosts fail, and that cached
 * JSON takes precedence. Failing hosts are cleared after each test.
 */
package org.galdalin.ringtonesen.utils;

import org.galdalin.ringtonesen.AppConstants;
import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.data.db.DBJsonCacheManager;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.data.entity.PageItem;
import org.galdalin.ringtonesen.data.network.KeywordsDataModel;
import org.galdalin.ringtonesen.data.network.PagesDataModel;
import org.galdalin.ringtonesen.enums.PageItemStyleTypeEnum;
import org.junit.After;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: page item styles, the parameters' encryption, bundled default data. */
public class AWUtilsTest extends AppTestBase {

    @After
    public void hostsBack() {
        server.failingHosts.clear();
    }

    /**
     * Builds a bare PageItem with just a style string and a forward type.
     */
    private static PageItem item(String style, String forwardType) {
        PageItem item = new PageItem();
        item.setStyle(style);
        item.setForwardType(forwardType);
        return item;
    }

    @Test
    public void pageItemRulesFollowStyleAndForwardType() {
        // isSupportStyle reads the item's style string: 1008 and 2002 pass, while 1007 and the
        // unknown 9999 fail.
        assertTrue(AWUtils.isSupportStyle(item("1008", null)));
        assertTrue(AWUtils.isSupportStyle(item("2002", null)));
        assertFalse(AWUtils.isSupportStyle(item("1007", null)));
        assertFalse(AWUtils.isSupportStyle(item("9999", null)));

        assertTrue(AWUtils.isRingtonesStyle(2001) && AWUtils.isRingtonesStyle(2003) && AWUtils.isRingtonesStyle(2004));
        assertFalse(AWUtils.isRingtonesStyle(2002));

        assertTrue(AWUtils.isNeedParseCategory(PageItemStyleTypeEnum.PageItemTypeFlowLayoutThreeOneLine));
        assertFalse(AWUtils.isNeedParseRingtone(PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankCategorys));
        assertTrue(AWUtils.isNeedParseRingtone(PageItemStyleTypeEnum.PageItemTypeComplexLayoutCoverList));
        assertFalse(AWUtils.isNeedParseCategory(PageItemStyleTypeEnum.PageItemTypeSectionHeader)
                || AWUtils.isNeedParseRingtone(PageItemStyleTypeEnum.PageItemTypeSectionHeader));

        // A valid style is not enough here: the forward type must also be a known one, so "777"
        // and null both fail.
        assertTrue(AWUtils.isSupportForwardStyle(item("2001", "2002")));
        assertFalse(AWUtils.isSupportForwardStyle(item("2001", "777")));
        assertFalse(AWUtils.isSupportForwardStyle(item("2001", null)));
    }

    @Test
    public void paramsAreEncryptedAndUrlsDecryptedWithTheSharedKey() throws Exception {
        String params = AWUtils.getAppParams();
        // The message argument prints params on failure. appname, appid and version lead, and
        // market closes the string.
        assertTrue(params, params.startsWith("appname=RT_RingtonesBox_Android&appid=org.galdalin.ringtonesen&version=1.0&"));
        assertTrue(params, params.endsWith("&market=default"));

        String crypt = AWUtils.getAppCryptogramParams();
        assertTrue(crypt.startsWith("params="));
        // substring(7) strips the 7-character "params=". The rest is URL-decoded, and RC4 with the
        // same key must give back the exact plain string.
        assertEquals(params, RC4.decry_RC4(URLDecoder.decode(crypt.substring(7), "UTF-8"), AWUtils.RC4Key));

        String url = "http://audio.ringtones.example/10001.wav";
        assertEquals(url, AWUtils.decryptionUrl(RC4.encry_RC4_string(url, AWUtils.RC4Key)));
        // A url round-trips through encryption and decryption with the same key, and a null input
        // gives null.
        assertNull(AWUtils.decryptionUrl(null));
    }

    @Test
    public void bundledDataLoadsWithoutNetworkUnlessCached() {
        // Both API hosts fail, so any data that loads must come from the bundled files.
        server.failingHosts.add("api.service.example");
        server.failingHosts.add("api.ringtones.example");

        // The bundled home data yields 2 pages. A cache name with no bundled data gives null
        // rather than an empty list.
        ArrayList<Page> pages = new PagesDataModel().loadPagesForName("home_v2", AppConstants.HomePagesCache);
        assertEquals(2, pages.size());
        assertEquals("home_featured", pages.get(0).getName());
        assertNull(new PagesDataModel().loadPagesForName("home_v2", "no_such_data"));

        KeywordsDataModel keywords = new KeywordsDataModel(null);
        keywords.loadKeywords();
        assertEquals("Piano", keywords.keywords.get(0).getName());

        // Once the keywords cache holds JSON with status 0, a fresh model reads it instead of the
        // bundled list.
        DBJsonCacheManager.getDBJsonCacheManager().cacheJson(AppConstants.KeywordsCache,
                "{\"status\":0,\"data\":[{\"name\":\"Cached\"}]}", true);
        keywords = new KeywordsDataModel(null);
        keywords.loadKeywords();
        assertEquals("Cached", keywords.keywords.get(0).getName());
    }
}
