/*
 * Holds one advertisement record and moves it between components as a Parcelable. The Parcel
 * constructor reads the seven fields in exactly the order writeToParcel writes them, and the
 * platform uses CREATOR to rebuild single instances and arrays. Identity rests on ad_id alone, so
 * equals and hashCode agree, and collections treat two records with the same id as one entry.
 */
package com.velvevex.lock.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Advertisement implements Parcelable {
	private String ad_id;
	private String ad_url;
	private String ad_name;
	private int ad_urltype;
	private int ad_weight;
	private String ad_pic;
	private int ad_show;

	public Advertisement() {
	}

	/**
	 * Field order here must match writeToParcel one for one. Reordering or adding a field on only
	 * one side shifts every later value, for example reading an int where a String was written.
	 */
	protected Advertisement(Parcel in) {
		ad_id = in.readString();
		ad_url = in.readString();
		ad_name = in.readString();
		ad_urltype = in.readInt();
		ad_weight = in.readInt();
		ad_pic = in.readString();
		ad_show = in.readInt();
	}

	public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
		@Override
		public Advertisement createFromParcel(Parcel in) {
			return new Advertisement(in);
		}

		@Override
		public Advertisement[] newArray(int size) {
			return new Advertisement[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ad_id);
		dest.writeString(ad_url);
		dest.writeString(ad_name);
		dest.writeInt(ad_urltype);
		dest.writeInt(ad_weight);
		dest.writeString(ad_pic);
		dest.writeInt(ad_show);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Advertisement)) return false;
		String id = ((Advertisement) o).ad_id;
		// Two records whose ad_id is null count as equal, and hashCode gives both 0, so the two
		// methods stay consistent.
		return ad_id == null ? id == null : ad_id.equals(id);
	}

	@Override
	public int hashCode() {
		return ad_id == null ? 0 : ad_id.hashCode();
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public void setAd_urltype(int ad_urltype) {
		this.ad_urltype = ad_urltype;
	}

	public int getAd_weight() {
		return ad_weight;
	}

	public void setAd_weight(int ad_weight) {
		this.ad_weight = ad_weight;
	}

	public String getAd_pic() {
		return ad_pic;
	}

	public void setAd_pic(String ad_pic) {
		this.ad_pic = ad_pic;
	}

	public int getAd_show() {
		return ad_show;
	}

	public void setAd_show(int ad_show) {
		this.ad_show = ad_show;
	}
}
