/*
 * Holds one timeline entry: program details, link texts, media paths, like, reply and share
 * counts, and an optional quiz and ad banner type. The class implements Parcelable so an entry can
 * be passed between Android components. writeToParcel writes fields in a fixed sequence and the
 * private Parcel constructor reads them back in that same sequence. Any field added to one side
 * must go into the other at the same position, or every later value is read from the wrong place.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TimelineFeed implements Parcelable {
	

	/**
	 * The string fields start as "" so a feed built with the no-argument constructor returns empty
	 * text rather than null.
	 */
	private String id = "";
	private String progId = "";
	private String progName = "", progImage = "", linkTitle = "", linkSubTitle = "";
	private String description = "", mediaPath = "", time = "";
	private String thumbnail = "";
	/**
	 * The counts are longs. The many-argument constructor has no shares parameter, so shares stays
	 * 0 there until setShares is called.
	 */
	private long likes, replies, shares;
	private boolean like;
	private int type, activityType;

	private int adBannerType;
	/**
	 * Starts as a fresh Quiz, so getQuiz returns an object rather than null unless setQuiz(null)
	 * is called.
	 */
	private Quiz quiz = new Quiz();
	private boolean isFeedabackSubmit;

	public int getAdBannerType() {
		return adBannerType;
	}

	public void setAdBannerType(int adBannerType) {
		this.adBannerType = adBannerType;
	}

	public Quiz getQuiz() {
		return quiz;
	}

	public void setQuiz(Quiz quiz) {
		this.quiz = quiz;
	}

	/**
	 * Leaves every string as "", every number as 0 and every flag as false, for callers that fill
	 * the entry through setters.
	 */
	public TimelineFeed() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes. For example, the two booleans come back
	 * from single bytes compared with 1.
	 */
	private TimelineFeed(Parcel in) {
		id = in.readString();
		type = in.readInt();
		activityType = in.readInt();
		progId = in.readString();
		progName = in.readString();
		progImage = in.readString();
		linkTitle = in.readString();
		linkSubTitle = in.readString();
		description = in.readString();
		mediaPath = in.readString();
		time = in.readString();
		likes = in.readLong();
		replies = in.readLong();
		shares = in.readLong();
		// A byte of 1 means true and any other value means false, matching the 1/0 written in
		// writeToParcel.
		like = in.readByte() == 1;
		thumbnail = in.readString();
		isFeedabackSubmit = in.readByte() == 1;
		adBannerType = in.readInt();
	}

	/**
	 * shares and isFeedabackSubmit are not taken here, so they keep 0 and false. A null string
	 * passed in stays null, which replaces the "" default.
	 */
	public TimelineFeed(String id, int type, int activityType, String progId,
			String progName, String progImage, String linkTitle,
			String linkSubTitle, String description, String mediaPath,
			String thumbnail, String time, long likes, long replies,
			boolean like, int adBannetType) {

		this.id = id;
		this.type = type;
		this.activityType = activityType;
		this.progId = progId;
		this.progName = progName;
		this.progImage = progImage;
		this.linkTitle = linkTitle;
		this.linkSubTitle = linkSubTitle;
		this.description = description;
		this.mediaPath = mediaPath;
		this.thumbnail = thumbnail;
		this.time = time;
		this.likes = likes;
		this.replies = replies;
		this.like = like;
		// The parameter spelled adBannetType sets adBannerType.
		this.adBannerType = adBannetType;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getProgName() {
		return progName;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	public String getProgImage() {
		return progImage;
	}

	public void setProgImage(String progImage) {
		this.progImage = progImage;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkSubTitle() {
		return linkSubTitle;
	}

	public void setLinkSubTitle(String linkSubTitle) {
		this.linkSubTitle = linkSubTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getLikes() {
		return likes;
	}

	public void setLikes(long likes) {
		this.likes = likes;
	}

	public long getReplies() {
		return replies;
	}

	public void setReplies(long replies) {
		this.replies = replies;
	}

	public long getShares() {
		return shares;
	}

	public void setShares(long shares) {
		this.shares = shares;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Android finds this creator through the public static CREATOR field. createFromParcel hands
	 * the parcel to the private constructor, which reads it in writeToParcel's order.
	 */
	public static final Parcelable.Creator<TimelineFeed> CREATOR = new Parcelable.Creator<TimelineFeed>() {
		public TimelineFeed createFromParcel(Parcel in) {
			return new TimelineFeed(in);
		}

		public TimelineFeed[] newArray(int size) {
			return new TimelineFeed[size];
		}
	};

	@Override
	public int describeContents() {

		// 0 means no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * The order below is the wire format that the Parcel constructor reads. The flags argument is
	 * not consulted.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(type);
		out.writeInt(activityType);
		out.writeString(progId);
		out.writeString(progName);
		out.writeString(progImage);
		out.writeString(linkTitle);
		out.writeString(linkSubTitle);
		out.writeString(description);
		out.writeString(mediaPath);
		out.writeString(time);
		out.writeLong(likes);
		out.writeLong(replies);
		out.writeLong(shares);
		// Booleans go out as a single byte, 1 for true and 0 for false.
		out.writeByte((byte) (like ? 1 : 0));
		out.writeString(thumbnail);
		out.writeByte((byte) (isFeedabackSubmit ? 1 : 0));
		out.writeInt(adBannerType);
	}

	public boolean isFeedabackSubmit() {
		return isFeedabackSubmit;
	}

	public void setFeedabackSubmit(boolean isFeedabackSubmit) {
		this.isFeedabackSubmit = isFeedabackSubmit;
	}
}
