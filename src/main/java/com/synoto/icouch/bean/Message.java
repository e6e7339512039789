/*
 * Carries one chat message between screens as a Parcelable. Every String field starts as the empty
 * string, so objects built with the no-argument or one-argument constructor read empty text rather
 * than null. The full constructor sets fifteen fields and leaves progId, thumbnail, mediaName and
 * both titles at their defaults. writeToParcel and the private Parcel constructor go through the
 * same twenty values in the same order, with each boolean stored as one byte.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message or reply. type is 1 text, 2 image, 103 video (mediaPath plus thumbnail), 105
 * sticker. mediaName, mediaTitle1 and mediaTitle2 describe a meme image being sent.
 */
public class Message implements Parcelable {

	/**
	 * These empty defaults last only until a constructor or setter assigns null.
	 */
	private String scheduleId = "";
	private String progId = "";
	private String id = "";
	private int type;
	private String userName = "";
	private String userImage = "";
	private String message = "";
	private String time = "";
	private String mediaPath = "";
	private String thumbnail = "";
	private String mediaName = "";
	private String mediaTitle1 = "";
	private String mediaTitle2 = "";
	/**
	 * Counters are long and travel through writeLong and readLong, so no count is narrowed in the
	 * parcel.
	 */
	private long likeCount;
	private long replyCount;
	private boolean like;
	private boolean mine;
	private boolean spam;
	private int userType;
	private int flag;

	public Message() {
	}

	/**
	 * Sets only the text. type stays 0, the counters stay 0 and every other String stays empty.
	 */
	public Message(String message) {
		this.message = message;
	}

	/**
	 * Arguments fill the fields in declaration order, except that progId between scheduleId and id
	 * is skipped. Many neighbouring arguments are Strings, so a swap still compiles.
	 */
	public Message(String scheduleId, String id, int type, String userName,
			String userImage, String message, String time, String mediaPath,
			long likeCount, long replyCount, boolean like, boolean mine,
			boolean spam, int userType, int flag) {
		this.scheduleId = scheduleId;
		this.id = id;
		this.type = type;
		this.userName = userName;
		this.userImage = userImage;
		this.message = message;
		this.time = time;
		this.mediaPath = mediaPath;
		this.likeCount = likeCount;
		this.replyCount = replyCount;
		this.like = like;
		this.mine = mine;
		this.spam = spam;
		this.userType = userType;
		this.flag = flag;
	}

	/**
	 * Reads in exactly the order that writeToParcel writes. Any mismatch shifts every later field
	 * and can fail on the first type that no longer matches.
	 */
	private Message(Parcel in) {
		scheduleId = in.readString();
		progId = in.readString();
		id = in.readString();
		type = in.readInt();
		userName = in.readString();
		userImage = in.readString();
		message = in.readString();
		time = in.readString();
		mediaPath = in.readString();
		thumbnail = in.readString();
		mediaName = in.readString();
		mediaTitle1 = in.readString();
		mediaTitle2 = in.readString();
		likeCount = in.readLong();
		replyCount = in.readLong();
		// Only a byte of 1 counts as true, which matches the 1 or 0 that writeToParcel writes.
		like = in.readByte() == 1;
		mine = in.readByte() == 1;
		spam = in.readByte() == 1;
		userType = in.readInt();
		flag = in.readInt();
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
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

	public String getUserName() {
		return userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public String getMessage() {
		return message;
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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaTitle1() {
		return mediaTitle1;
	}

	public String getMediaTitle2() {
		return mediaTitle2;
	}

	/**
	 * Counters, like, mine, type, ids and media fields can change after construction. userName,
	 * userImage, message, time, spam, userType and flag cannot.
	 */
	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public boolean isSpam() {
		return spam;
	}

	public int getUserType() {
		return userType;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * The platform calls createFromParcel to rebuild a message from an intent or bundle, and calls
	 * newArray for typed arrays.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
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
		out.writeString(scheduleId);
		out.writeString(progId);
		out.writeString(id);
		out.writeInt(type);
		out.writeString(userName);
		out.writeString(userImage);
		out.writeString(message);
		out.writeString(time);
		out.writeString(mediaPath);
		out.writeString(thumbnail);
		out.writeString(mediaName);
		out.writeString(mediaTitle1);
		out.writeString(mediaTitle2);
		out.writeLong(likeCount);
		out.writeLong(replyCount);
		// Each boolean goes as a single byte of 1 or 0, in the order like, mine, spam.
		out.writeByte((byte) (like ? 1 : 0));
		out.writeByte((byte) (mine ? 1 : 0));
		out.writeByte((byte) (spam ? 1 : 0));
		out.writeInt(userType);
		out.writeInt(flag);
	}
}
