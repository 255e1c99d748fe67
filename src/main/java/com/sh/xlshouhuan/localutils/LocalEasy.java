/*
 * Static helpers for loading text and JSON from files and assets, downloading over HTTP, and
 * unpacking zip archives. Downloads stream to disk through inputSteam2File and can then be checked
 * against a JSON checksum file fetched from the same link plus ".md5". copyUnzipFromAssets chains
 * the pieces: it copies an asset archive to disk, expands it with unzip, then removes the archive.
 * Most I/O failures are rethrown unchecked, while the asset helpers log and return null or false
 * instead.
 */
package com.sh.xlshouhuan.localutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evnerix.common_util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalEasy {

    private final static String LOG_TAG = LocalEasy.class.getSimpleName();

    // 补足两位，如 5 -> "05"
    public static String formatHMS(long ms) {
        String ss = "";

        // Example: 5 becomes "05" and 12 stays "12"; only values below 10 get the leading zero.
        if (ms >= 10) {
            ss = "" + ms;
        } else {
            ss = "0" + ms;
        }
        return ss;
    }

    public static String readFileAsString(File file) {
        // A missing file gives null, but a read error on an existing file is rethrown unchecked,
        // so callers must handle both.
        if (!file.exists()) {
            return null;
        } else {
            try {
                return FileUtils.readFileToString(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressLint("NewApi")
    public static JSONObject readJSONObject(File file) {
        if (!file.exists()) {
            return null;
        } else {
            try {
                String fileContent = FileUtils.readFileToString(file);
                // An empty file yields null like a missing one; text that is not valid JSON is
                // rethrown as RuntimeException.
                if (fileContent != null && !fileContent.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(fileContent);
                    return jsonObject;
                }
                return null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressLint("NewApi")
    public static JSONArray readJSONArray(File file) {
        if (!file.exists()) {
            return null;
        } else {
            try {
                String fileContent = FileUtils.readFileToString(file);
                // Same contract as readJSONObject, but the content must be a top-level JSON array.
                if (fileContent != null && !fileContent.isEmpty()) {
                    JSONArray jsonObject = new JSONArray(fileContent);
                    return jsonObject;
                } else {
                    return null;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns null when the asset is missing or unreadable, after printing the stack trace.
     */
    public static String readStringFromAssets(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            String string = IOUtils.toString(is);
            return string;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Connect timeout is fixed at 8000 ms while the read timeout comes from the caller; any
     * existing target file is overwritten.
     */
    public static void downloadFile(String link, File targetFile, int readTimeout, boolean checkMD5) {
        HttpURLConnection conn = null;
        URL url;
        try {
            url = new URL(link);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        InputStream is = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(readTimeout);
            is = conn.getInputStream();
            // create dir
            FileUtils.forceMkdir(targetFile.getParentFile());
            // write to file
            inputSteam2File(is, targetFile);
            // The checksum is checked only after the whole body is on disk, because it is computed
            // from the written file.
            if (checkMD5) {
                if (!checkDownloadMD5(link, targetFile)) {
                    throw new IllegalStateException("MD5校验失败");
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "404: " + link);
            throw new RuntimeException(e);
        } catch (SocketTimeoutException e) {
            Log.e(LOG_TAG, "Timeout " + link);
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Unlike downloadFile, I/O errors are thrown as checked IOException so callers can tell a
     * missing resource apart; only a malformed link becomes unchecked.
     */
    public static String downloadString(String link) throws IOException {
        HttpURLConnection conn = null;
        URL url;
        try {
            url = new URL(link);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        InputStream is = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            is = conn.getInputStream();
            return IOUtils.toString(is);
        } finally {
            IOUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns false only when a version 1 checksum file is found and its md5 differs from the
     * file's. A missing or unreachable checksum file, unparseable JSON or any other version all
     * count as passing.
     */
    public static boolean checkDownloadMD5(String link, File targetFile) {
        // Example: a link ending in "a.zip" is checked against the one ending in "a.zip.md5".
        String torrentLink = link + ".md5";
        String torrentString;
        try {
            torrentString = downloadString(torrentLink);
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "无校验信息文件。" + link);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "获取校验信息文件失败" + link, e);
            return true;
        }
        try {
            JSONObject torrent = new JSONObject(torrentString);
            int torrentVersion = torrent.getInt("version");
            if (torrentVersion == 1) {
                // Both sides are upper-cased so that hex case differences do not cause a mismatch.
                String expectedMD5 = StringUtils.upperCase(torrent.getString("md5"));
                String actualMD5 = StringUtils.upperCase(MD5.calculateMD5(targetFile));
                Log.i(LOG_TAG, String.format("MD5，期望：%s，实际：%s。链接：%s", expectedMD5, actualMD5, link));
                if (!StringUtils.equals(expectedMD5, actualMD5)) {
                    Log.e(LOG_TAG, "MD5不一致！链接：" + link);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "校验出错" + link);
            return true;
        }
    }

    /**
     * Closes only the output file; the input stream stays open and belongs to the caller, which
     * lets unzip keep reading later entries from the same ZipInputStream.
     */
    public static void inputSteam2File(InputStream is, File file)
            throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            IOUtils.copyLarge(is, fos);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Same as the overload above but copies through the caller's buffer, so one buffer can be
     * reused across many entries.
     */
    public static void inputSteam2File(InputStream is, File file, byte[] buffer)
            throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            IOUtils.copyLarge(is, fos, buffer);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    public static void unzip(File zipFile, File targetDir) {
        long startTime = System.currentTimeMillis();
        String zipFileName = zipFile.getName();
        // mkdir creates only the last folder, but every entry's parent is created with forceMkdir
        // below, so deeper paths still work.
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }

        int level = 0;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(
                    new FileInputStream(zipFile));

            ZipEntry entry;
            String entryName;
            // One 4096-byte buffer is shared by all entries to avoid a new allocation per file.
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    // Directory entries only create folders and are not counted in level.
                    entryFile(targetDir, entry.getName()).mkdirs();
                    continue;
                }
                level++;
                // level counts file entries only, so progress is logged at the 50th, 100th and so
                // on file.
                if (level % 50 == 0) {
                    Log.d(LOG_TAG, "解压" + zipFileName + ":" + level);
                }
                entryName = entry.getName();
                File targetFile = entryFile(targetDir, entryName);
                FileUtils.forceMkdir(targetFile.getParentFile());
                // Each read from zis stops at the end of the current entry, so this writes just
                // that entry's bytes.
                inputSteam2File(zis, targetFile, buffer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to unzip", e);
        } finally {
            IOUtils.closeQuietly(zis);
        }
        Log.i(LOG_TAG, "解压" + zipFileName + "耗时：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Both paths are made canonical first so that "..", "." and symbolic links are resolved before
     * comparing. An entry is accepted only if it resolves to the target folder itself or to a path
     * under the folder plus a separator, so a sibling folder such as "out2" for target "out" is
     * rejected. Rejection throws IOException, which unzip rethrows as a RuntimeException.
     */
    private static File entryFile(File targetDir, String entryName) throws IOException {
        File file = new File(targetDir, entryName);
        String dirPath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target dir: " + entryName);
        }
        return file;
    }

    /**
     * Extracts a single entry by exact name and returns true at the first match, or false after
     * scanning every entry without one. Names are compared as stored in the archive, so
     * "dir/a.txt" does not match "a.txt".
     */
    public static boolean unzipTheFile(File zipFile, String entryName,
                                       File targetFile) {
        String zipFileName = zipFile.getName();

        long startTime = System.currentTimeMillis();
        File unPackedFile = targetFile.getParentFile();
        if (!unPackedFile.exists()) {
            try {
                FileUtils.forceMkdir(unPackedFile);
            } catch (IOException e) {
                throw new RuntimeException("Failed to create parent dir", e);
            }
        }

        int level = 0;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(
                    new FileInputStream(zipFile));

            ZipEntry entry;
            String currentEntryName;
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                // Here level counts every entry, directories included, unlike in unzip.
                level++;
                if (level % 50 == 0) {
                    Log.d(LOG_TAG, "解压" + zipFileName + ":" + level);
                }
                currentEntryName = entry.getName();
                if (currentEntryName.equals(entryName)) {
                    inputSteam2File(zis, targetFile, buffer);
                    return true;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to unzip", e);
        } finally {
            IOUtils.closeQuietly(zis);
        }
        Log.i(LOG_TAG, "解压" + zipFileName + "耗时：" + (System.currentTimeMillis() - startTime));
        return false;
    }

    /**
     * A null or non-numeric string, or one out of long range, logs the error and returns
     * defaultValue.
     */
    public static long safeToLong(String string, long defaultValue) {
        try {
            long l = Long.parseLong(string);
            return l;
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "safeToLong", e);
        }
        return defaultValue;
    }

    @SuppressLint("NewApi")
    public static void sendBroadcastAsUser(Context context, Intent intent) {
        // Sends the broadcast as the user that owns the current process.
        context.sendBroadcastAsUser(intent, android.os.Process.myUserHandle());
    }

    /**
     * Example: "1,2,3" with "," gives {1,2,3}. Pieces are not trimmed, so "1, 2" throws
     * NumberFormatException, and an empty string splits into one empty piece that also throws.
     */
    public static int[] stringToInts(String string, String splitRegex) {
        if (string == null) {
            return null;
        }
        String[] strings = string.split(splitRegex);
        int sz = strings.length;
        int[] ints = new int[sz];
        for (int i = 0; i < strings.length; i++) {
            ints[i] = Integer.parseInt(strings[i]);
        }
        return ints;
    }

    public static boolean copyUnzipFromAssets(Context context,
                                              String assetLastFileName, File targetDir) {
        try {
            // The archive is copied next to targetDir, not into it, so only targetDir's parent
            // must exist at this point.
            FileUtils.forceMkdir(targetDir.getParentFile());
        } catch (IOException e) {
            Log.e(LOG_TAG, "无法创建父目录" + targetDir.getParent(), e);
            return false;
        }
        // Example: targetDir "files/res" with asset "res.zip" copies to "files/res.zip" and then
        // expands into "files/res".
        File targetFile = new File(targetDir.getParent(), assetLastFileName);
        InputStream is = null;
        try {
            is = context.getAssets().open(assetLastFileName);
            inputSteam2File(is, targetFile);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Assets中无" + assetLastFileName + ". " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e(LOG_TAG, "copyUnzipFromAssets", e);
            return false;
        } finally {
            IOUtils.closeQuietly(is);
        }
        try {
            unzip(targetFile, targetDir);
            // The copied archive is deleted only after a successful unzip; if unzip throws, it
            // stays on disk and false is returned.
            targetFile.delete();
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "copyUnzipFromAssets", e);
            return false;
        }
    }
}
