/*
 * Feeds a fixed grid of share targets. Each position pairs the label in listStr with the drawable
 * at the same index in listId. getView inflates a row view or reuses a recycled one, and keeps its
 * two child views in a ViewHolder tag.
 */
package com.velvevex.zkb.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevex.zkb.R;

/**
 * @ClassName: GridShareAdapter
 * @Description: 分享列表适配器
 * 
 */

public class GridShareAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Must stay the same length and order as listId. getCount reads only this array, so a shorter
	 * listId makes getView index past its end.
	 */
	private String[] listStr = { "微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间", "复制链接" };
	private int[] listId = { R.drawable.wechat, R.drawable.wechatmoments, R.drawable.sina, R.drawable.qq, R.drawable.qzone,
			R.drawable.copy };

	public GridShareAdapter(Context mAppContext) {
		inflater = LayoutInflater.from(mAppContext);
	}

	@Override
	public int getCount() {
		return listStr.length;
	}

	@Override
	public Object getItem(int position) {
		return listStr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder tag, so findViewById runs once per
		// inflated view instead of on every rebind.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_share_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.share_type);
			holder.imageView = (ImageView) convertView.findViewById(R.id.share_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(listStr[position]);
		holder.imageView.setImageResource(listId[position]);
		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
