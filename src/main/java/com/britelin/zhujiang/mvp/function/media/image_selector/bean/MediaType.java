/*
 * Three media choices: pictures only, videos only, or both.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.bean;

public enum MediaType {
    ONLY_PICTURE, ONLY_VIDEO, PICTURE_AND_VIDEO
}
