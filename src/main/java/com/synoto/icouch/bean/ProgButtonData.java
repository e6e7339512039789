/*
 * One listed item that can travel in a parcel. Name and image are fixed at construction, and
 * description starts empty and is set afterwards. The private Parcel constructor reads name, image
 * and description in the same order that writeToParcel writes them.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item listed by a program button: name, image and description.
 */
public class ProgButtonData implements Parcelable {

	private String name;
	private String image;
	/**
	 * Empty rather than null when no description is set, so it also travels through the parcel as
	 * an empty string.
	 */
	private String description = "";

	public ProgButtonData(String name, String image) {
		this.name = name;
		this.image = image;
	}

	private ProgButtonData(Parcel in) {
		name = in.readString();
		image = in.readString();
		// Reading in any other order would swap values, because parcels carry no field names.
		description = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static final Parcelable.Creator<ProgButtonData> CREATOR = new Parcelable.Creator<ProgButtonData>() {
		public ProgButtonData createFromParcel(Parcel in) {
			return new ProgButtonData(in);
		}

		public ProgButtonData[] newArray(int size) {
			return new ProgButtonData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same fields, order and types as the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(image);
		out.writeString(description);
	}
}
