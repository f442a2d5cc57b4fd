/*
 * Thin wrappers over Glide that load a URL into an ImageView. They differ only in what shows while
 * loading and on failure: nothing, a solid colour, or a drawable resource.
 */
package com.britelin.zhujiang.network;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    /**
     * 正常加载图片，不显示默认图片
     */

    public static void loadImage(Context context, String url, ImageView iv){
        // Empty options add no placeholder and no error drawable.
        RequestOptions options = new RequestOptions()
                ;

        // Glide.with ties the load to the lifecycle of the given context.
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(iv);
    }

    /**
     * 加载中及加载失败时，显示为指定颜色
     */
    public static void loadImageWithDefaultColor(Context context, String url, ImageView iv, int color){
        // Here color is an ARGB colour int passed to ColorDrawable, not a colour resource id.
        RequestOptions options = new RequestOptions()
                .error(new ColorDrawable(color))
                .placeholder(new ColorDrawable(color));

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(iv);
    }

    /**
     * 加载失败时，设置图片为资源图片
     */

    public static void loadImageWithDefaultResource(Context context, String url, ImageView iv, int resouce){
        // Here the int is a drawable resource id, used as both the placeholder and the error
        // image.
        RequestOptions options = new RequestOptions()
                .error(resouce)
                .placeholder(resouce);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(iv);
    }
}
