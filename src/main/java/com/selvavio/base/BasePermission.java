/*
 * Gates a screen behind runtime permissions supplied by the subclass constructor. Below API 23, or
 * when every permission is already held, onCreate calls onGranted at once; otherwise a
 * non-cancelable dialog asks first, and its positive button issues the request.
 * onRequestPermissionsResult stops at the first refused permission. If the system will no longer
 * show a rationale for it, a second dialog built from that permission's settingTexts row offers
 * the app settings screen; otherwise onRefused runs. Coming back from settings rechecks every
 * permission.
 */
package com.selvavio.base;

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

import com.selvavio.qianliyan.R;
import com.selvavio.util.AppExit;

/**
 * 权限检查页面（SharePermission 的流程）：已有全部权限则 onGranted；否则先询问再申请，
 * 被拒绝且选择了不再询问时提示去应用设置里开启，其余拒绝交给 onRefused。
 */
public abstract class BasePermission extends AppCompatActivity {

	/**
	 * Null when the starting Intent carries no extras.
	 */
	protected Bundle bundleDatas;												// 传递的数据

	/**
	 * Order matters: the index of the first refused permission picks its row of settingTexts.
	 */
	private final String[] permissions;
	private final String requestMessage;
	/** 每个权限一行：{设置提示标题, 设置提示内容} */
	private final String[][] settingTexts;

	/**
	 * Kept only so onActivityResult can close the settings prompt once everything is granted.
	 */
	private AlertDialog dialog;													// 权限请求提示

	/**
	 * settingTexts needs a two-entry row for each permission, in the same order, or the settings
	 * prompt throws ArrayIndexOutOfBoundsException.
	 */
	protected BasePermission(String[] permissions, String requestMessage, String[][] settingTexts) {
		this.permissions = permissions;
		this.requestMessage = requestMessage;
		this.settingTexts = settingTexts;
	}

	/**
	 * 已获得全部权限
	 * @param requested 是否刚经过申请或设置页（为 false 时进入页面前就已授权）
	 */
	protected abstract void onGranted(boolean requested);

	/**
	 * 用户拒绝或取消；默认关闭本页面
	 */
	protected void onRefused() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// Must come before setContentView; window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_layout);

		// 获取数据
		bundleDatas = getIntent().getExtras();
		// 添加到退出管理器
		AppExit.getInstance().addActivity(this);

		// 如果API版本低于23，默认授权
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 如果都成功则跳转，没有则显示Dialog询问
			if (allGranted()) onGranted(false);
			else showDialogTipUserRequestPermission();
		}else onGranted(false);
	}

	/**
	 * 检查是否已获取全部权限
	 */
	private boolean allGranted() {
		// An empty permission array counts as all granted.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 跳转Activity
	 * @param classObj
	 */
	public void forward(Class<?> classObj, Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(this, classObj);
		if (bundle != null) intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 显示对话提示用户同意权限
	 */
	private void showDialogTipUserRequestPermission() {

		String pTitle = "是否开启以下权限";

		// Not cancelable, so leaving the dialog always goes through one of its two buttons.
		new AlertDialog.Builder(this).setTitle(pTitle).setMessage(requestMessage).setPositiveButton("立即开启",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRequestPermission();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onRefused();
			}
		}).setCancelable(false).show();
	}

	/**
	 * 开始提交请求权限
	 */
	private void startRequestPermission() {
		// 321 is matched in onRequestPermissionsResult; change both together.
		ActivityCompat.requestPermissions(this, permissions, 321);
	}


	//重写onRequestPermissionsResult如果用户拒绝了权限，弹出"打开权限"提示框。
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Other request codes are ignored. An interrupted request delivers empty arrays and so
		// calls neither onGranted nor onRefused.
		if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The permissions parameter shadows the field; its order matches the requested array,
			// so index i also selects the row in settingTexts.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// 用户拒绝权限请求；选择了禁止不再询问时只能去设置里开启
					boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[i]);
					if (!showRequestPermission) showDialogTipUserGoToAppSettting(i);
					else onRefused();
					// Only the first refused permission is handled; later results are not looked
					// at.
					return;
				}
			}
			// 用户同意全部权限
			if (grantResults.length > 0) onGranted(true);
		}
	}

	/**
	 * 提示用户去应用设置界面手动开启权限
	 * @param index 被拒绝的权限在 permissions 中的位置
	 */
	private void showDialogTipUserGoToAppSettting(int index) {

		// With permissions {CAMERA, RECORD_AUDIO} and only the second refused, index 1 uses
		// settingTexts[1][0] as the title and settingTexts[1][1] as the text.
		dialog = new AlertDialog.Builder(this).setTitle(settingTexts[index][0])
				.setMessage(settingTexts[index][1]).setPositiveButton("立即开启",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToAppSetting();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRefused();
					}
				}).setCancelable(false).show();
	}

	/**
	 * 跳转到当前应用的设置界面
	 */
	private void goToAppSetting() {
		Intent intent = new Intent();

		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI naming this app opens its own details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);

		// 123 is matched in onActivityResult.
		startActivityForResult(intent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从设置返回后重新检查权限
		if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// resultCode is ignored and the permissions themselves are rechecked; if any is still
			// missing the first dialog appears again and the cycle repeats.
			if (allGranted()) {

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				onGranted(true);
			}
			// 没有，显示Dialog询问是否权限
			else showDialogTipUserRequestPermission();
		}
	}
}
