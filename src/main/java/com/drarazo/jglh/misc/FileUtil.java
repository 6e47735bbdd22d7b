/*
 * Builds storage paths under FileHolder's root and temp directories, all resolved with the context
 * from MainActivity.getInstance().
 */
package com.drarazo.jglh.misc;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.drarazo.jglh.MainActivity;

import java.io.File;

public class FileUtil {
    /**
     * Creates only the single "tmp" level under the data root with mkdir, and only when external
     * storage reports mounted.
     */
    public static void createDir() {
        String dataDir = getDataDirectory();
        // 检测sd卡是否存在，如果不存在则不能生成下载目录
        if (checkSDCard()) {
            String dir = dataDir + File.separator + "tmp";
            File f = new File(dir);
            if (!f.exists())
                f.mkdir();
        }
    }

    public static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    public static String getDataDirectory() {
        return FileHolder.getDirRoot(MainActivity.getInstance());
    }

    /**
     * The name is appended straight after the temp directory string with no separator, unlike
     * getUpdateFilePath.
     */
    public static String getRecordCacheFilePath() {
        // 生成音频文件存放目录
        String filePath = String.format("%sA_356_record",
                FileHolder.getDirTmp(MainActivity.getInstance()));
        return filePath;
    }

    public static String getRecordCacheFilePath2() {
        // 生成音频文件存放目录
        String filePath = String.format("%srecording.pcm",
                FileHolder.getDirTmp(MainActivity.getInstance()));
        return filePath;
    }

    /**
     * Example: code 12 gives the temp directory, then a separator, then jglh_12.apk.
     */
    @SuppressLint("DefaultLocale")
    public static String getUpdateFilePath(String url, int code) {
        String filePath = String.format("%s%sjglh_%d.apk",
                FileHolder.getDirTmp(MainActivity.getInstance()), File.separator, code);
        return filePath;
    }

}
