/*
 * Shows the selected media files full-screen in a ViewPager, with a horizontal thumbnail strip
 * below, and lets the user drop photos before returning what remains to the launching activity.
 * launch passes the list under the "data" extra and starts this screen for a result. onCreate
 * reads the list back, builds one PhotoView per entry, and wires the pager and the strip so each
 * follows the other's selection. list and viewList stay index-aligned: page i shows list entry i,
 * and every removal hits both lists at the same index. Every exit path sets RESULT_OK with a
 * "type" of "back" or "finish" plus the current list.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.photo_preview.widget.PhotoView;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ViewPager view_pager;
    private RecyclerView rlv_content;
    private ImageView iv_select;
    private TextView tv_select;
    private TextView tv_send;

    /**
     * Backs both the pager and the thumbnail strip; PreviewPhotoAdapter keeps this same object, so
     * removals made here reach the strip after notifyDataSetChanged.
     */
    private ArrayList<MediaBean> list;
    /**
     * The pager's pages, one PhotoView per entry of list, in the same order.
     */
    private List<View> viewList;
    private SimpleViewAdapter simpleViewAdapter;
    private PreviewPhotoAdapter previewPhotoAdapter;

    /**
     * Used only as the denominator of the done-button label; nothing here limits how many items
     * arrive.
     */
    private static final int MAX_SELECT_NUM = 9;

    /**
     * The caller reads the result in onActivityResult with the same requestCode; the "data" key
     * must match the one parseIntent reads.
     */
    public static void launch(Activity activity, ArrayList<MediaBean> list, int requestCode) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", list);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // Removes the window background drawable, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        //init views
        findViewByIds();
        tv_toolbar_title.setText("预览");

        //init data
        list = new ArrayList<>();
        viewList = new ArrayList<>();
        // Must run before the loop below, because list starts empty and is filled only here.
        parseIntent();
        for (MediaBean bean : list) {
            PhotoView photoView = new PhotoView(this);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Each entry's path is loaded as a file Uri, so getPath must return a local file path.
            photoView.setImageURI(Uri.fromFile(new File(bean.getPath())));
            viewList.add(photoView);
        }
        // Example: three incoming photos give a label showing 3 over 9.
        initSelectNum(list.size());

        simpleViewAdapter = new SimpleViewAdapter(viewList);
        view_pager.setAdapter(simpleViewAdapter);
        // Registered before previewPhotoAdapter is assigned; it only fires on later page changes,
        // after onCreate has set the adapter.
        view_pager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                previewPhotoAdapter.setSelection(position);
            }
        });

        rlv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previewPhotoAdapter = new PreviewPhotoAdapter(this, list);
        // A thumbnail tap highlights that thumbnail and jumps the pager without animation; when
        // the page actually changes, the pager's listener sets the same selection again.
        previewPhotoAdapter.setOnItemClickListener(position -> {
            previewPhotoAdapter.setSelection(position);
            view_pager.setCurrentItem(position, false);
        });
        rlv_content.setAdapter(previewPhotoAdapter);

        iv_toolbar_back.setOnClickListener(this);
        iv_select.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        view_pager = findViewById(R.id.view_pager);
        rlv_content = findViewById(R.id.rlv_content);
        iv_select = findViewById(R.id.iv_select);
        tv_select = findViewById(R.id.tv_select);
        tv_send = findViewById(R.id.tv_send);
    }

    /**
     * Leaves list empty when there are no extras or no "data" list; the pager and strip then show
     * nothing.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ArrayList<MediaBean> mediaList = bundle.getParcelableArrayList("data");
            if (mediaList != null) {
                list.clear();
                list.addAll(mediaList);
            }
        }
    }

    private void initSelectNum(int num) {
        tv_send.setText("完成(" + num + "/" + MAX_SELECT_NUM + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finishWithData("back");
                break;
            // The icon and the text both deselect the photo on the current page.
            case R.id.iv_select:
            case R.id.tv_select:
                //取消选择
                list.remove(view_pager.getCurrentItem());
                viewList.remove(view_pager.getCurrentItem());
                // Removing the last remaining photo closes the screen with type "back" and an
                // empty list.
                if (list.isEmpty()) {
                    finishWithData("back");
                } else {
                    previewPhotoAdapter.notifyDataSetChanged();
                    simpleViewAdapter.notifyDataSetChanged();
                    // Example: removing one of three photos relabels the button with a count of 2.
                    initSelectNum(list.size());
                }
                break;
            case R.id.tv_send:
                finishWithData("finish");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("type", "back");
        intent.putParcelableArrayListExtra("data", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * type tells the caller whether the user confirmed ("finish") or left ("back"); either way the
     * current list goes back under "data".
     */
    private void finishWithData(String type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("data", list);
        setResult(RESULT_OK, intent);
        finish();
    }
}
