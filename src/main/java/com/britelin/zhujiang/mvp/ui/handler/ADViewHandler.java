/*
 * Builds a read-only detail list for a medical-record copy request by appending rows to the
 * LinearLayout given at construction. addLayoutToContentLayout reads the bean field by field and,
 * in a fixed order, adds rows made by obtainA (heading style: taller padding, bold 14sp title) or
 * obtainB (detail style: tighter padding, regular 13sp title). Coded fields are mapped to display
 * text: type and obtainType "1"/"2", the pay channel ids, and the comma-separated copy-module ids.
 * obtainCopyModuleString resolves those ids against the static COPY_CONTENT_LIST of
 * CopyOfMedicalRecordsStepTwoFragment.
 */
package com.britelin.zhujiang.mvp.ui.handler;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.mvp.bean.CopyContent;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;
import com.britelin.zhujiang.mvp.ui.activity.copy_of_medical_records.CopyOfMedicalRecordsStepTwoFragment;
import com.britelin.zhujiang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ADViewHandler {
    /**
     * Used to create every view and for each dp/sp to px conversion.
     */
    private Context context;
    /**
     * Receives all rows; nothing in this class removes them.
     */
    private LinearLayout ll_content;

    public ADViewHandler(Context context, LinearLayout ll_content) {
        this.context = context;
        this.ll_content = ll_content;
    }

    /**
     * Rows are appended without clearing ll_content, so a second call adds a second full set. A
     * type or obtainType other than "1" or "2", including null, omits that row. An unknown or null
     * pay channel falls into the catch-all label. deliverBySelfAddress is shown only when
     * obtainType is "1".
     */
    public void addLayoutToContentLayout(CopyOfMedicalRecordsRecordBean bean, String deliverBySelfAddress) {
        ll_content.setVisibility(View.VISIBLE);
        ll_content.addView(obtainA("诊断结果", bean.getDiagnosis(), 0xff131a2a, 0xff3f4551));
        String type = bean.getType();
        if ("1".equals(type)) {
            ll_content.addView(obtainA("病历类型", "门诊病历", 0xff131a2a, 0xff3f4551));
        } else if ("2".equals(type)) {
            ll_content.addView(obtainA("病历类型", "住院病历", 0xff131a2a, 0xff3f4551));
        }
        ll_content.addView(obtainA("申请时间", bean.getCreateTime(), 0xff131a2a, 0xff3f4551));
        ll_content.addView(obtainA("复印份数", bean.getCopiesNumber(), 0xff131a2a, 0xff3f4551));
        ll_content.addView(obtainA("复印用途", bean.getPurpose(), 0xff131a2a, 0xff3f4551));
        ll_content.addView(obtainA("复印内容", obtainCopyModuleString(bean.getCopyModule()), 0xff131a2a, 0xff3f4551));
        String obtainType = bean.getObtainType();
        if ("1".equals(obtainType)) {
            ll_content.addView(obtainA("领取详情", "自取", 0xff131a2a, 0xff3f4551));
            // The pickup address uses obtainB with a lighter title colour so it reads as a
            // sub-line under the pickup row.
            ll_content.addView(obtainB("自取地址：", deliverBySelfAddress, 0xff949fb4, 0xff3f4551));
            ll_content.addView(obtainA("复印进度", "暂无进度/复印完成", 0xff131a2a, 0xff949fb4));
        } else if ("2".equals(obtainType)) {
            ll_content.addView(obtainA("领取详情", "快递", 0xff131a2a, 0xff3f4551));
        }
        // Empty content makes this a heading with no value, serving as the section title for the
        // fee rows below it.
        ll_content.addView(obtainA("费用详情", "", 0xff131a2a, 0xff3f4551));
        ll_content.addView(obtainB("复印费用", "¥" + StringUtil.toDouble(bean.getCopyAmount()), 0xff3f4551, 0xff3f4551));
        ll_content.addView(obtainB("快递费用", "¥" + StringUtil.toDouble(bean.getExpressAmount()), 0xff3f4551, 0xff3f4551));
        String payChannel = bean.getPayChannel();
        if ("ALI_APP".equals(payChannel)) {
            ll_content.addView(obtainB("支付渠道", "支付宝", 0xff3f4551, 0xff3f4551));
        } else if ("WX_APP".equals(payChannel)) {
            ll_content.addView(obtainB("支付渠道", "微信", 0xff3f4551, 0xff3f4551));
        } else {
            ll_content.addView(obtainB("支付渠道", "其他支付方式", 0xff3f4551, 0xff3f4551));
        }
        // The empty title leaves only the right-aligned total, drawn in red, as the last row.
        ll_content.addView(obtainB("", "合计：¥" + StringUtil.trimHeadTail(bean.getTotalAmount()).trim(), 0xff3f4551, 0xfff72d23));
    }

    /**
     * Builds a row with the title on the left and the content on the right. The content TextView
     * is MATCH_PARENT inside a horizontal LinearLayout, so it takes the width left over by the
     * WRAP_CONTENT title, and Gravity.END pushes its text to the right edge. colorA colours the
     * title and colorB the content.
     */
    private LinearLayout obtainA(String title, String content, int colorA, int colorB) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int paddingTopBottom = AutoSizeUtils.dp2px(context, 13.5f);
        ll.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams lpTvTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvTitle.leftMargin = AutoSizeUtils.dp2px(context, 16);
        lpTvTitle.topMargin = AutoSizeUtils.dp2px(context, 1);
        tvTitle.setLayoutParams(lpTvTitle);
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setTextColor(colorA);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // AutoSizeUtils already returns pixels, so the unit must be COMPLEX_UNIT_PX; passing the
        // value as sp would scale it twice.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14f));
        tvTitle.setText(title);
        TextView tvContent = new TextView(context);
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpContent.rightMargin = AutoSizeUtils.dp2px(context, 16);
        tvContent.setLayoutParams(lpContent);
        tvContent.setGravity(Gravity.END);
        int paddingLeft = AutoSizeUtils.dp2px(context, 22f);
        // The 22dp left padding keeps a gap between long content text and the title.
        tvContent.setPadding(paddingLeft, 0, 0, 0);
        tvContent.setIncludeFontPadding(false);
        tvContent.setTypeface(Typeface.DEFAULT);
        tvContent.setTextColor(colorB);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 14f));
        tvContent.setText(content);
        ll.addView(tvTitle);
        ll.addView(tvContent);
        return ll;
    }

    /**
     * Has the same structure as obtainA, but with 8.5dp vertical padding, a regular-weight title
     * and 13sp text, for sub-rows and fee lines.
     */
    private LinearLayout obtainB(String title, String content, int colorA, int colorB) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int paddingTopBottom = AutoSizeUtils.dp2px(context, 8.5f);
        ll.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams lpTvTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvTitle.leftMargin = AutoSizeUtils.dp2px(context, 16);
        lpTvTitle.topMargin = AutoSizeUtils.dp2px(context, 1);
        tvTitle.setLayoutParams(lpTvTitle);
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setTextColor(colorA);
        tvTitle.setTypeface(Typeface.DEFAULT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13f));
        tvTitle.setText(title);
        TextView tvContent = new TextView(context);
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpContent.rightMargin = AutoSizeUtils.dp2px(context, 16);
        tvContent.setLayoutParams(lpContent);
        tvContent.setGravity(Gravity.END);
        int paddingLeft = AutoSizeUtils.dp2px(context, 22f);
        tvContent.setPadding(paddingLeft, 0, 0, 0);
        tvContent.setIncludeFontPadding(false);
        tvContent.setTypeface(Typeface.DEFAULT);
        tvContent.setTextColor(colorB);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(context, 13f));
        tvContent.setText(content);
        ll.addView(tvTitle);
        ll.addView(tvContent);
        return ll;
    }

    /**
     * Returns null for null or empty input, and also for a string made only of commas:
     * String.split drops trailing empty strings, so "," gives length 0. A lone "0" yields every
     * entry of COPY_CONTENT_LIST except the first, taken from the list's toString with the
     * brackets stripped. Otherwise each id is matched by a linear search and its name appended.
     * For example, "2,5" gives the two matching names joined by a comma, and unknown ids are
     * skipped.
     */
    private String obtainCopyModuleString(String copyModule) {
        if (TextUtils.isEmpty(copyModule))
            return null;
        String[] split = copyModule.split(",");
        int length = split.length;
        if (length > 0) {
            if (length == 1) {
                if ("0".equals(split[0])) {
                    // The list is copied so that remove(0) leaves the shared static list
                    // untouched.
                    List<CopyContent> list = new ArrayList<>(CopyOfMedicalRecordsStepTwoFragment.COPY_CONTENT_LIST);
                    list.remove(0);
                    return list.toString().replace("[", "").replace("]", "");
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                for (CopyContent c : CopyOfMedicalRecordsStepTwoFragment.COPY_CONTENT_LIST) {
                    if (s.equals(c.getId())) {
                        sb.append(c.getName());
                        sb.append(",");
                        break;
                    }
                }
            }
            // Drops the trailing comma. If no id matched, sb is empty and an empty string is
            // returned.
            return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
        } else {
            return null;
        }
    }
}
