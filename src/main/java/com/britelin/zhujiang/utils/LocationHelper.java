/*
 * Wraps an AMap location client set up for a single high-accuracy fix with address details,
 * without the location cache. Results go to the listener given at construction. Construction only
 * configures the client: startLocation begins a fix, stopLocation halts it and onDestroy releases
 * it, and each first checks that a client exists.
 */
package com.britelin.zhujiang.utils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.britelin.zhujiang.app.App;

public class LocationHelper {
    private AMapLocationListener aMapLocationListener;
    private AMapLocationClient   mLocationClient;

    /**
     * The client is built and configured at once, but no fix is requested until startLocation is
     * called.
     */
    public LocationHelper(AMapLocationListener aMapLocationListener) {
        this.aMapLocationListener = aMapLocationListener;
        initAMapLocation();
    }

    /**
     * 初始化定位，获取并修改LocationMode
     */
    private void initAMapLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(App.getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption;
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //获取一次定位结果：
        mLocationOption.setOnceLocationLatest(true);

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);

        //设置网络请求超时时间 单位毫秒
        mLocationOption.setHttpTimeOut(8000);

        // 关闭定位缓存机制
        mLocationOption.setLocationCacheEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Halts a running fix but keeps the client, so startLocation can be called again later.
     */
    public void stopLocation(){
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }
}
