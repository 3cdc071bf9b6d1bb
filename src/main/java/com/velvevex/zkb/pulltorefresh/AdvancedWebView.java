/*
 * A WebView with JavaScript and DOM storage turned on that answers page file inputs by launching
 * the system content picker. The host Activity must forward its onActivityResult here to deliver
 * the choice, and onDestroy detaches the view from its parent before destroying it.
 */
package com.velvevex.zkb.pulltorefresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

	public static final int REQUEST_CODE_FILE_PICKER = 51426;

	private ValueCallback<Uri[]> mFileCallback;

	public AdvancedWebView(Context context) {
		this(context, null);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// Going through the override installs the file-chooser wrapper even when no screen sets a
		// client.
		setWebChromeClient(new WebChromeClient());
	}

	/** Keeps the file chooser under a screen's own client, which gets the progress and the title. */
	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		// Only progress and title reach the given client; its other callbacks are not forwarded. A
		// null client removes the wrapper, and the file chooser with it.
		super.setWebChromeClient(client == null ? null : new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				client.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				client.onReceivedTitle(view, title);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Any pending request is answered with null first, since each callback must get
				// exactly one answer before another chooser opens.
				if (mFileCallback != null) {
					mFileCallback.onReceiveValue(null);
				}
				mFileCallback = filePathCallback;
				// getContext must be an Activity, otherwise the cast throws ClassCastException.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
				((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_PICKER);
				return true;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_FILE_PICKER && mFileCallback != null) {
			// A cancel, an error or missing data all give null, which tells the page that no file
			// was chosen.
			Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
			mFileCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			mFileCallback = null;
		}
	}

	public void onDestroy() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		destroy();
	}
}
