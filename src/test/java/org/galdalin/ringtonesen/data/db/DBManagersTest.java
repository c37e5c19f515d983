/*
 * The SQLite-backed history tables of DBRingtonesManager and the named JSON documents of
 * DBJsonCacheManager are tested, both reached through their singleton getters. ringtone() builds
 * entries that differ only by fullname and name, and names() maps results to names so that order
 * can be asserted. The history test first empties the history types it uses, so its counts start
 * at zero.
 */
package org.galdalin.ringtonesen.data.db;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The history and JSON caches behind the Mine tab and the offline lists (paging is in MineTest). */
public class DBManagersTest extends AppTestBase {

    /**
     * The tests pass a fresh object with the same fullname to isExist and remove, so matching
     * depends on field values, not on object identity.
     */
    static Ringtone ringtone(int fullname) {
        Ringtone ringtone = new Ringtone();
        ringtone.setFullname(fullname);
        ringtone.setName("Tone " + fullname);
        return ringtone;
    }

    static List<String> names(List<Ringtone> ringtones) {
        List<String> names = new ArrayList<String>();
        for (Ringtone ringtone : ringtones) {
            names.add(ringtone.getName());
        }
        return names;
    }

    @Test
    public void historiesCheckRemoveAndGroupTheSetHistories() {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        // SetAllSetHistory is cleared as well, which also empties the call, notification and alarm
        // histories that it groups.
        for (String type : new String[]{DBRingtonesManager.LikeHistory, DBRingtonesManager.ShareHistory, DBRingtonesManager.SetAllSetHistory, DBRingtonesManager.SetCrbtHistory}) {
            db.removeAll(type);
        }
        // Liking a ringtone again moves it to the top rather than adding it twice.
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(1));
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(2));
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(3));
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(1));
        db.addHistory(DBRingtonesManager.ShareHistory, ringtone(2));
        // Likes of 1, 2, 3 and then 1 again read back newest first as 1, 3, 2: the repeat moved
        // tone 1 to the top and added no second row.
        assertEquals(Arrays.asList("Tone 1", "Tone 3", "Tone 2"), names(db.queryHistories(DBRingtonesManager.LikeHistory, 0, 10)));
        assertTrue(db.isExist(DBRingtonesManager.LikeHistory, ringtone(2)));
        db.remove(DBRingtonesManager.LikeHistory, ringtone(2));
        assertFalse(db.isExist(DBRingtonesManager.LikeHistory, ringtone(2)));
        // Three liked tones minus the removed tone 2 leave two.
        assertEquals(2, db.getHistoryCount(DBRingtonesManager.LikeHistory));
        // Removing tone 2 from the likes leaves its entry in the share history, so each history
        // type is kept apart.
        assertTrue(db.isExist(DBRingtonesManager.ShareHistory, ringtone(2)));

        // "All set" is call, message and alarm together, never ringback.
        db.addHistory(DBRingtonesManager.SetCallHistory, ringtone(11));
        db.addHistory(DBRingtonesManager.SetNotificationHistory, ringtone(12));
        db.addHistory(DBRingtonesManager.SetAlarmHistory, ringtone(13));
        db.addHistory(DBRingtonesManager.SetCrbtHistory, ringtone(14));
        // The call, notification and alarm entries count toward "All set" (3), while the ringback
        // entry does not.
        assertEquals(3, db.getHistoryCount(DBRingtonesManager.SetAllSetHistory));
        // An offset of 0 and a limit of 2 return the two newest grouped entries: 13 (alarm) and 12
        // (notification).
        assertEquals(Arrays.asList("Tone 13", "Tone 12"), names(db.queryHistories(DBRingtonesManager.SetAllSetHistory, 0, 2)));
        assertTrue(db.isExist(DBRingtonesManager.SetAllSetHistory, ringtone(12)));
        assertFalse(db.isExist(DBRingtonesManager.SetAllSetHistory, ringtone(14)));
        // Removing through the grouped type deletes the row from the underlying notification
        // history, whose count drops to 0.
        db.remove(DBRingtonesManager.SetAllSetHistory, ringtone(12));
        assertEquals(0, db.getHistoryCount(DBRingtonesManager.SetNotificationHistory));
        // Clearing the grouped type leaves the ringback history (1) and the likes (2) untouched.
        db.removeAll(DBRingtonesManager.SetAllSetHistory);
        assertEquals(0, db.getHistoryCount(DBRingtonesManager.SetAllSetHistory));
        assertEquals(1, db.getHistoryCount(DBRingtonesManager.SetCrbtHistory));
        assertEquals(2, db.getHistoryCount(DBRingtonesManager.LikeHistory));
    }

    @Test
    public void jsonCacheReplacesOrKeepsTheDocumentOfAName() {
        DBJsonCacheManager cache = DBJsonCacheManager.getDBJsonCacheManager();
        // The third argument of cacheJson is replace: when true, a new document for the same name
        // overwrites the old one.
        cache.cacheJson("default_keywords", "{\"data\":[\"rain\"]}", true);
        cache.cacheJson("default_categories", "{\"data\":[\"piano\"]}", true);
        cache.cacheJson("default_keywords", "{\"data\":[\"snow\"]}", true);
        assertEquals("{\"data\":[\"snow\"]}", cache.getJsonFromCache("default_keywords"));
        assertEquals("{\"data\":[\"piano\"]}", cache.getJsonFromCache("default_categories"));
        // Without replace the first document stays the one read back.
        cache.cacheJson("default_categories", "{\"data\":[\"drums\"]}", false);
        assertEquals("{\"data\":[\"piano\"]}", cache.getJsonFromCache("default_categories"));
        // A name that was never cached reads back as null.
        assertNull(cache.getJsonFromCache("default_home"));
    }
}
