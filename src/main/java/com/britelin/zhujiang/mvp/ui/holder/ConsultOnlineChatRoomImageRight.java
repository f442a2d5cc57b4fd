/*
 * Fills one right-side image row of the consult chat list. It works like the left-side holder, but
 * it takes the head picture from the message's card through JiuZhenCardUtil and shows send
 * progress as a percentage. create inflates the row, and the constructor caches the views and the
 * picture's layout params. bind chooses a picture source, sizes it through setImageSize, loads it
 * and shows the send status. onClick passes the position that bind stored in the row tag to the
 * OnItemClickListener. The static obtainImageUrl picks one path or URL for a message without
 * touching any view.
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
import com.britelin.zhujiang.mvp.bean.ConsultOnlineMessage;
import com.britelin.zhujiang.network.GlideUtil;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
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
 * 聊天室右侧图片消息
 */
public class ConsultOnlineChatRoomImageRight extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = ConsultOnlineChatRoomImageRight.class.getSimpleName();

    private Context context;
    private TextView tv_time;
    private ImageView iv_head_pic;
    private ImageView iv_content;
    private ProgressBar pb_loading;
    private TextView tv_loading;
    private ImageView iv_error;

    /**
     * Cached from iv_content in the constructor and reused on every bind; the cast requires a
     * ConstraintLayout parent.
     */
    private ConstraintLayout.LayoutParams lpIvContent;

    /**
     * Computed once per process from the screen width. For example, 720 px gives a maximum width
     * of 240 and a minimum of 180.
     */
    private static int imageMaxWidth = ScreenUtil.getScreenWidth(App.getContext()) / 3;
    private static int imageMinWidth = ScreenUtil.getScreenWidth(App.getContext()) / 4;

    private ConsultOnlineChatRoomImageRight(View itemView) {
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

    public static ConsultOnlineChatRoomImageRight create(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ConsultOnlineChatRoomImageRight(inflater.inflate(R.layout.item_consult_online_chat_room_image_right, parent, false));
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
     * Only one listener per holder; while it is null, clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * lastConsultOnlineMessage is the message before this one, or null for the first row. All
     * indicator views are reset here because holders are recycled.
     */
    public void bind(ConsultOnlineMessage consultOnlineMessage, ConsultOnlineMessage lastConsultOnlineMessage, int adapterPosition) {
        // Keeping the position on the row lets one listener instance report whichever position was
        // bound last.
        itemView.setTag(R.id.position, adapterPosition);
        V2TIMMessage v2TIMMessage = consultOnlineMessage.getV2TIMMessage();
        if (lastConsultOnlineMessage == null) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(WechatTimeUtil.format(v2TIMMessage.getTimestamp() * 1000));
        } else {
            V2TIMMessage lastV2TIMMessage = lastConsultOnlineMessage.getV2TIMMessage();
            // Both timestamps are SDK seconds and are scaled to milliseconds so they compare on
            // the same scale.
            long thisMessageTime = v2TIMMessage.getTimestamp() * 1000;
            long lastMessageTime = lastV2TIMMessage.getTimestamp() * 1000;
            // A new header appears only when isIn5Minutes returns false; otherwise the header
            // stays hidden and the row groups under the earlier time.
            if (!WechatTimeUtil.isIn5Minutes(thisMessageTime, lastMessageTime)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(WechatTimeUtil.format(thisMessageTime));
            } else {
                tv_time.setVisibility(View.GONE);
            }
        }
        // The head picture comes from the message's card, not from a doctor bean as on the left
        // side.
        JiuZhenCardUtil.loadHeadPic(iv_head_pic, consultOnlineMessage.getJiuZhenCard());
        String localImagePath = v2TIMMessage.getImageElem().getPath();
        V2TIMImageElem.V2TIMImage originalImage = null;
        V2TIMImageElem.V2TIMImage thumbImage = null;
        V2TIMImageElem.V2TIMImage largeImage = null;
        // Each non-null variant is kept by type; a later duplicate of a type replaces the earlier
        // one.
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
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",本地路径:" + localImagePath);
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",原图url:" + (originalImage == null ? "" : originalImage.getUrl()));
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",缩略图url:" + (thumbImage == null ? "" : thumbImage.getUrl()));
        MyLog.e(TAG, "adapterPosition:" + adapterPosition + ",大图url:" + (largeImage == null ? "" : largeImage.getUrl()));

        // Prefers an existing local file, then the thumbnail, large and original URLs. An empty
        // path or URL skips to the next choice.
        if (!TextUtils.isEmpty(localImagePath) && isFileExist(localImagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode: nothing is allocated, and a failed decode leaves -1 sizes that
            // setImageSize turns into the minimum square.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localImagePath, options);
            int width = options.outWidth; // 图片的宽
            int height = options.outHeight; // 图片的高
            setImageSize(width, height);
            GlideUtil.loadImage(context, localImagePath, iv_content);
        } else if (thumbImage != null && !TextUtils.isEmpty(thumbImage.getUrl())) {
            // The SDK's reported size fixes the box before loading, and GlideUtil receives the
            // fixed color for the time before the picture arrives.
            setImageSize(thumbImage.getWidth(), thumbImage.getHeight());
            GlideUtil.loadImageWithDefaultColor(context, thumbImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else if (largeImage != null && !TextUtils.isEmpty(largeImage.getUrl())) {
            setImageSize(largeImage.getWidth(), largeImage.getHeight());
            GlideUtil.loadImageWithDefaultColor(context, largeImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else if (originalImage != null && !TextUtils.isEmpty(originalImage.getUrl())) {
            setImageSize(originalImage.getWidth(), originalImage.getHeight());
            GlideUtil.loadImageWithDefaultColor(context, originalImage.getUrl(), iv_content, 0xFFDEDEDE);
        } else {
            // No source at all: show a minimum-width square of that color.
            setImageSize(imageMinWidth, imageMinWidth);
            iv_content.setImageDrawable(new ColorDrawable(0xFFDEDEDE));
        }
        setProgressBarColor(context.getResources().getColor(R.color.color_main));
        int status = v2TIMMessage.getStatus();
        // Reset first so a reused row does not keep another message's spinner, text or error.
        pb_loading.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        iv_error.setVisibility(View.GONE);
        if (status == TIMMessageStatus.Sending.getStatus()) { // 消息发送中
            pb_loading.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
            // During sending, tv_loading shows getProgress() followed by a percent sign, for
            // example 42%.
            tv_loading.setText(consultOnlineMessage.getProgress() + "%");
        } else if (status == TIMMessageStatus.SendSucc.getStatus()) { // 消息发送成功
        } else if (status == TIMMessageStatus.SendFail.getStatus()) {
            iv_error.setVisibility(View.VISIBLE);
        }
        iv_content.setOnClickListener(this);
    }

    /**
     * Clamps only the width to the min..max range and derives the height from the ratio with
     * truncating integer division. With a maximum of 240, 960x1280 becomes 240x320; with a minimum
     * of 180, 90x60 becomes 180x120. A zero or negative side gives a minimum-width square.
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

    /**
     * Updates the cached params and sets them again so the view is measured with the new size.
     */
    private void setLayoutParams(int width, int height) {
        lpIvContent.width = width;
        lpIvContent.height = height;
        iv_content.setLayoutParams(lpIvContent);
    }

    /**
     * The tint setters exist only from API 21, so older devices keep the default color.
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
        // bind has already stored the tag, because the click listener is registered only at the
        // end of bind.
        int adapterPosition = (int) itemView.getTag(R.id.position);
        switch (view.getId()) {
            case R.id.iv_content:
                onItemClickListener.onImageClick(adapterPosition);
                break;
        }
    }

    /**
     * Needs a message whose getImageElem() is non-null. Returns the local path when it names an
     * existing file. Otherwise it returns the first non-empty URL among original, large and
     * thumbnail, which is the reverse of bind's remote order. Returns null when nothing qualifies.
     */
    public static String obtainImageUrl(V2TIMMessage v2TIMMessage) {
        String localImagePath = v2TIMMessage.getImageElem().getPath();
        V2TIMImageElem.V2TIMImage originalImage = null;
        V2TIMImageElem.V2TIMImage thumbImage = null;
        V2TIMImageElem.V2TIMImage largeImage = null;
        List<V2TIMImageElem.V2TIMImage> imageList = v2TIMMessage.getImageElem().getImageList();
        // The variants are sorted by type as in bind: null entries are skipped, and the last entry
        // of each type wins.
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
        if (!TextUtils.isEmpty(localImagePath) && isFileExist(localImagePath)) {
            return localImagePath;
        } else if (originalImage != null && !TextUtils.isEmpty(originalImage.getUrl())) {
            return originalImage.getUrl();
        } else if (largeImage != null && !TextUtils.isEmpty(largeImage.getUrl())) {
            return largeImage.getUrl();
        } else if (thumbImage != null && !TextUtils.isEmpty(thumbImage.getUrl())) {
            return thumbImage.getUrl();
        }
        return null;
    }

    /**
     * A path to a directory or to a missing file returns false.
     */
    private static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

}
