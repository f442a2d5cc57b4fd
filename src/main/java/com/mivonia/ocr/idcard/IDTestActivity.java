/*
 * Shows the fields of an ID-card OCR result. onActivityResult takes the JSON string in the
 * "OCRResult" extra of a request-code 10048 result, formats nine labelled fields from it and shows
 * them in the result view. onCreate sets the layout, attaches a click listener to the button and
 * asks for camera, storage-write and settings-write permissions when any are not granted.
 */
package com.mivonia.ocr.idcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class IDTestActivity extends AppCompatActivity {

    Context context;
    /**
     * Requested together as one array with request code 0x141.
     */
    private String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS};

    private void requestAppPermissions() {
        ActivityCompat.requestPermissions(this, permissions, 0x141);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10048 with RESULT_OK is handled; other results change nothing on
        // screen.
        if (requestCode == 10048) {
            if (resultCode == RESULT_OK) {
                TextView tv = findViewById(R.id.result);
                String ret = data.getStringExtra("OCRResult");
                try {
                    // opt returns null for an absent key, so that line shows "null". Malformed
                    // JSON throws, is only printed, and leaves the view text unchanged.
                    JSONObject json = new JSONObject(ret);
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("正面 = %s\n", json.opt("type")));
                    sb.append(String.format("姓名 = %s\n", json.opt("name")));
                    sb.append(String.format("性别 = %s\n", json.opt("sex")));
                    sb.append(String.format("民族 = %s\n", json.opt("folk")));
                    sb.append(String.format("日期 = %s\n", json.opt("birt")));
                    sb.append(String.format("号码 = %s\n", json.opt("num")));
                    sb.append(String.format("住址 = %s\n", json.opt("addr")));
                    sb.append(String.format("签发机关 = %s\n", json.opt("issue")));
                    sb.append(String.format("有效期限 = %s\n", json.opt("valid")));
                    tv.setText(sb.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_test);
        context = this;

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        // Each permission not granted triggers its own request for the whole array. For example,
        // with camera and storage both denied, the full array is requested twice.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestAppPermissions();
            }
        }

        Message message = Message.obtain();
        switch (message.what) {
            case 2:
                //data 代表返回来的数据
                Intent data = (Intent) message.obj;
                String result = data.getStringExtra("OCRResult");
                String headImgPath = data.getStringExtra("headImg");
                String fullImgPath = data.getStringExtra("fullImg");
                break;
            default:
                break;

        }
    }
}
