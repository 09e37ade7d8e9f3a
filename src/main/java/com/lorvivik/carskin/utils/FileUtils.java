/*
 * Static file-system helpers. They rename a file within its folder, list the file names in a
 * folder, optionally filtered by a substring, find a subfolder whose name contains a substring,
 * and write a Bitmap to a path as JPEG. The path-string rename goes through getFileByPath, which
 * turns blank paths into null, and the File-based rename then returns false. The name-listing
 * helpers return an empty Vector, never null, when the path is null or cannot be listed.
 */
package com.lorvivik.carskin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.Vector;

public class FileUtils {

    /**
     * Built once, when the class first loads, from the external storage root plus a fixed
     * subfolder name.
     */
    private static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/OA头像/";

    /**
     * 文件重命名
     *
     * @param file    文件
     * @param newName 新名字
     * @return {@code true}: 重命名成功<br>{@code false}: 重命名失败
     */
    public static boolean rename(final File file, final String newName) {
        // 文件为空返回false
        if (file == null) return false;
        // 文件不存在返回false
        if (!file.exists()) return false;
        // 新的文件名为空返回false
        if (isSpace(newName)) return false;
        // 如果文件名没有改变返回true
        if (newName.equals(file.getName())) return true;
        // The new file stays in the same parent folder. renameTo is only tried when nothing
        // already has the new name, so an existing file is never replaced.
        File newFile = new File(file.getParent() + File.separator + newName);
        // 如果重命名的文件已存在返回false
        return !newFile.exists()
                && file.renameTo(newFile);
    }


    /**
     * 获取filter文件夹路径
     *
     * @param dirFilePath : 文件夹路径
     * @param dirName     ：文件夹名
     * @return
     */
    public static String getFilterDirPath(String dirFilePath, String dirName) {
        // 获得该文件夹内的所有文件
        File dirFile = new File(dirFilePath);
        // Returns null when the folder is missing, not a folder or unreadable, or no subfolder name
        // contains dirName. The first match in listFiles order wins, and that order is unspecified.
        if (!dirFile.exists()) {
            return null;
        }
        File[] files = dirFile.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {// 判断是文件还是文件夹
                String strFileName = files[i].getName();
                if (strFileName.contains(dirName)) {
                    Log.e("eee", "文件夹名 ： " + strFileName);
                    // dirFilePath is joined without a separator, so it must end with one: "/a/b/"
                    // and "xfilter" give "/a/b/xfilter/", while "/a/b" would give "/a/bxfilter/".
                    return dirFilePath + strFileName + "/";
                }
            } else {// 文件
                Log.e("eee", "文件名 ： " + files[i].getName());
            }
        }
        return null;
    }

    /**
     * 获取文件夹内的文件名列表
     *
     * @param dirFilePath
     * @return
     */
    public static Vector<String> getDirFileNameVector(String dirFilePath) {
        Vector<String> dirFileNameVector = new Vector<>();
        // 获得该文件夹内的所有文件
        if (dirFilePath == null) {
            return dirFileNameVector;
        }
        File[] files = new File(dirFilePath).listFiles();
        if (files == null) {
            return dirFileNameVector;
        }
        // Only the direct children are looked at, in listFiles order. Folders are logged and
        // skipped, and each file's bare name is kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {// 判断是文件还是文件夹
                Log.e("eee", "文件夹名 ： " + files[i].getName());
            } else {// 文件
                String strFileName = files[i].getName();
                Log.e("eee", "文件名 ： " + strFileName);
                dirFileNameVector.add(strFileName);
            }
        }
        return dirFileNameVector;
    }

    /**
     * 获取带过滤字段的文件所在文件夹的文件列表
     *
     * @param dirFilePath：文件夹路径
     * @param filterStr                   ：过滤字段
     * @return
     */
    public static Vector<String> getPathFilterFileNameList(String dirFilePath, String filterStr) {
        Vector<String> dirFileNameVector = new Vector<>();
        // 获得该文件夹内的所有文件
        if (dirFilePath == null) {
            return dirFileNameVector;
        }
        File[] files = new File(dirFilePath).listFiles();
        if (files == null) {
            return dirFileNameVector;
        }
        // filterStr must not be null, because String.contains throws on null. An empty filter
        // matches every file, and the match is case-sensitive.
        for (File file : files) {
            if (file.isFile()) {// 首先判断是文件还是文件夹
                String fileName = file.getName();
                if (fileName.contains(filterStr)) {// 判断文件名是否包含过滤字段
                    Log.e("eee", "文件名 ： " + fileName);
                    dirFileNameVector.add(fileName);
                }
            }
        }
        return dirFileNameVector;
    }

    /**
     * 文件重命名
     *
     * @param filePath：文件路径
     * @param newName：新的文件名
     * @return
     */
    public static boolean rename(String filePath, String newName) {
        return rename(getFileByPath(filePath), newName);
    }

    /**
     * 根据文件路径获取文件
     *
     * @param filePath 文件路径
     * @return 文件
     */
    public static File getFileByPath(String filePath) {
        // A null or whitespace-only path gives null, which the File-based rename turns into false.
        return isSpace(filePath) ? null : new File(filePath);
    }

    /**
     * True for null, for "" and for strings made only of whitespace such as " \t". " a" gives
     * false.
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * A random UUID string, 36 characters with hyphens.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * 保存文件
     *
     * @param bm
     * @param context:Context
     * @return
     */
    public static boolean saveBitmap2file(Bitmap bm, Context context, String fileName) {


        File f = new File(fileName);
        try {
            if (!f.exists()) {
                // Missing parent folders are created first, because createNewFile fails when the
                // parent does not exist.
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            // An existing file at the path is truncated and overwritten.
            FileOutputStream out = new FileOutputStream(f);
            // Quality 80 on the 0–100 JPEG scale. JPEG stores no transparency, so any alpha is
            // dropped.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // false is returned only for an IOException. Other exceptions are not caught here.
            return false;
        }
    }

}
