/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMImageElem (Tencent IM SDK, not usable here): an image message's
 * local file path and its uploaded sizes. With no IM server here nothing is uploaded, so the list of
 * uploaded images stays empty and the message shows from its local file.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem {

    private final String path;
    private final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    /** One uploaded size of the image (type: TIMImageType value). */
    public static class V2TIMImage {
        private final int type;
        private final String url;
        private final int width;
        private final int height;

        V2TIMImage(int type, String url, int width, int height) {
            this.type = type;
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
