/*
 * Adapts the location-manager interface onto an iw instance built from the Context. Every call is
 * forwarded unchanged, except setLocationListener, which rejects a null listener before
 * delegating.
 */
package com.amap.api.wrapper;

import android.content.Context;

import com.amap.api.col.l2.iw;
import com.autonavi.amap.mapcore2d.Inner_3dMap_location;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationManagerBase;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationOption;

/**
 * 统一的定位服务类。
 *
 */
public class Inner_2dMap_locationManagerWrapper implements Inner_3dMap_locationManagerBase {

	/**
	 * Created in the constructor, so every method, destroy included, acts on that same instance.
	 */
	iw mapLocationManager;
	
	public Inner_2dMap_locationManagerWrapper(Context context) {
		mapLocationManager = new iw(context);
	}
	
	@Override
	public void destroy() {
		mapLocationManager.destroy();
	}

	@Override
	public Inner_3dMap_location getLastKnownLocation() {
		return mapLocationManager.getLastKnownLocation();
	}

	@Override
	public void setLocationListener(
			Inner_3dMap_locationListener locationListener) throws IllegalArgumentException
	{
		// Fails fast here, so a null listener never reaches iw.
		if (locationListener == null) {
			throw new IllegalArgumentException("listener参数不能为null");
		}
		mapLocationManager.setLocationListener(locationListener);
	}

	@Override
	public void setLocationOption(Inner_3dMap_locationOption locationOption) {
		mapLocationManager.setLocationOption(locationOption);
	}

	@Override
	public void startLocation() {
		mapLocationManager.startLocation();
	}

	@Override
	public void stopLocation() {
		mapLocationManager.stopLocation();
	}

	@Override
	public void unRegisterLocationListener(
			Inner_3dMap_locationListener locationListener) {
		// Unlike setLocationListener, this passes a null listener through to iw unchecked.
		mapLocationManager.unRegisterLocationListener(locationListener);
	}

}
