/*
 * Holds the single playback manager, which owns at most one RingtonePlayer at a time. The first
 * time it is requested, it chooses the cache folders on the SD card or in the app cache directory.
 * It names cache files after the ringtone and forwards each player callback to one
 * RingtonePlayerManagerListenter, passing itself as the source. playRingtoneByUrl tears down the
 * previous player and builds a new one in a background job. start, pause, stop and the state
 * queries delegate to the current player and return defaults when there is none. The cache methods
 * measure, filter-delete or wipe the permanent cache folder.
 */
package org.galdalin.ringtonesen.manager;

import android.media.MediaPlayer;
import android.os.Handler;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.listenter.RingtonePlayerListenter;
import org.galdalin.ringtonesen.listenter.RingtonePlayerManagerListenter;
import org.galdalin.ringtonesen.utils.FileUtil;
import org.galdalin.ringtonesen.utils.SDCardUtils;

/**
 * Acts as the listener of every player it creates, so each player callback goes through this class
 * before reaching the UI listener.
 */
public class RingtonePlayerManager implements RingtonePlayerListenter {
    private static volatile RingtonePlayerManager ringtonePlayerManager;
    private String currentUrl;
    public RingtonePlayerManagerListenter listenter;

    /**
     * Created when the singleton is built; updateThread runs on this handler's thread.
     */
    Handler handler = new Handler();

    private Ringtone ringtone;
    private String cachePath;
    private String cacheName;

    private String playingCachePath;
    private String playingCacheName;

    private RingtonePlayer player;

    private RingtonePlayerManager() {
    }

    /**
     * Double-checked creation on a volatile field. The cache paths are computed only once, so
     * changes to the SD card state after the first call do not move them.
     */
    public static RingtonePlayerManager getRingtonePlayerManager() {
        if (ringtonePlayerManager == null) {
            synchronized (RingtonePlayerManager.class) {
                if (ringtonePlayerManager == null) {
                    ringtonePlayerManager = new RingtonePlayerManager();
                    if (SDCardUtils.isSDCardEnable()) {
                        ringtonePlayerManager.cachePath = String.format("%s%s/ringtone_cache", SDCardUtils.getSDCardPath(), RingtonesBoxApplication.getInstance().getPackageName());
                        ringtonePlayerManager.playingCachePath = String.format("%s%s/current_playing_cache", SDCardUtils.getSDCardPath(), RingtonesBoxApplication.getInstance().getPackageName());
                    } else {
                        ringtonePlayerManager.cachePath = String.format("%s/%s", RingtonesBoxApplication.getInstance().getApplicationContext().getCacheDir(), "ringtone_cache");
                        ringtonePlayerManager.playingCachePath = String.format("%s/%s", RingtonesBoxApplication.getInstance().getApplicationContext().getCacheDir(), "current_playing_cache");
                    }
                    // The temporary file name is fixed, so every ringtone reuses one playing-cache
                    // file, which RingtonePlayer.run deletes before each download.
                    ringtonePlayerManager.playingCacheName = "RingtonePlayingCache";
                }
            }
        }
        return ringtonePlayerManager;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getCacheName() {
        return cacheName;
    }

    public RingtonePlayerManagerListenter getListenter() {
        return listenter;
    }

    public void setListenter(RingtonePlayerManagerListenter listenter) {
        this.listenter = listenter;
    }

    /**
     * The ringtone, URL and cache name are set on the caller's thread before the background job
     * reads them. A rapid second call can change them before an earlier job runs.
     */
    public void playRingtoneByUrl(Ringtone ringtone) {
        this.ringtone = ringtone;

        currentUrl = ringtone.getUrl();

        String description = ringtone.getDescription();
        if (description == null || "".equals(description)) {
            // With a null or empty description, a ringtone named Bell is cached as Bell.mp3. With
            // description Soft, it becomes Bell-Soft.mp3.
            this.cacheName = String.format("%s.mp3", ringtone.getName());
        } else {
            this.cacheName = String.format("%s-%s.mp3", ringtone.getName(), description);
        }

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                // One job at a time, so the player a job builds is the one the next job tears down.
                synchronized (RingtonePlayerManager.this) {
                    try {
                        if (player != null) {
                            // Setting isEnd first makes the old download loop and progress loop
                            // stop before the old player's resources are released.
                            player.isEnd = true;
                            player.releasePlayer();
                            player.releaseObject();
                            player = null;
                        }

                        if (listenter != null) {
                            // Resets the listener's progress to zero before the new ringtone
                            // starts.
                            listenter.didPlayerProgress(RingtonePlayerManager.this, 0);
                        }

                        player = new RingtonePlayer(RingtonePlayerManager.this, handler);
                        player.playUrl(currentUrl, cachePath, cacheName, playingCachePath, playingCacheName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Returns the size of the permanent cache folder as computed by FileUtil, or 0 if that throws.
     */
    public long getRingtoneCacheSize() {
        try {
            long folderSize = FileUtil.getFileSize(new File(this.getCachePath()));
            return folderSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Deletes every regular file in the cache folder whose absolute path contains none of the
     * given strings. Subfolders are left alone, and an empty list deletes all the files.
     */
    public void clearRingtoneCacheByIgnoreArray(ArrayList<String> arrayList) {
        File directory = new File(this.getCachePath());
        if (directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    String filePath = file.getAbsolutePath();
                    boolean deleteFlag = true;
                    for (String string : arrayList) {
                        if (filePath.contains(string)) {
                            deleteFlag = false;
                            break;
                        }
                    }
                    if (deleteFlag) {
                        this.deleteFile(filePath);
                    }
                }
            }
        }
    }

    /**
     * Removes the whole permanent cache folder through FileUtil; errors are only printed.
     */
    public void clearRingtoneCache() {
        try {
            FileUtil.deleteDir(new File(this.getCachePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no player, reports not finished and not paused.
     */
    public boolean isDownloadFinished() {
        if (player != null) {
            return player.isDownloadFinished;
        }
        return false;
    }

    public boolean isPause() {
        if (player != null) {
            return player.isPause();
        }
        return false;
    }

    /**
     * With no player, reports stopped.
     */
    public boolean isStop() {
        if (player != null) {
            return player.isStop();
        }
        return true;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void didPlayerStart(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerStart(this);
        }
    }

    @Override
    public void didPlayerStop(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerStop(this);
        }
    }

    @Override
    public void didPlayerPause(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerPause(this);
        }
    }

    @Override
    public void didPlayerResume(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerResume(this);
        }
    }

    @Override
    public void didPlayerComplete(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerComplete(this);
        }
    }

    @Override
    public void didPlayerError(RingtonePlayer player, MediaPlayer mediaPlayer, int what, int extra) {
        // An error while the file is still downloading restarts the current ringtone from scratch,
        // with a new player and download. One on the whole file would come back on each restart,
        // so the ringtone stops, which the listener is told.
        if (player.isDownloadFinished()) {
            player.stop();
        } else {
            playRingtoneByUrl(ringtone);
        }
    }

    /**
     * A player that is no longer the current one still delivers this progress to the listener. It
     * is then torn down in a background job, so late ticks from a replaced player stop.
     */
    @Override
    public void didPlayerProgress(final RingtonePlayer player, float progress) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                if (player != null) {
                    if (RingtonePlayerManager.this.player != player) {
                        Logger.d("error play");

                        player.isEnd = true;
                        player.releasePlayer();
                        player.releaseObject();
                    }
                }

            }
        });

        if (listenter != null) {
            listenter.didPlayerProgress(this, progress);
        }
    }

    @Override
    public void didPlayerDownloadFinished(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerDownloadFinished(this);
        }
    }
}
