/*
 * Fills one left-side image row of the consult chat list from a ConsultOnlineMessage. create
 * inflates the row, and the private constructor caches its views and the picture's layout params.
 * The adapter then calls bind for each position, passing the previous message so close messages
 * can share one time header. bind chooses a picture source, sizes the picture through
 * setImageSize, loads it with GlideUtil and shows the send status. bind stores the position in the
 * row's tag, and onClick reads it back to report image taps to the listener given to
 * setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.app.App;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.time.WechatTimeUtil;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.util.List;

/**
 * 聊天室左侧图片消息
 */
public class ConsultOnlineChatRoomImageLeft extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = ConsultOnlineChatRoomImageLeft.class.getSimpleName();

    private Context context;
    private TextView tv_time;
    private ImageView iv_head_pic;
    private ImageView iv_content;
    private ProgressBar pb_loading;
    private TextView tv_loading;
    private ImageView iv_error;

    /**
     * Read once in the constructor, then changed in place by setLayoutParams on every bind; the
     * cast holds only while iv_content sits directly inside a ConstraintLayout.
     */
    private ConstraintLayout.LayoutParams lpIvContent;

    /**
     * Width bounds for the picture, computed once when the class loads: a 1080 px wide screen
     * gives a maximum of 360 and a minimum of 270. Height has no bound of its own.
     */
    private static int imageMaxWidth = ScreenUtil.getScreenWidth(App.getContext()) / 3;
    private static int imageMinWidth = ScreenUtil.getScreenWidth(App.getContext()) / 4;

    private ConsultOnlineChatRoomImageLeft(View itemView) {
        super(itemView);
        context = itemView.getContext();
        tv_time = itemView.findViewById(R.id.tv_time);
        iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
        iv_content = itemView.findViewById(R.id.iv_content);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        tv_loading = itemView.findViewById(R.id.tv_loading);
        iv_error = itemView.findViewById(R.id.iv_error);

        lpIvContent = (ConstraintLayout.LayoutParams) iv_content.getLayoutParams();
    }

    public static ConsultOnlineChatRoomImageLeft create(LayoutInflater inflater, ViewGroup parent) {
        return new ConsultOnlineChatRoomImageLeft(inflater.inflate(R.layout.item_consult_online_chat_room_image_left, parent, false));
    }

    public interface OnItemClickListener {

        /**
         * 图片消息中，图片被点击
         *
         * @param adapterPosition
         */
        void onImageClick(int adapterPosition);

    }

    /**
     * Only one listener per holder; while it is null, taps on the picture are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Runs again each time the holder is reused, so every view it touches is set or reset here.
     * lastConsultOnlineMessage is the preceding message, or null, in which case the time header
     * always shows.
     */
    public void bind(ConsultOnlineMessage consultOnlineMessage, ConsultOnlineMessage lastConsultOnlineMessage, int adapterPosition) {
        itemView.setTag(R.id.position, adapterPosition);
        V2TIMMessage v2TIMMessage = consultOnlineMessage.getV2TIMMessage();
        if (lastConsultOnlineMessage == null) {
            tv_time.setVisibility(View.VISIBLE);
            // The SDK timestamp is in seconds; multiplying by 1000 gives milliseconds before
            // formatting.
            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000));
        } else {
            V2TIMMessage lastV2TIMMessage = lastConsultOnlineMessage.getV2TIMMessage();
            long thisMessageTime = v2TIMMessage.getTimestamp() * 1000;
            long lastMessageTime = lastV2TIMMessage.getTimestamp() * 1000;
            // The header shows only when isIn5Minutes returns false for this and the previous
            // message.
            if (!WechatTimeUtil.isIn5Minutes(thisMessageTime, lastMessageTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(thisMessageTime));
            } else {
                tv_time.setVisibility(View.GONE);
            }
        }
        ConsultOnlineDoctorBean consultOnlineDoctorBean = consultOnlineMessage.getDoctorBean();
        // With no doctor bean, a null URL is passed and GlideUtil falls back to the given mipmap.
        GlideUtil.loadImageWithDefaultResource(context, consultOnlineDoctorBean == null ? null : consultOnlineDoctorBean.getImgUrl(), iv_head_pic, R.mipmap.yisheng_moren);
        String localImagePath = v2TIMMessage.getImageElem().getPath();
        V2TIMImageElem.V2TIMImage originalImage = null;
        V2TIMImageElem.V2TIMImage thumbImage = null;
        V2TIMImageElem.V2TIMImage largeImage = null;
        // Sorts the SDK's variants by type; null entries are skipped, and if a type appears twice
        // the later entry wins.
        List<V2TIMImageElem.V2TIMImage> imageList = v2TIMMessage.getImageElem().getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            for (int index = 0, size = imageList.size(); index < size; index++) {
                V2TIMImageElem.V2TIMImage v2TIMImage = imageList.get(index);
                if (v2TIMImage == null) {
                    continue;
                }
                int type = v2TIMImage.getType();
                if (type == TIMImageType.Original.value()) { // 原图
                    originalImage = v2TIMImage;
                }
                if (type == TIMImageType.Thumb.value()) { // 缩略图
                    thumbImage = v2TIMImage;
                }
                if (type == TIMImageType.Large.value()) { // 大图
                    largeImage = v2TIMImage;
                }
            }
        }
        // Logs every candidate source on each bind; a missing variant logs as an empty string.
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",本地路径:" + localImagePath);
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",原图url:" + (originalImage == null ? "" : originalImage.getUrl()));
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",缩略图url:" + (thumbImage == null ? "" : thumbImage.getUrl()));
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",大图url:" + (largeImage == null ? "" : largeImage.getUrl()));
        // Display order is the local file, then the thumbnail, large and original URLs; the first
        // usable one sets both the box size and the loaded image.
        if (!TextUtils.isEmpty(localImagePath) && isFileExist(localImagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no bitmap is allocated. If the file cannot be decoded,
            // outWidth and outHeight are -1 and setImageSize falls back to the minimum square.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localImagePath, options);
            int width = options.outWidth; // 图片的宽
            int height = options.outHeight; // 图片的高
            setImageSize(width, height);
            GlideUtil.loadImage(context, localImagePath, iv_content);
        } else if (thumbImage != null && !TextUtils.isEmpty(thumbImage.getUrl())) {
            setImageSize(thumbImage.getWidth(), thumbImage.getHeight());
            // Remote variants are sized from the width and height the SDK reports, so the row has
            // its final size before the download finishes.
            GlideUtil.loadImageWithDefaultColor(context, thumbImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else if (largeImage != null && !TextUtils.isEmpty(largeImage.getUrl())) {
            setImageSize(largeImage.getWidth(), largeImage.getHeight());
            GlideUtil.loadImageWithDefaultColor(context, largeImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else if (originalImage != null && !TextUtils.isEmpty(originalImage.getUrl())) {
            setImageSize(originalImage.getWidth(), originalImage.getHeight());
            GlideUtil.loadImageWithDefaultColor(context, originalImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else {
            setImageSize(imageMinWidth, imageMinWidth);
            iv_content.setImageDrawable(new ColorDrawable(0xFFDEDEDE));
        }
        setProgressBarColor(context.getResources().getColor(R.color.color_main));
        int status = v2TIMMessage.getStatus();
        // Both indicators are hidden first so a recycled row drops the state of its earlier
        // message. Sending shows the spinner, SendFail the error icon, and any other status shows
        // neither.
        pb_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);
        if (status == TIMMessageStatus.Sending.getStatus()) { // 消息发送中
            pb_loading.setVisibility(View.VISIBLE);
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) { // 消息发送成功
        } else if (status == TIMMessageStatus.SendFail.getStatus()) { // 消息发送失败
            iv_error.setVisibility(View.VISIBLE);
        }
        iv_content.setOnClickListener(this);
    }

    /**
     * Keeps the aspect ratio while forcing the width into the min..max range, using integer
     * division. With bounds 360 and 270: 1200x900 becomes 360x270, 100x200 becomes 270x540, and
     * 300x400 stays. A non-positive side gives a minimum-width square.
     */
    private void setImageSize(int width, int height) {
        if (height <= 0 || width <= 0) {
            setLayoutParams(imageMinWidth, imageMinWidth);
            return;
        }
        if (width > imageMaxWidth) { // 图片的宽 > 图片显示的最大宽
            int finalWidth = imageMaxWidth;
            int finalHeight = imageMaxWidth * height / width;
            setLayoutParams(finalWidth, finalHeight);
        } else if (width < imageMinWidth) { // 图片的宽 < 图片显示的最小宽
            int finalWidth = imageMinWidth;
            int finalHeight = imageMinWidth * height / width;
            setLayoutParams(finalWidth, finalHeight);
        } else {
            setLayoutParams(width, height);
        }
    }

    private void setLayoutParams(int width, int height) {
        lpIvContent.width = width;
        lpIvContent.height = height;
        iv_content.setLayoutParams(lpIvContent);
    }

    /**
     * Below API 21 the bar keeps its theme color, because the indeterminate tint setters need
     * Lollipop.
     */
    private void setProgressBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP); // 用 color 着色，改变原来的颜色
        }
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null) {
            return;
        }
        // The tag is always present here, since bind stores it before it registers this listener.
        int adapterPosition = (int) itemView.getTag(R.id.position);
        switch (view.getId()) {
            case R.id.iv_content:
                onItemClickListener.onImageClick(adapterPosition);
                break;
        }
    }

    /**
     * True only for an existing regular file; a directory path returns false.
     */
    private static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

}
