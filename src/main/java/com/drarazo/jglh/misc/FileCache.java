/*
 * Maps a file id to a path inside one of four app cache directories and deletes cached files for
 * image views. CacheDir picks the directory through FileHolder, and getSavePath, getFile and clear
 * all build paths the same way.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class FileCache
{


    static CacheDir[]      cacheDirs  = { CacheDir.DIR_PIC, CacheDir.DIR_PTT, CacheDir.DIR_TMP, CacheDir.DIR_DEBUG };

    public String getSavePath(Context context, String mid, CacheDir cacheDir)
    {
        return CacheDir.getFilePath(context, cacheDir, mid);
    }

    /**
     * Deletes the file named by each view's id in the given directory, resolving the path with
     * that view's own context; the map itself is left unchanged.
     */
    public void clear(Map<ImageView, String> imageViewToMid, CacheDir cacheDir)
    {
        Set<ImageView> imageViewSet = imageViewToMid.keySet();
        for (ImageView imageView : imageViewSet)
        {
            FileHolder.deleteFile(getFile(imageView.getContext(), imageViewToMid.get(imageView), cacheDir));
        }
    }

    public File getFile(Context context, String photoId, CacheDir cacheDir)
    {
        return new File(getSavePath(context, photoId, cacheDir));
    }

    public enum CacheDir
    {
        DIR_PIC, DIR_PTT, DIR_TMP,DIR_DEBUG;

        public static String getFileDir(Context context, CacheDir cacheDir)
        {
            // The root directory is the starting value and is replaced by the matching
            // subdirectory for each of the four constants.
            String dir = FileHolder.getDirRoot(context);
            switch (cacheDir)
            {
                case DIR_TMP:
                    dir = FileHolder.getDirTmp(context);
                    break;
                case DIR_PIC:
                    dir = FileHolder.getDirPic(context);
                    break;
                case DIR_PTT:
                    dir = FileHolder.getDirPtt(context);
                    break;
                case DIR_DEBUG:
                    dir = FileHolder.getDirDebug(context);
                    break;
            }
            return dir;
        }

        public static String getFilePath(Context context, CacheDir cacheDir, String fileName)
        {
            // Directory and name are joined with no separator added, so any separator must come
            // from the directory string.
            return new StringBuilder(String.valueOf(getFileDir(context, cacheDir))).append(fileName).toString();
        }
    }
}
