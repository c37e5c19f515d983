/*
 * Downloads a remote ringtone into a temporary playing-cache file on a background thread and plays
 * that file with a MediaPlayer while it is still growing. Once the download is complete, the file
 * is copied to a permanent cache so later plays skip the network. playUrl builds the player and
 * starts the thread whose run method downloads the data and does the first prepare. start, pause
 * and stop set the shared flags isPause, isStop and isEnd, which the download loop, the completion
 * callback and the progress loop all read. updateThread reports progress through the handler while
 * playing, and releasePlayer and releaseObject tear everything down.
 */
package org.galdalin.ringtonesen.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galdalin.ringtonesen.listenter.RingtonePlayerListenter;
import org.galdalin.ringtonesen.utils.AWUtils;
import org.galdalin.ringtonesen.utils.SDCardUtils;

public class RingtonePlayer implements Runnable {
    /**
     * Kept as fields rather than locals in run, so releaseObject can close the connection, the
     * file and the stream from another thread.
     */
    HttpURLConnection connection = null;
    RandomAccessFile fos = null;
    InputStream is = null;
    private String currentUrl;
    private String cachePath;
    private String cacheName;
    Handler handler;
    public RingtonePlayerListenter listenter;

    /**
     * Set by run either when the permanent cache file already exists or when the downloaded byte
     * count reaches the content length.
     */
    public boolean isDownloadFinished;
    boolean isPlayed;
    boolean isPause;
    boolean isStop;
    Thread currentThread;

    /**
     * Highest playback position seen, in milliseconds. It is the seek target when playback
     * restarts after running out of data, and it is a float so the division in updateThread gives
     * a fraction.
     */
    float currentPosition;
    MediaPlayer mediaPlayer;
    private String playingCachePath;
    private String playingCacheName;
    /**
     * Once true, the download loop stops reading and updateThread stops reporting progress. start
     * clears it; stop and releasePlayer set it.
     */
    public boolean isEnd;

    /**
     * Progress loop: each run reports currentPosition divided by duration, then reposts itself
     * every 10 ms for as long as the player is playing.
     */
    public Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    if (isEnd == true) {
                        return;
                    }

                    if (listenter != null) {
                        // Only moves forward, so a restart that briefly reports an earlier
                        // position does not pull the progress back.
                        if (currentPosition < mediaPlayer.getCurrentPosition()) {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        }
                        // Snaps to the end within 105 ms. For example, 29900 of 30000 ms gives
                        // 29900 + 105 >= 30000, so the reported progress is 1.0.
                        if (currentPosition + 105 >= mediaPlayer.getDuration()) {
                            currentPosition = mediaPlayer.getDuration();
                        }
                        listenter.didPlayerProgress(RingtonePlayer.this, currentPosition / mediaPlayer.getDuration());
                    }
                    // The loop ends by itself on pause, stop or completion, and start posts it
                    // again.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        handler.postDelayed(updateThread, 10);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public RingtonePlayer(RingtonePlayerListenter listenter, Handler handler) {
        this.handler = handler;
        this.listenter = listenter;

        // startPlayOffset is static, so every new player resets the shared threshold. It is
        // measured in KB: 50 means playback may begin after 51200 bytes.
        startPlayOffset = 50;

        // For this one device model and system version, playback may start after the first 1 KB
        // instead.
        if (AWUtils.getDeviceModel().equals("GT-N7100") && AWUtils.getDeviceSystemVersion().equals("4.3")) {
            startPlayOffset = 1;
        }
    }

    /**
     * Each call creates a new MediaPlayer and download thread and resets the progress to zero.
     * start also calls it whenever mediaPlayer is null, as it is after releasePlayer.
     */
    public void playUrl(String url, String cachePath, String cacheName, String playingCachePath, String playingCacheName) {
        isDownloadFinished = false;
        currentUrl = url;
        currentPosition = 0;
        this.cachePath = cachePath;
        this.cacheName = cacheName;
        this.playingCachePath = playingCachePath;
        this.playingCacheName = playingCacheName;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Completion counts as the real end only when the download is finished and more
                // than half was played, for example more than 15000 of 30000 ms. Otherwise the
                // player ran out of downloaded data, so it restarts and seeks back to the last
                // position unless paused or stopped (as after an error on the whole file).
                if (isDownloadFinished && mediaPlayer != null && currentPosition > mediaPlayer.getDuration() / 2) {
                    stop();

                    releasePlayer();

                    if (listenter != null) {
                        listenter.didPlayerComplete(RingtonePlayer.this);
                    }
                } else {
                    if (!isPause && !isStop) {
                        isNeedSeek = true;
                        start();
                    }
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listenter.didPlayerError(RingtonePlayer.this, mp, what, extra);

                // Returning false will cause the OnCompletionListener to be called.
                return false;
            }
        });

        // The thread runs this object's run method, which does the download and the first prepare
        // and start.
        currentThread = new Thread(this);
        currentThread.start();
    }

    /**
     * Called from the download thread after a prepare, from the completion callback after a
     * restart, and by users to resume.
     */
    public void start() {
        try {
            isPlayError = false;
            positionFlag = 0;
            // isNeedSeek is set by the completion callback, so a restart continues from the
            // high-water mark instead of from zero.
            if (isNeedSeek && mediaPlayer != null) {
                mediaPlayer.seekTo((int) currentPosition);
            } else {
                currentPosition = 0;
            }
            isStop = false;
            isEnd = false;

            if (mediaPlayer != null) {
                // Remembers whether this call leaves a pause, so the listener gets didPlayerResume
                // rather than didPlayerStart.
                boolean isPauseFlag = isPause;
                isPause = false;
                mediaPlayer.start();
                handler.postDelayed(updateThread, 10);

                if (isPauseFlag) {
                    if (listenter != null) {
                        listenter.didPlayerResume(this);
                    }
                } else {
                    if (listenter != null) {
                        listenter.didPlayerStart(this);
                    }
                }
            } else {
                // With no player left, rebuilds one from the stored arguments, which begins a new
                // download thread.
                playUrl(currentUrl, cachePath, cacheName, playingCachePath, playingCacheName);
            }
        } catch (Exception e) {
        }
    }

    public boolean isDownloadFinished() {
        return isDownloadFinished;
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Stops the MediaPlayer without releasing it. Setting isEnd also ends the download loop and
     * the progress loop, and clearing currentUrl drops the stored source.
     */
    public void stop() {
        try {
            isStop = true;
            isPause = false;
            currentPosition = 0;
            currentUrl = null;
            isEnd = true;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if (listenter != null) {
                listenter.didPlayerStop(this);
            }

        } catch (Exception e) {
        }
    }

    /**
     * isPause also keeps the download loop from starting playback and keeps the completion
     * callback from restarting it.
     */
    public void pause() {
        isPause = true;
        if (mediaPlayer != null) {
            mediaPlayer.pause();

            if (listenter != null) {
                listenter.didPlayerPause(this);
            }
        }
    }

    /**
     * Runs on the thread created in playUrl. It either plays the permanent cache file directly or
     * downloads into the playing-cache file and starts playback part way through.
     */
    public void run() {
        String ringtoneFile = "";
        if (SDCardUtils.isFolderExists(playingCachePath)) {
            ringtoneFile = String.format("%s/%s", playingCachePath, playingCacheName);
        }
        File file = new File(ringtoneFile);
        // 删除旧的播放缓存文件
        if (file.exists()) {
            file.delete();
        }

        String finalCacheFilePath = String.format("%s/%s", cachePath, cacheName);
        File finalCacheFile = new File(finalCacheFilePath);
        // A cached copy is played without any network access and marks the download as finished
        // before returning.
        if (finalCacheFile.exists()) {
            isDownloadFinished = true;
            try {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    isPlayed = true;
                    mediaPlayer.setDataSource(finalCacheFilePath);
                    mediaPlayer.prepare();
                    start();
                }
            } catch (Exception e1) {
            }

            return;
        }

        try {
            URL url = new URL(currentUrl);
            // The temporary file is opened read/write and sized to the content length. Bytes are
            // then written sequentially from offset 0.
            fos = new RandomAccessFile(file, "rw");
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            is = connection.getInputStream();
            fos.setLength(connection.getContentLength());
            fos.seek(0);
            int length;
            int offset = 0;
            byte[] b = new byte[1024];
            // Reads 1 KB chunks until end of stream, or until isEnd is set by stop or
            // releasePlayer.
            while ((length = is.read(b)) != -1 && isEnd == false) {
                fos.write(b, 0, length);
                offset += length;

                // Streams early only for files over 100 KB (102400 bytes); smaller ones start once
                // complete. After one failed prepare, isPlayError blocks further attempts until
                // start resets it.
                if ((offset > startPlayOffset * 1024 && connection.getContentLength() > 1024 * 100 || offset >= connection.getContentLength()) && mediaPlayer != null && !mediaPlayer.isPlaying() && !isPlayError && !isPause) {
                    try {
                        // 开始播放
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(ringtoneFile);
                        mediaPlayer.prepare();
                        start();
                    } catch (Exception e) {
                        isPlayError = true;
                    }
                }

                // When the whole body is written, the file is copied to the permanent cache,
                // provided that folder exists, and the listener is told that the download
                // finished.
                if (offset >= connection.getContentLength()) {
                    if (SDCardUtils.isFolderExists(cachePath)) {
                        copyFile(ringtoneFile, finalCacheFilePath);
                    }

                    isDownloadFinished = true;
                    if (listenter != null) {
                        listenter.didPlayerDownloadFinished(this);
                    }
                }
            }
        } catch (Exception e) {
            // Failures in the download only log the temporary file path; no listener callback is
            // made.
            Log.d("11111111111111", "run: ====" + ringtoneFile);
        }
    }

    /**
     * Copies the file in 1 KB blocks. Returns false if the source does not exist or if any
     * exception occurs.
     */
    private boolean copyFile(String oldPath, String newPath) {
        try {
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) { //文件不存在时
                return false;
            }

            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while ((byteRead = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteRead);
            }

            fs.flush();
            fs.close();
            inStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets isEnd before interrupting the thread, so loops checking the flag stop. Nulling
     * mediaPlayer makes a later start rebuild everything through playUrl.
     */
    public void releasePlayer() {
        try {
            isEnd = true;
            if (currentThread != null) {                    //中断下载线程
                currentThread.interrupt();
                currentThread = null;
            }


            if (mediaPlayer != null) {
                isPause = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the download file, the network stream and the connection, and clears each field so a
     * repeated call does nothing.
     */
    public void releaseObject() {
        try {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releasePlayer();
        releaseObject();

        super.finalize();
    }

    static int positionFlag;
    /**
     * Set only by the completion callback when playback ran out of downloaded data.
     */
    private boolean isNeedSeek;
    /**
     * Static, so one value is shared by every player; the constructor overwrites it.
     */
    public static int startPlayOffset;
    /**
     * Set when a prepare on the partial file fails, which blocks further start attempts in the
     * download loop until start clears it.
     */
    boolean isPlayError;

}
