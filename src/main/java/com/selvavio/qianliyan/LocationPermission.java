package com.selvavio.qianliyan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.selvavio.base.BaseService;
import com.selvavio.service.LocationService;
import com.selvavio.util.AppExit;

// 定位权限检查：同意后进入视频地图，拒绝则进入手动设置位置
public class LocationPermission extends AppCompatActivity{

	/**
	 * Order matters: index 0 is fine and index 1 is coarse location, matching grantResults
	 * positions and the mode passed to showDialogTipUserGoToAppSettting.
	 */
	private String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION,		// 精确定位
									Manifest.permission.ACCESS_COARSE_LOCATION};	// 大致定位

	private AlertDialog dialog;													// 权限请求提示

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_layout);

		// 添加到退出管理器
		AppExit.getInstance().addActivity(this);

		// 如果API版本低于23，默认授权
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查权限
			int checkFinePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
			int checkCoarsePermission = ContextCompat.checkSelfPermission(this, permissions[1]);
			// 如果都成功则跳转
			if (checkFinePermission == PackageManager.PERMISSION_GRANTED &&
					checkCoarsePermission == PackageManager.PERMISSION_GRANTED) {
				forward(UiVideos.class);
			}
			// 没有，显示Dialog询问
			else showDialogTipUserRequestPermission();
		}else forward(UiVideos.class);
	}

	/**
	 * 跳转Activity
	 * @param class1
	 */
	public void forward(Class<?> class1){
		Intent intent = new Intent();
		intent.setClass(this, class1);
		startActivity(intent);
	}

	/**
	 * 显示对话提示用户同意权限
	 */
	private void showDialogTipUserRequestPermission() {

		String pTitle = "是否开启以下权限";
		String pMessage = "获取您的位置需要定位权限的支持，不开启可手动设置位置";

		new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage).setPositiveButton("立即开启",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRequestPermission();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				forward(UiLocation.class);
			}
		}).setCancelable(false).show();
	}

	/**
	 * 开始提交请求权限
	 */
	private void startRequestPermission() {
		ActivityCompat.requestPermissions(this, permissions, 321);
	}


	//重写onRequestPermissionsResult如果用户拒绝了权限，弹出"打开权限"提示框，否则手动设置位置。
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults.length < 2) return;
			// 如果用户同意权限
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					// 登录时启动的定位服务当时还没有权限，重新启动让它开始监听
					BaseService.start(this, LocationService.class);
					forward(UiVideos.class);
				} else {
					boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[1]);
					// 用户选择了禁止不再询问
					if (!showRequestPermission) showDialogTipUserGoToAppSettting(1);
					else forward(UiLocation.class);
				}
			} else {
				// 用户拒绝权限请求
				boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
				// 用户选择了禁止不再询问
				if (!showRequestPermission) showDialogTipUserGoToAppSettting(0);
				else forward(UiLocation.class);
			}
		}
	}

	/**
	 * 提示用户去应用设置界面手动开启权限
	 * @param mode (0:设置精确定位权限，1:设置大致定位权限)
	 */
	private void showDialogTipUserGoToAppSettting(Integer mode) {

		String sTitle, sMessage;

		if(mode == 0){
			sTitle = "精确定位权限不可用";
			sMessage = "请在-应用设置-权限-中，允许应用使用定位权限来获取您的位置";
		}else {
			sTitle = "大致定位权限不可用";
			sMessage = "请在-应用设置-权限-中，允许应用使用定位权限来获取您的大致位置";
		}

		dialog = new AlertDialog.Builder(this).setTitle(sTitle)
				.setMessage(sMessage).setPositiveButton("立即开启",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToAppSetting();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						forward(UiLocation.class);
					}
				}).setCancelable(false).show();
	}

	/**
	 * 跳转到当前应用的设置界面
	 */
	private void goToAppSetting() {
		Intent intent = new Intent();

		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);

		startActivityForResult(intent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从设置返回后重新检查权限
		if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int i = ContextCompat.checkSelfPermission(this, permissions[0]);
			int j = ContextCompat.checkSelfPermission(this, permissions[1]);
			// 如果都成功则跳转
			if (i == PackageManager.PERMISSION_GRANTED && j == PackageManager.PERMISSION_GRANTED) {

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				BaseService.start(this, LocationService.class);
				forward(UiVideos.class);
			}
			// 没有，显示Dialog询问是否权限
			else showDialogTipUserRequestPermission();
		}
	}
}
