/*
 * Rotates an NV21 frame 90 degrees clockwise into a new buffer: the Y plane is read column by
 * column from bottom to top, then the interleaved VU plane is copied in pairs so each sample keeps
 * its V-then-U order.
 */
package com.britelin.zhujiang.utils;

/**
 * NV21（YUV420SP）图像数据处理
 */
public class NV21Util {

    /**
     * 顺时针旋转 90 度，旋转后宽高互换（width x height -> height x width）
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Y
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // VU 交错排列，每两字节为一组
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
                i--;
            }
        }
        return yuv;
    }
}
