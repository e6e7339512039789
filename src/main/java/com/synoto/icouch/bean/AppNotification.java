/*
 * Holds one notification's fields and passes it between screens as a Parcelable. writeToParcel and
 * the private Parcel constructor must keep the same field order, because values are read back by
 * position, not by name. After construction only mediaPath and thumbnail can change. Thumbnail
 * starts as the empty string rather than null.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification for the user. For type 3 (video) mediaPath and thumbnail are split from the
 * server's Url.
 */
public class AppNotification implements Parcelable {

	private String id;
	private int type;
	private String description;
	private String time;
	private String mediaPath;
	private String header;
	/**
	 * Not a constructor argument. It is set afterwards and written to the parcel like the other
	 * fields.
	 */
	private String thumbnail = "";

	public AppNotification(String id, int type, String description, String time,
			String mediaPath, String header) {
		this.id = id;
		this.type = type;
		this.description = description;
		this.time = time;
		this.mediaPath = mediaPath;
		this.header = header;
	}

	private AppNotification(Parcel in) {
		id = in.readString();
		type = in.readInt();
		description = in.readString();
		time = in.readString();
		mediaPath = in.readString();
		header = in.readString();
		// Read last because writeToParcel writes it last. A new field has to go in at the same
		// place on both sides, or every later field shifts.
		thumbnail = in.readString();
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getTime() {
		return time;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getHeader() {
		return header;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The platform calls createFromParcel to rebuild a notification from an intent or bundle, and
	 * calls newArray for typed arrays.
	 */
	public static final Parcelable.Creator<AppNotification> CREATOR = new Parcelable.Creator<AppNotification>() {
		public AppNotification createFromParcel(Parcel in) {
			return new AppNotification(in);
		}

		public AppNotification[] newArray(int size) {
			return new AppNotification[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Same fields, order and types as the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(type);
		out.writeString(description);
		out.writeString(time);
		out.writeString(mediaPath);
		out.writeString(header);
		out.writeString(thumbnail);
	}
}
