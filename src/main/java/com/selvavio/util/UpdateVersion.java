/*
 * Reads the installed version name and locates the update package on external storage. haveNewest
 * and apkFile both build the path from apkName.
 */
package com.selvavio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/**
 * 版本信息：当前安装的版本，以及新版安装包是否已下载
 */
public class UpdateVersion {

	/**
	 * 当前安装的版本名
	 * @return versionName，读取不到时为 "0.0.0"
	 */
	public static String nowVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the package lookup throws or when versionName is null.
		return "0.0.0";
	}

	/**
	 * 新版安装包是否已经下载到 Qianliyan/ 目录
	 * @param version 新版本名
	 */
	public static boolean haveNewest(String version) {
		return apkFile(version).exists();
	}

	/**
	 * 新版安装包的本地文件：外部存储 Qianliyan/qianliyan_<version>.apk（UpdateService 下载到这里）
	 */
	public static File apkFile(String version) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Qianliyan");
		return new File(dir, apkName(version));
	}

	/**
	 * 安装包文件名，本地与FTP服务器上相同
	 */
	public static String apkName(String version) {
		// For version 1.2.0 this gives qianliyan_1.2.0.apk.
		return "qianliyan_" + version + ".apk";
	}
}
