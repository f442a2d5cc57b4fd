/*
 * Picks one of four bundled default avatars for a patient card and sets it on an ImageView, with
 * no remote image loading.
 */
package com.britelin.zhujiang.utils;

import android.widget.ImageView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;

public class JiuZhenCardUtil {

    public static void loadHeadPic(ImageView iv, JiuZhenCard jiuZhenCard) {
        // A null view or a null card leaves the view as it is.
        if (iv == null) {
            return;
        }

        if (jiuZhenCard == null) {
            return;
        }

        int defaultIconResId;
        // Patient type "2" picks the child pair and sex "2" picks the girl icon. Any other value,
        // null included, falls back to adult or boy, e.g. type "1" with sex "2" gives the adult
        // girl icon.
        if ("2".equals(jiuZhenCard.getPatientType())) {
            defaultIconResId = R.mipmap.ic_default_child_boy;

            if ("2".equals(jiuZhenCard.getSex())) {
                defaultIconResId = R.mipmap.ic_default_child_girl;
            }
        } else {
            defaultIconResId = R.mipmap.ic_default_adult_boy;

            if ("2".equals(jiuZhenCard.getSex())) {
                defaultIconResId = R.mipmap.ic_default_adult_girl;
            }
        }

        iv.setImageResource(defaultIconResId);
    }
}
