/*
 * Reads a whole text file from the app's assets into a String: the stream is copied into memory in
 * 4 KB chunks and then decoded as UTF-8, and any IOException is printed and returned as null.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 目录文件读取
 */
public class AssetsUtils {

    /**
     * 以 UTF-8 读取 assets 下的文本文件，读取失败返回 null
     */
    public static String readString(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // Decoding waits until every byte is collected, so a multi-byte UTF-8 character split
            // across two reads is still decoded correctly.
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
