/*
 * Gates entry to the UiShare screen behind two runtime permissions, sending SMS and reading
 * contacts. On API 23 and up onCreate checks both and passes the received extras on to UiShare
 * only when both are held; below API 23 it forwards without asking. Otherwise a non-cancelable
 * dialog leads to the system request, and a denial the system will not ask about again leads to a
 * dialog that opens the app's settings page; returning from it rechecks both. Declining either
 * dialog finishes the activity.
 */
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

// 分享权限检查
public class SharePermission extends AppCompatActivity{

	/**
	 * Extras of the launching intent, passed unchanged on every path that reaches UiShare.
	 */
	private Bundle bundleDatas;													// 传递的数据

	/**
	 * The order matters: index 0 (SEND_SMS) and index 1 (READ_CONTACTS) are how the checks, the
	 * result handler and the settings dialog mode refer to each permission.
	 */
	private String permissions[] = {Manifest.permission.SEND_SMS,				// 发送短信
									Manifest.permission.READ_CONTACTS};			// 读取联系人

	/**
	 * Holds only the go-to-settings dialog, so onActivityResult can dismiss it; the request dialog
	 * is never stored.
	 */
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
			// 检查权限
			int checkSendSMSPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
			int checkGetContactsPermission = ContextCompat.checkSelfPermission(this, permissions[1]);
			// 如果都成功则跳转
			if (checkSendSMSPermission == PackageManager.PERMISSION_GRANTED &&
					checkGetContactsPermission == PackageManager.PERMISSION_GRANTED) {
				forward(UiShare.class, bundleDatas);
			}
			// 没有，显示Dialog询问
			else showDialogTipUserRequestPermission();
		}else forward(UiShare.class, bundleDatas);
	}

	/**
	 * 跳转Activity
	 * @param classObj
	 */
	public void forward(Class<?> classObj, Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(this, classObj);
		// Copies the given bundle's extras onto the new intent; this method does not finish the
		// current activity.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 显示对话提示用户同意权限
	 */
	private void showDialogTipUserRequestPermission() {

		String pTitle = "是否开启以下权限";
		String pMessage = "此功能需要以下权限的支持";

		// The user must pick a button: the positive one starts the system request, the negative
		// one finishes the activity.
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
		// Both permissions go out in one request, in array order, under code 321, which
		// onRequestPermissionsResult matches.
		ActivityCompat.requestPermissions(this, permissions, 321);
	}


	//重写onRequestPermissionsResult如果用户拒绝了权限，弹出"打开权限"提示框。
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The permissions parameter shadows the field but lists the same names in request order,
		// so grantResults[0] is SEND_SMS and grantResults[1] is READ_CONTACTS.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// An interrupted request delivers empty arrays and counts as a cancellation.
			if (grantResults.length == 0) finish();
			// 如果用户同意权限
			else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					forward(UiShare.class, bundleDatas);
				} else {
					// Right after a denial, a false rationale means the user chose not to be asked
					// again, so only the settings page can still grant it; a true value is a plain
					// denial and just finishes the activity.
					boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[1]);
					// 用户选择了禁止不再询问
					if (!showRequestPermission) showDialogTipUserGoToAppSettting(1);
					else finish();
				}
			} else {
				// 用户拒绝权限请求
				boolean showRequestPermission = shouldShowRequestPermissionRationale(
						permissions[0]);
				// 用户选择了禁止不再询问
				if (!showRequestPermission) showDialogTipUserGoToAppSettting(0);
				else finish();

			}
		}
	}

	/**
	 * 提示用户去应用设置界面手动开启权限
	 * @param mode (0:设置SmS权限，1:设置读取联系人权限)
	 */
	private void showDialogTipUserGoToAppSettting(Integer mode) {

		String sTitle, sMessage;

		// Mode 0 picks the SMS text; any other value, here 1, picks the contacts text.
		if(mode == 0){
			sTitle = "发送短信权限不可用";
			sMessage = "请在-应用设置-权限-中，允许应用使用发送短信权限来与好友分享信息";
		}else {
			sTitle = "获取联系人权限不可用";
			sMessage = "请在-应用设置-权限-中，允许应用使用获取联系人权限来展示好友列表";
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

		// Code 123 routes the return from settings to onActivityResult; the result code from the
		// settings screen is not examined.
		startActivityForResult(intent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// 检查权限是否已经获取
			int checkSendSMSPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
			// Both are rechecked because the user may have changed either one or neither; if
			// either is still missing, the flow restarts at the request dialog.
			int checkGetContactsPermission = ContextCompat.checkSelfPermission(this, permissions[1]);
			// 如果都成功则跳转
			if (checkSendSMSPermission == PackageManager.PERMISSION_GRANTED &&
					checkGetContactsPermission == PackageManager.PERMISSION_GRANTED) {

				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				forward(UiShare.class, bundleDatas);
			}
			// 没有，显示Dialog询问是否权限
			else showDialogTipUserRequestPermission();
		}
	}
}
