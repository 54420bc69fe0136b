/*
 * Asks for storage access before playback, then routes to one of three screens by the caller's
 * fromUi value, passing the caller's bundle on unchanged.
 */
package com.selvavio.qianliyan;

import android.Manifest;

import com.selvavio.base.BasePermission;

// 播放权限检查
public class PlayPermission extends BasePermission {

	public PlayPermission() {
		super(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},			// 存储（下载的视频存放处）
				"播放视频需要存储权限的支持",
				new String[][] {{"存储权限不可用", "请在-应用设置-权限-中，允许应用使用存储权限来保存下载的视频"}});
	}

	/**
	 * 按 fromUi 跳转播放页面："0" 漂流瓶，"100" 贴视，其他为视频
	 */
	@Override
	protected void onGranted(boolean requested) {
		// Missing extras or a missing key give null, which matches neither code and so opens
		// UiPlay.
		String fromUi = bundleDatas == null ? null : bundleDatas.getString("fromUi");
		if ("0".equals(fromUi)) {
			forward(UiShake.class, bundleDatas);
		} else if ("100".equals(fromUi)) {
			forward(UiUser.class, bundleDatas);
		} else {
			forward(UiPlay.class, bundleDatas);
		}
	}
}
