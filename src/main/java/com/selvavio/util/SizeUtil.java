/*
 * Picks camera2 output sizes: a 4:3 recording size, then the smallest preview size in that same
 * ratio that still covers the view, each with a fallback when nothing matches.
 */
package com.selvavio.util;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * camera2 录像与预览尺寸的选择
 */
public class SizeUtil {

	/**
	 * 选择视频尺寸：宽不超过1080的第一个4:3尺寸，没有则取最后一个
	 * @param choices 相机支持的 MediaRecorder 输出尺寸
	 */
	public static Size chooseVideoSize(Size[] choices) {
		for (Size size : choices) {
			// The ratio test uses integer math, so 640x480 passes because 480 * 4 / 3 = 640. The
			// first match in array order wins. With an empty array the loop never runs and the
			// fallback throws ArrayIndexOutOfBoundsException.
			if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
				return size;
			}
		}
		return choices[choices.length - 1];
	}

	/**
	 * 选择预览尺寸：与视频尺寸同比例、且不小于预览区域的最小尺寸，没有则取第一个
	 * @param choices 相机支持的 SurfaceTexture 输出尺寸
	 * @param width 预览区域宽
	 * @param height 预览区域高
	 * @param aspectRatio 视频尺寸（提供宽高比）
	 */
	public static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
		List<Size> bigEnough = new ArrayList<Size>();
		int w = aspectRatio.getWidth();
		int h = aspectRatio.getHeight();
		for (Size option : choices) {
			// The ratio is checked with integer math: with a 640x480 video size, 1280x960 matches
			// because 1280 * 480 / 640 = 960.
			if (option.getHeight() == option.getWidth() * h / w
					&& option.getWidth() >= width && option.getHeight() >= height) {
				bigEnough.add(option);
			}
		}
		if (bigEnough.size() > 0) {
			return Collections.min(bigEnough, new Comparator<Size>() {
				@Override
				public int compare(Size lhs, Size rhs) {
					// Areas are compared as long so that large sizes cannot overflow int.
					return Long.signum((long) lhs.getWidth() * lhs.getHeight()
							- (long) rhs.getWidth() * rhs.getHeight());
				}
			});
		}
		return choices[0];
	}
}
