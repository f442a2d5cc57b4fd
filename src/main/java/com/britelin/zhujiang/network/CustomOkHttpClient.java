/*
 * Builds the OkHttpClient that Retrofit uses, with 20-second timeouts, body-level logging and a
 * header interceptor. That interceptor stamps every request with app identity headers, the stored
 * token, a millisecond timestamp and an MD5 sign. The sign comes from the request's JSON body: its
 * top-level string values are sorted and joined, then the sign key and the timestamp are appended
 * before hashing. Logging is added before the header interceptor, so the logged requests lack the
 * headers added afterwards.
 */
package com.britelin.zhujiang.network;

import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.encryption.MD5Utils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomOkHttpClient {

    /**
     * Given in seconds and applied alike to the connect, write and read timeouts.
     */
    private static final long TIME_OUT = 20;

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Sends every log line to MyLog under one tag, and the BODY level includes headers and full
     * request and response bodies.
     */
    private static HttpLoggingInterceptor obtainHttpLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            MyLog.e("请求的url", message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    public static OkHttpClient obtainOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(obtainHttpLoggingInterceptor())

                //通用参数拦截器
                .addInterceptor(chain -> {
                    // The token is read on each request, so a cleared or changed token applies
                    // from the next call, and null is sent as an empty value.
                    String token = SPUtil.getToken();
                    // The same value goes into both the timestamp header and the sign, so the two
                    // always match.
                    long timeStamp = System.currentTimeMillis();
                    // header() replaces any existing value with the same name instead of adding a
                    // second one.
                    Request request = chain.request().newBuilder()
                            .header("X_APP_TYPE", "Android") //手机端标识
                            .header("X-APP-VERSION", "12") //版本号
                            .header("X-APP-PACKAGE-NAME", "com.britelin.zhujiang")//包名
                            .header("X-APP-NAME", "ZhuJiangHospital")//应用名称
                            .header("X-AUTH-TOKEN", token == null ? "" : token)
                            .header("xxl_sso_sessionid", token == null ? "" : token)
                            .header("timestamp", timeStamp + "")
                            .header("sign", getSign(timeStamp, chain))
                            .build();
                    return chain.proceed(request);
                })
                .build();
    }

    /**
     * Samples at most the first 64 bytes and checks up to 16 code points, and any control
     * character that is not whitespace marks the body as binary.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // For example, a 10-byte body copies 10 bytes, but a 200-byte body copies only 64.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            // copyTo does not consume the source, so getSign can still read the whole buffer
            // afterwards.
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Any failure to read or parse the body is only logged, and the sign then falls back to the
     * key plus the timestamp.
     */
    private static String getSign(long timeStamp, Interceptor.Chain chain) {
        String requestParams = null;
        //参数
        RequestBody requestBody = chain.request().body();//依然需要将requestbody拿出来单独验证是否为空
        if (requestBody != null) {
            try {
                Buffer buffer = new Buffer();
                // The body is written into a local buffer only to read its text, and the request
                // itself proceeds with its own body.
                requestBody.writeTo(buffer);

                Charset charset = Charset.forName("UTF-8");

                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // The charset from the content type is used when present, and UTF-8 otherwise.
                    charset = contentType.charset(charset);
                }

                // Binary bodies leave requestParams null, so they add nothing to the sign.
                if (isPlaintext(buffer)) {
                    requestParams = buffer.readString(charset);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //对参数进行字典排序并且拼接字符串
        StringBuilder sb = new StringBuilder();               // 拼接的时候为了速度和性能，采用StringBuilder会更好。
        List<String> compareList = new ArrayList<>();        // 用于排序的列表
        if (requestParams != null) {
            try {
                // A body that is not a JSON object, such as form-encoded text, throws here and is
                // signed as if it were empty.
                JSONObject jsonObject = new JSONObject(requestParams);
                Iterator<String> keys = jsonObject.keys(); //遍历键
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    // Nested objects and arrays are skipped, and the String check below also drops
                    // numbers, booleans and null.
                    if (value instanceof JSONObject || value instanceof JSONArray) {
                        continue;
                    }
                    if (value instanceof String) {
                        String item = (String)value;
                        // Only values are collected and keys take no part, so renaming a key
                        // leaves the sign unchanged.
                        compareList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //字典排序
        if (!compareList.isEmpty()) {
            // Sorting uses natural String order, so uppercase letters come before lowercase. For
            // example, {"b":"x","a":"m","n":5} gives "mx" followed by the key and the timestamp.
            Collections.sort(compareList);
            for (String value : compareList) {
                sb.append(value);
            }
        }
        // The key and the timestamp are always appended, so even a request with no body gets a
        // sign.
        sb.append(SIGN_KEY);
        sb.append(timeStamp);
        return MD5Utils.toSmall32(sb.toString());
    }
}
