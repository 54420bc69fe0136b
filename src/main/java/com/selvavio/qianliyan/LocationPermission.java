/*
 * Asks for fine and coarse location and, once the outcome is known, moves on either to the video
 * map or to manual location entry.
 */
package com.selvavio.qianliyan;

import android.Manifest;

import com.selvavio.base.BasePermission;
import com.selvavio.base.BaseService;
import com.selvavio.service.LocationService;

// 定位权限检查：同意后进入视频地图，拒绝则进入手动设置位置
public class LocationPermission extends BasePermission {

	public LocationPermission() {
		// The message rows follow the order of the permissions: the first row is about fine
		// location and the second about coarse location.
		super(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,				// 精确定位
						Manifest.permission.ACCESS_COARSE_LOCATION},				// 大致定位
				"获取您的位置需要定位权限的支持，不开启可手动设置位置",
				new String[][] {{"精确定位权限不可用", "请在-应用设置-权限-中，允许应用使用定位权限来获取您的位置"},
						{"大致定位权限不可用", "请在-应用设置-权限-中，允许应用使用定位权限来获取您的大致位置"}});
	}

	@Override
	protected void onGranted(boolean requested) {
		// 登录时启动的定位服务当时还没有权限，重新启动让它开始监听
		if (requested) BaseService.start(this, LocationService.class);
		// Both outcomes forward to the next screen without extras.
		forward(UiVideos.class, null);
	}

	@Override
	protected void onRefused() {
		forward(UiLocation.class, null);
	}
}
