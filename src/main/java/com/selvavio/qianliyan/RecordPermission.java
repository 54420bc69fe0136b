/*
 * Asks for camera, microphone and storage access together, then routes to one of three recording
 * screens by the fromUi value in the caller's bundle.
 */
package com.selvavio.qianliyan;

import android.Manifest;

import com.selvavio.base.BasePermission;

// 录像权限检查
public class RecordPermission extends BasePermission {

	public RecordPermission() {
		super(new String[] {Manifest.permission.CAMERA,							// 相机
						Manifest.permission.RECORD_AUDIO,						// 录音
						Manifest.permission.WRITE_EXTERNAL_STORAGE},				// 存储
				"录制视频需要相机、录音和存储权限的支持",
				new String[][] {{"相机权限不可用", "请在-应用设置-权限-中，允许应用使用相机权限来录制视频"},
						{"录音权限不可用", "请在-应用设置-权限-中，允许应用使用录音权限来录制声音"},
						{"存储权限不可用", "请在-应用设置-权限-中，允许应用使用存储权限来保存视频"}});
	}

	/**
	 * 按 fromUi 跳转录像页面："0"、"1" 录视频，"2" 贴视，"3" 漂流瓶
	 */
	@Override
	protected void onGranted(boolean requested) {
		// A null bundle, a missing key, "0", "1" or any other value all fall through to UiRecordd;
		// only "2" and "3" choose other screens.
		String fromUi = bundleDatas == null ? null : bundleDatas.getString("fromUi");
		if ("2".equals(fromUi)) {
			forward(UiZhantie.class, bundleDatas);
		} else if ("3".equals(fromUi)) {
			forward(UiFloater.class, bundleDatas);
		} else {
			forward(UiRecordd.class, bundleDatas);
		}
	}
}
