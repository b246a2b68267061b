package com.gh.accelerator.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static boolean isEmptyText(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** The device's MAC address, "" when none is found; the given addresses are skipped. */
    public static String getMacAddress(String... excepts) {
        return DeviceUtils.getMacAddress(excepts);
    }

    public static void setWifiEnabled(boolean enabled) {
        NetworkUtils.setWifiEnabled(enabled);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Both slots' IMEIs joined by a comma; an empty slot is left out. */
    public static String combineImei(String imei0, String imei1) {
        if (TextUtils.isEmpty(imei0)) return imei1 == null ? "" : imei1;
        if (TextUtils.isEmpty(imei1) || imei0.equals(imei1)) return imei0;
        return imei0 + "," + imei1;
    }

    /**
     * Adds the file, or a folder with all it holds, to the zip under path ("" for the top); the
     * entries carry the comment.
     */
    public static void zip(File file, String path, ZipOutputStream zipOutputStream, String comment)
        throws IOException {
        path = path + (isEmptyText(path) ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                ZipEntry entry = new ZipEntry(path + '/');
                entry.setComment(comment);
                zipOutputStream.putNextEntry(entry);
                zipOutputStream.closeEntry();
            } else {
                for (File child : children) {
                    zip(child, path, zipOutputStream, comment);
                }
            }
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            ZipEntry entry = new ZipEntry(path);
            entry.setComment(comment);
            zipOutputStream.putNextEntry(entry);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, count);
            }
            zipOutputStream.closeEntry();
        } finally {
            in.close();
        }
    }
}
