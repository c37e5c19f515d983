/*
 * Gives each Robolectric test a device on which the app can play, list and set sounds. setUp
 * mounts storage, sizes each media player's duration from its file, installs the Media and
 * Contacts providers, and points the three system sound settings at media ids 1 to 3. Media and
 * Contacts keep their rows in statics that install() resets, so setUp must run before the app
 * reads them. mediaFile resolves a media uri back to its file. SlowAudio swaps the JVM's default
 * proxy selector to hold audio downloads until release().
 */
package org.galdalin.ringtonesen.view;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The phone the app runs on, set up as a phone has it: mounted external storage, a media player
 * that plays any file (as long as its 8 kHz 8-bit WAV data lasts, built-in sounds a second), a
 * media store holding the built-in call, notification and alarm sounds that the settings name,
 * contacts, and the permission to write them.
 */
public class Device {

    /** The built-in sounds' titles, media store ids 1, 2 and 3. */
    static final String[] SOUNDS = {"Ring", "Chime", "Wake"};

    static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Duration in ms is (file size - 44-byte WAV header) / 8, because 8 kHz 8-bit audio uses 8
        // bytes per ms. A file of 8044 bytes gives 1000 ms. A missing file has length 0, giving
        // -5, which the 1000 ms floor lifts. The file path is read from the player's private
        // "dataSource" field.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) Math.max(1000,
                (new File((String) ReflectionHelpers.getField(source, "dataSource")).length() - 44) / 8), 0));
        // Media is installed before the settings below name its ids.
        Media.install();
        Contacts.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The ids 1, 2 and 3 follow the order of SOUNDS, so the ringtone is Ring, the notification
        // sound Chime and the alarm Wake.
        Settings.System.putString(resolver, Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/2");
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, "content://media/internal/audio/media/3");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
    }

    /** The file behind a media store uri. */
    static String mediaFile(String uri) {
        // Only the DATA column is asked for, so the first row's first column is the file path.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        String file = cursor.getString(0);
        cursor.close();
        return file;
    }

    /** The media store: a row per file, its id the row's place from 1; a deleted row stays empty. */
    public static class Media extends BaseProvider {
        /**
         * Static so that every provider instance Robolectric creates shares one list; row n holds
         * id n.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();

        static void install() {
            // Clearing first gives the three built-in sounds ids 1, 2 and 3 on every install.
            rows.clear();
            for (String title : SOUNDS) {
                ContentValues sound = new ContentValues();
                sound.put(MediaStore.MediaColumns.TITLE, title);
                sound.put(MediaStore.MediaColumns.DATA, "/system/media/audio/" + title + ".ogg");
                rows.add(sound);
            }
            // Registered for the whole media authority, so internal and external uris both land
            // here, and query uses only the trailing id.
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            long id = ContentUris.parseId(uri);
            // A row that is out of range or cleared by delete gives an empty cursor. For example,
            // .../media/2 reads rows.get(1), Chime.
            if (id > 0 && id <= rows.size() && rows.get((int) id - 1).size() > 0) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _ID is not stored in a row; it is filled from the uri's id, and every other
                    // column comes from the row's values.
                    row[i] = MediaStore.MediaColumns._ID.equals(projection[i]) ? id : rows.get((int) id - 1).get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, and the new id is the list size. The first insert after
            // install gets id 4.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /** Deletes by "_data=?". */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Rows are cleared rather than removed so that later rows keep their ids. Only
            // selectionArgs[0] is compared; the selection text is ignored.
            int deleted = 0;
            for (ContentValues row : rows) {
                if (selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                    row.clear();
                    deleted++;
                }
            }
            return deleted;
        }
    }

    /** The contacts: id, name and custom ringtone of each. */
    public static class Contacts extends BaseProvider {
        /**
         * Each row is {id, display name, custom ringtone}, in the column order of query.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        /**
         * Replaces all contacts with the given rows; with no arguments the list is empty.
         */
        static void install(Object[]... contacts) {
            rows.clear();
            rows.addAll(Arrays.asList(contacts));
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection is ignored: every query returns all rows with the same three columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /** Sets the custom ringtone by "_id=N". */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            for (Object[] row : rows) {
                // Matches by rebuilding "_id=" plus the row's id and sets the ringtone in place.
                // The result is 1 whether or not a row matched.
                if (selection.equals(ContactsContract.Contacts._ID + "=" + row[0])) {
                    row[2] = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
                }
            }
            return 1;
        }
    }

    /**
     * Defaults for what a subclass does not handle: no type, no insert, nothing deleted or
     * updated.
     */
    public abstract static class BaseProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A network on which audio downloads wait until it is released. */
    static class SlowAudio extends ProxySelector {
        /**
         * Captured at construction, before install makes this object the default, so normal is the
         * selector that was in place before.
         */
        private final ProxySelector normal = ProxySelector.getDefault();
        private final CountDownLatch open = new CountDownLatch(1);

        static SlowAudio install() {
            SlowAudio slow = new SlowAudio();
            // Replaces the JVM-wide default, so every connection that asks the default selector
            // passes through select.
            ProxySelector.setDefault(slow);
            return slow;
        }

        void release() {
            // The normal selector goes back first, then the latch opens. With a count of 1, every
            // waiting and later select passes.
            ProxySelector.setDefault(normal);
            open.countDown();
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Only the audio host waits. An interrupted wait restores the interrupt flag and lets
            // the connection go on.
            if ("audio.ringtones.example".equals(uri.getHost())) {
                try {
                    open.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return normal.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            normal.connectFailed(uri, address, e);
        }
    }
}
