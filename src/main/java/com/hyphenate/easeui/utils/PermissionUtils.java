/*
 * Checks a runtime permission and, if it is missing, asks for it through RxPermissions, reporting
 * the outcome to an OnPermissionResultListener. For camera, storage and audio, an explanation
 * dialog comes first, and the request starts only from its positive button. Other permissions are
 * requested at once. The latest listener is also kept in a static field so that onAllow and
 * onCancel can signal it from elsewhere.
 */
package com.hyphenate.easeui.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Date;

public class PermissionUtils {

	public interface OnPermissionResultListener{
		void allow();
		void cancel();
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Each checkRequestPermission call overwrites this field, so onAllow and onCancel reach only
	 * the most recent listener.
	 */
	public static OnPermissionResultListener mListener;

	public static void onAllow(){
		if (mListener != null)
			mListener.allow();
	}

	public static void onCancel(){
		if (mListener != null)
			mListener.cancel();
	}

	public static void checkRequestPermission(final Context context, final String permission, final RxPermissions rxPermissions, final OnPermissionResultListener listener){

		// The listener is stored before the null context check, so it is kept even when nothing
		// else happens.
		mListener = listener;
		if (context == null) return;

		Log.i("@@@@@", "checkRequestPermission start");

		boolean isGranted = ContextCompat.checkSelfPermission(context, permission)
			== PackageManager.PERMISSION_GRANTED;

		// A permission that is already granted calls allow synchronously, with no dialog or
		// request.
		if (isGranted){
			if (listener != null) listener.allow();
		}else {

			String message = "";

			switch (permission) {
				case Manifest.permission.CAMERA:
					message = "采集易想访问您的相机设备权限用于使用相机进行拍照并上传资料或是在聊天中发送图片；获取您的存储权限用于访问相册、保存、发送及预览文件功能";
					break;
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
					message = "采集易需要获取您设备的存储权限，用于访问相册、保存、发送及预览文件功能";
					break;
				case Manifest.permission.RECORD_AUDIO:
					message = "采集易想访问您的麦克风权限，用于在聊天中发送语音消息";
					break;
			}


			// This permission has no explanation text. A denial here calls neither allow nor
			// cancel.
			if (TextUtils.isEmpty(message)) {

				Log.i("@@@@@", "checkRequestPermission 111");

				rxPermissions.request(permission)
					.subscribe(aBoolean -> {
						if (aBoolean){
							if (listener != null) listener.allow();
						}
					});
			}else{

				Log.i("@@@@@", "checkRequestPermission 222");

				new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton("去允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Taken when the button is pressed, so checkTime can measure how
							// quickly the system answered.
							long startTime = new Date().getTime(); //现在的时间


							// Storage also requests the read permission. request emits true only
							// when every requested permission is granted.
							if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

								rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)
									.subscribe(aBoolean -> {
										if (aBoolean){
											if (listener != null)
												listener.allow();
										}
									});

							}else if (permission.equals(Manifest.permission.CAMERA)){

								Log.i("@@@@@", "checkRequestPermission 333");
								//相机
								rxPermissions.request(Manifest.permission.CAMERA,
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)
									.subscribe(aBoolean -> {

										Log.i("@@@@@", "checkRequestPermission 444:"+aBoolean);

										if (aBoolean){
											if (listener != null)
												listener.allow();
										}
									});

							}else{

								// requestEach reports, for each permission, whether a rationale
								// could still be shown. A denial without one goes to checkTime.
								rxPermissions.requestEach(permission)
									.subscribe(per -> {
										if (per.granted) {
											// `permission` is granted.
											if (listener != null) listener.allow();
										}else if (!per.shouldShowRequestPermissionRationale) {

												checkTime(startTime, context);

										}
									});

							}



						}
					})
					.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the dialog's negative button calls cancel. Dismissing the
							// dialog with back or an outside tap calls nothing.
							if (listener != null) listener.cancel();
						}
					})
					.show();

			}

		}

	}


	// A denial returned almost immediately means the system no longer asks, so open the app settings
	private static void checkTime(long startTime, Context context){
		// With startTime 1000 and endTime 1120, the 120 ms gap opens the settings page. A 3000 ms
		// gap means the user saw the prompt, and nothing happens.
		long endTime = new Date().getTime(); //获取结束时间

		Log.i("permission", "间隔:" +(endTime - startTime)+"ms");

		if (endTime - startTime < 500){

			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The package: URI points the details screen at this app.
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			context.startActivity(intent);

		}
	}



}
