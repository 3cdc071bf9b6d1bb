/*
 * Fetches a version descriptor over HTTP and compares its version number with the installed
 * version code. When the remote one is higher, it shows a dialog that cannot be dismissed. The
 * dialog either downloads the new APK to external storage and reports the result through the
 * caller's callback, or finishes the activity.
 */
package com.velvevex.zkb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvevex.zkb.R;

import java.io.File;

public class UpdateUtils {

	public static void checkUpdate(final Activity mAppContext,
			final RequestCallBack<File> callback) {

		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://update.example/android/versioninfo.xml",
				new RequestCallBack<String>() {

					// On failure nothing happens and no dialog is shown.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// version, download url and description are read by position from the XML
						String[] content = responseInfo.result.split("<");
						String title = mAppContext.getResources().getString(
								R.string.update_title);
						// Values are read by position after splitting on "<". For example,
						// "<info><version>12</version><name>x</name><url>U</url><desc>D</desc></info>"
						// gives content[2]="version>12" (version 12), content[6]="url>U" and
						// content[8]="desc>D". A non-numeric version makes Integer.valueOf throw.
						int version = Integer.valueOf(content[2].split(">")[1]);
						final String url = content[6].split(">")[1];
						String description = content[8].split(">")[1];
						int currentVersion = SystemUtils
								.getVersionCode(mAppContext);
						// The APK goes to a fixed file name at the root of external storage.
						final String target = Environment
								.getExternalStorageDirectory()
								.getPath()
								.concat(File.separator)
								.concat("koudaizhuan.apk");
						// An equal or lower remote version shows nothing.
						if (currentVersion < version) {
							AlertDialog.Builder builder;
							if (android.os.Build.VERSION.SDK_INT >= 11) {
								builder = new AlertDialog.Builder(
										mAppContext);
							} else {
								builder = new AlertDialog.Builder(
										mAppContext);
							}

							builder.setPositiveButton("下载更新",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Progress and the finished File are handed to the
											// caller's RequestCallBack.
											httpUtils.download(url, target,
													callback);
										}
									})
									.setNegativeButton(
											"退出应用",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													mAppContext.finish();
												}
											});
							AlertDialog alertDialog = builder.create();
							alertDialog.setTitle(title);
							alertDialog.setMessage(description);
							// Together with setCancelable(false), this forces the user to pick one
							// of the two buttons.
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				});

	}
}
