// Stand-in for ShareSDK: the adapter of the authorization page; setActivity builds a plain page (title layout, body with logo) for it.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthorizeAdapter {

	private LinearLayout page;
	private LinearLayout titleLayout;
	private FrameLayout bodyView;
	private TextView logo;

	public void setActivity(Activity activity) {
		page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		titleLayout = new LinearLayout(activity);
		TextView title = new TextView(activity);
		title.setText("Authorize");
		titleLayout.addView(title);
		FrameLayout container = new FrameLayout(activity);
		bodyView = new FrameLayout(activity);
		logo = new TextView(activity);
		logo.setText("ShareSDK");
		bodyView.addView(logo);
		container.addView(bodyView);
		page.addView(titleLayout);
		page.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
		AlphaAnimation popUp = new AlphaAnimation(0, 1);
		popUp.setDuration(300);
		page.setAnimation(popUp);
	}

	public View getPage() {
		return page;
	}

	public LinearLayout getTitleLayout() {
		return titleLayout;
	}

	public FrameLayout getBodyView() {
		return bodyView;
	}

	public void hideShareSDKLogo() {
		logo.setVisibility(View.GONE);
	}

	public void disablePopUpAnimation() {
		page.setAnimation(null);
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public boolean onFinish() {
		return false;
	}
}
