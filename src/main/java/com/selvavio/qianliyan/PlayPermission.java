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

import com.selvavio.util.AppExit;

// 播放权限检查
public class PlayPermission extends AppCompatActivity{

	private Bundle bundleDatas;													// 传递的数据

	private String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};	// 存储（下载的视频存放处）

	private AlertDialog dialog;													// 权限请求提示

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_layout);

		// 获取数据
		bundleDatas = getIntent().getExtras();
		// 添加到退出管理器
		AppExit.getInstance().addActivity(this);

		// 如果API版本低于23，默认授权
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 如果都成功则跳转，没有则显示Dialog询问
			if (allGranted()) forwardPlay();
			else showDialogTipUserRequestPermission();
		}else forwardPlay();
	}

	/**
	 * 检查是否已获取全部权限
	 */
	private boolean allGranted() {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按 fromUi 跳转播放页面："0" 漂流瓶，"100" 贴视，其他为视频
	 */
	private void forwardPlay() {
		String fromUi = bundleDatas == null ? null : bundleDatas.getString("fromUi");
		if ("0".equals(fromUi)) {
			forward(UiShake.class, bundleDatas);
		} else if ("100".equals(fromUi)) {
			forward(UiUser.class, bundleDatas);
		} else {
			forward(UiPlay.class, bundleDatas);
		}
	}

	/**
	 * 跳转Activity
	 * @param class1
	 */
	public void forward(Class<?> class1, Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(this, class1);
		if (bundle != null) intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 显示对话提示用户同意权限
	 */
	private void showDialogTipUserRequestPermission() {

		String pTitle = "是否开启以下权限";
		String pMessage = "播放视频需要存储权限的支持";

		new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage).setPositiveButton("立即开启",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRequestPermission();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
	}

	/**
	 * 开始提交请求权限
	 */
	private void startRequestPermission() {
		ActivityCompat.requestPermissions(this, permissions, 321);
	}


	//重写onRequestPermissionsResult如果用户拒绝了权限，弹出"打开权限"提示框。
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 如果用户同意权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				forwardPlay();
			} else {
				// 用户拒绝权限请求；选择了禁止不再询问时只能去设置里开启
				boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
				if (!showRequestPermission) showDialogTipUserGoToAppSettting();
				else finish();
			}
		}
	}

	/**
	 * 提示用户去应用设置界面手动开启权限
	 */
	private void showDialogTipUserGoToAppSettting() {

		String sTitle = "存储权限不可用";
		String sMessage = "请在-应用设置-权限-中，允许应用使用存储权限来保存下载的视频";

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
						finish();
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

			if (allGranted()) {

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				forwardPlay();
			}
			// 没有，显示Dialog询问是否权限
			else showDialogTipUserRequestPermission();
		}
	}
}
