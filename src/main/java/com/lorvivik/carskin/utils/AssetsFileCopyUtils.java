/*
 * Copies content out of the app's assets onto the file system: either one asset into one target
 * file, or a whole asset folder recursively, with every step reported to a CopyAssetsListener.
 * Both copies read in chunks and call onProgress only when the whole-number percent rises. The
 * total for that percent comes from available() on the asset stream. The folder copy measures its
 * files first and hands each one to writeFile. writeFile reports onError itself and returns false,
 * so the caller can stop.
 */
package com.lorvivik.carskin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AssetsApkCopyUtils
 * assets内apk复制
 */
public class AssetsFileCopyUtils {

    private static final String TAG = "AssetsApkCopyUtils";

    /**
     * 复制apk到指定路径下
     *
     * @param context    上下文
     * @param fileName   复制assets apk文件的名称
     * @param toFilePath 复制到的目标文件路径
     * @param listener   复制监听
     */
    public static void copyAssetsFile(Context context, String fileName, String toFilePath, CopyAssetsListener listener) {
        File file = new File(toFilePath);
        Log.i("copyAssetsFile", "path:" + file.getAbsolutePath());
        // A missing target is first created with all its parents as folders. The delete below then
        // removes that last folder again, or an old file at the path, leaving only the parent
        // folders so the output stream can create the file.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        InputStream myInput = null;
        OutputStream myOutput = null;
        long length = 0;
        // onStart always runs before the asset is opened. Whatever fails afterwards goes to
        // onError, and the finally block still ends with onComplete.
        listener.onStart();
        try {
            myInput = context.getAssets().open(fileName);
            int size = myInput.available();
            myOutput = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length2;
            int oldProgress = 0;
            while ((length2 = myInput.read(buffer)) != -1) {
                length = length + length2;
                myOutput.write(buffer, 0, length2);
                // length is a long, so length * 100 stays exact for large assets. With size 2048,
                // the first 1024-byte chunk reports 50 and the second reports 100.
                int progress = (int) (length * 100 / size);
                if (progress > oldProgress) {
                    listener.onProgress(progress);
                    oldProgress = progress;
                }
            }
            myOutput.flush();
            listener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
        } finally {
            try {
                if (myInput != null) {
                    myInput.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            listener.onComplete();
        }
    }

    /**
     * 复制assets中整个文件夹
     *
     * @param context
     * @param assetPath   assets 内复制文件夹路径
     * @param desFilePath 要复制到的文件夹路径
     * @param listener
     */
    public static void copyAssetsDir(Context context, String assetPath, String desFilePath, CopyAssetsListener listener) {
        // Two passes over the entries. The first sums file sizes into totalSize and recurses into
        // subfolders. The second copies the files so that progress runs over this folder's total.
        AssetManager assetManager = context.getAssets();
        listener.onStart();
        try {
            // Names come back relative to assetPath. An empty assetPath lists the assets root, and
            // those names are used without a prefix.
            String[] list_file_names = assetManager.list(assetPath);
            if (null != list_file_names && list_file_names.length > 0) {
                int offset = 0;
                int fileSize;
                int totalSize = 0;
                for (int i = 0; i < list_file_names.length; i++) {
                    String name = list_file_names[i];
                    if (!TextUtils.isEmpty(assetPath)) {
                        name = assetPath + File.separator + name;
                        Log.e(TAG, "list_file_name:" + name);
                    }
                    // An entry that lists no children of its own is treated as a file and opened.
                    // Anything with children is handled as a subfolder.
                    String[] filesTempList = assetManager.list(name);
                    if (TextUtils.isEmpty(name) || null == filesTempList || filesTempList.length <= 0) {
                        InputStream in = assetManager.open(name);
                        totalSize += in.available();
                        in.close();
                    } else {
                        // name already carries the full asset-relative path, so the folder is made
                        // under desFilePath with that path, and the recursive call keeps the same
                        // desFilePath root. The recursion runs during the sizing pass, so a
                        // subfolder is fully copied, with its own onStart, progress and onSuccess,
                        // before this level's files.
                        checkFolderExists(desFilePath + File.separator + name);
                        copyAssetsDir(context, name, desFilePath, listener);
                    }
                }
                for (int i = 0; i < list_file_names.length; i++) {
                    String name = list_file_names[i];
                    if (!TextUtils.isEmpty(assetPath)) {
                        name = assetPath + File.separator + name;
                    }
                    String[] filesTempList = assetManager.list(name);
                    if (TextUtils.isEmpty(name) || null == filesTempList || filesTempList.length <= 0) {
                        //copy_file
                        InputStream in = assetManager.open(name);
                        fileSize = in.available();
                        offset += fileSize;
                        // offset - fileSize is the byte count before this file. Files of 100 and
                        // 300 bytes give totalSize 400, and the second file starts at 100 and
                        // reports 25 up to 100.
                        // A failed file has already reported onError, so the copy stops there.
                        if (!writeFile(offset - fileSize, totalSize, desFilePath + File.separator + name, in, listener)) {
                            return;
                        }
                        Log.e(TAG, "childNames:" + desFilePath + File.separator + name);
                        // Fires after the file at the list's last index has been written.
                        if (i == list_file_names.length - 1) {
                            Log.e(TAG, "onSuccess");
                            listener.onSuccess();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Failures from listing or opening in either pass land here. A subfolder's failure is
            // handled inside its own call, so this level carries on after it.
            Log.e(TAG, e.getClass() + ":" + e.getMessage());
            listener.onError(e);
        }
    }

    /**
     * 将输入流里的数据读取对指定的文件
     *
     * @param offset
     * @param totalSize
     * @param filename
     * @param in
     * @param listener
     * @return
     */
    private static boolean writeFile(long offset, long totalSize, String filename, InputStream in, CopyAssetsListener listener) {
        // offset is the bytes already copied before this file and totalSize is the folder total,
        // so the percent covers the whole folder.
        try (in; OutputStream out = new FileOutputStream(filename)) {
            byte[] temp = new byte[1024 * 4];

            int len;
            // Reset for each file, so a later file reports again from its starting percent upward.
            // Within one file each percent is reported at most once.
            int oldProgress = 0;
            while ((len = in.read(temp)) != -1) {
                offset = offset + len;
                out.write(temp, 0, len);
                int progress = (int) (offset * 100 / totalSize);
                if (progress > oldProgress) {
                    listener.onProgress(progress);
                    oldProgress = progress;
                }
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "E:" + e.getMessage());
            listener.onError(e);
            // The false result is what makes copyAssetsDir stop at this file.
            return false;
        }
    }

    private static void checkFolderExists(String folderPath) {
        File folder = new File(folderPath);
        // The condition is true exactly when the path is not an existing folder. It is false only
        // when a folder is already there.
        if ((folder.exists() && !folder.isDirectory()) || !folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Calls run on the thread doing the copy, because no thread is started here. The order is
     * onStart, onProgress values up to 100, then onSuccess or onError. Only copyAssetsFile follows
     * these with onComplete.
     */
    public interface CopyAssetsListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess();

        void onError(Exception e);

        void onComplete();
    }

}
