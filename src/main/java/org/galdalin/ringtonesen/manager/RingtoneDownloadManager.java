/*
 * Keeps one lazily created instance that holds a download folder path and copies ringtone files
 * into that folder. The path is fixed on first access. It points to external storage when
 * SDCardUtils reports it available and to the app cache directory otherwise. A copy runs only when
 * isFolderExists reports that the folder is present.
 */
package org.galdalin.ringtonesen.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.utils.SDCardUtils;

public class RingtoneDownloadManager {
    /**
     * Assigned only inside getRingtoneDownloadManager, before the instance is published.
     */
    private String downloadPath;

    private static volatile RingtoneDownloadManager ringtoneDownloadManager = null;

    private RingtoneDownloadManager() {
    }

    public static RingtoneDownloadManager getRingtoneDownloadManager() {
        if (ringtoneDownloadManager == null) {
            synchronized (RingtonePlayerManager.class) {
                if (ringtoneDownloadManager == null) {
                    // The manager is fully set up in a local variable and written to the volatile
                    // field last, so other threads never see downloadPath still null.
                    RingtoneDownloadManager manager = new RingtoneDownloadManager();
                    if (SDCardUtils.isSDCardEnable()) {
                        manager.downloadPath = String.format("%s/下载的铃声", SDCardUtils.getSDCardPath());
                    } else {
                        RingtonesBoxApplication ringtonesBoxApplication = RingtonesBoxApplication.getInstance();
                        manager.downloadPath = String.format("%s/%s", ringtonesBoxApplication.getApplicationContext().getCacheDir(), "下载的铃声");
                    }
                    ringtoneDownloadManager = manager;
                }
            }
        }
        return ringtoneDownloadManager;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public boolean copyRigntoneToDownload(String os_path, String fileName) {
        // When isFolderExists reports false, this returns false without copying.
        boolean isExists = SDCardUtils.isFolderExists(this.downloadPath);
        if (!isExists) {
            return false;
        }
        // The file name is the same at both ends: ("/a", "x.mp3") copies /a/x.mp3 to
        // downloadPath/x.mp3, and FileOutputStream replaces any existing file there.
        return this.copyFile(String.format("%s/%s", os_path, fileName), String.format("%s/%s", this.downloadPath, fileName));
    }

    private boolean copyFile(String a_path, String b_path) {
        try {
            // A missing source returns false before any output file is opened.
            boolean isExists = new File(a_path).exists();
            if (!isExists) {
                return false;
            }
            int byteread;
            InputStream inStream = new FileInputStream(a_path); //读入原文件
            FileOutputStream fs = new FileOutputStream(b_path);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read each time.
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            fs.flush();
            fs.close();
            inStream.close();
            return true;
        } catch (Exception e) {
            // Any I/O error reports false to the caller.
            return false;
        }
    }
}
