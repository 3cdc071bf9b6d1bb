/*
 * Screen for editing and sending a share through SharePlatformUtils.directShareToSinaWeibo. It
 * reads a ShareContent from the intent extra "key", prefills the text box with the text plus the
 * link, and loads the share image. A broadcast with action "zkb", registered in onCreate and
 * unregistered in onDestroy, is shown as success in a dialog that can only be closed by its
 * button, which also finishes the screen.
 */
package com.velvevex.zkb.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.velvevex.zkb.MyBaseActivity;
import com.velvevex.zkb.R;
import com.velvevex.zkb.share.ShareContent;

public class SinaShareActivity extends MyBaseActivity{
	private EditText editText;
	private BitmapUtils bitmapUtils;
	private ImageView image_back;
	private ImageView mImageView;
	private Button btn_send;
	private ShareContent shareContent;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_share_to_sina) {
				// Replaces shareContent.text with the edited box contents, which already hold the
				// appended link, so the shared text is exactly what the user left there.
				shareContent.text = editText.getText().toString();
				SharePlatformUtils.directShareToSinaWeibo(mAppContext, shareContent);
				toastSomething("正在分享，请稍候...");
			}
			if (v.getId() == R.id.image_back) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_to_sina);
		// The receiver builds its AlertDialog with mAppContext, and a dialog needs an Activity
		// context, so this must stay set before the receiver is registered.
		mAppContext = SinaShareActivity.this;
		setRepeatPressedBackCode(false);
		shareContent = (ShareContent) getIntent().getSerializableExtra("key");
		editText = (EditText) findViewById(R.id.et_content);
		// Expects the extra and its text and url fields to be non-null; String.concat throws a
		// NullPointerException on a null argument.
		editText.setText(shareContent.text.concat("详情点击： ").concat(shareContent.url));
		btn_send = (Button) findViewById(R.id.btn_share_to_sina);
		btn_send.setOnClickListener(onClickListener);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(onClickListener);
		mImageView = (ImageView) findViewById(R.id.image_icon);
		bitmapUtils = new BitmapUtils(mAppContext);
		bitmapUtils.display(mImageView, shareContent.image_url);
		IntentFilter intentFilter = new IntentFilter("zkb");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mAppContext);
			builder.setTitle("分享提示").setMessage("分享成功")
					.setNegativeButton("关闭窗口", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			AlertDialog dialog = builder.create();
			// Together with setCancelable(false), this stops outside taps and back presses from
			// closing the dialog, so only its button dismisses it and finishes the Activity.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
