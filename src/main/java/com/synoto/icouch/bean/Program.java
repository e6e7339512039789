/*
 * Carries one program, or one ad slot of the program list, between screens as a Parcelable. The
 * long constructor sets the twenty-six schedule, channel and chat fields. The no-argument
 * constructor leaves those fields at their defaults, so an ad slot is described by adBannerType
 * plus a BannerContent or AdUnit set afterwards. writeToParcel and the private Parcel constructor
 * keep one fixed order of twenty-nine values, the last two through Java serialization, so both
 * sides must change together.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A program's schedule, channel and follow state, as parsed by ProgramApi and stored by
 * ProgDataSource. The no-argument form is also used for ad slots in the program list: adBannerType
 * above 0 with a BannerContent or an AdUnit.
 */
public class Program implements Parcelable {

	/**
	 * Every String starts empty, so a program built with the no-argument constructor, as ad slots
	 * are, reads empty text instead of null.
	 */
	private String id = "";
	private String scheduleId = "";
	private int type;
	private String header = "";
	private String name = "";
	private String image = "";
	private String imageBG = "";
	private String startTimeProg = "";
	private String endTimeProg = "";
	private String startTimeChat = "";
	private String endTimeChat = "";
	private String duration = "";
	private String channelId = "";
	private String channelName = "";
	private String channelImage = "";
	private boolean participation;
	/**
	 * participation and partCount have setters, so a program's participation can change after it
	 * is built without rebuilding it.
	 */
	private long partCount;
	private String quizId = "";
	private String hashTag = "";
	private String roomId = "";
	private String partenerImage = "";
	private String partenerText = "";
	private String chatScheduleId = "";
	private boolean liveChat;
	private String category = "";
	/**
	 * active can also be changed later through setActive.
	 */
	private boolean active;
	/**
	 * No constructor sets it, so every program from the long constructor stays at 0 unless
	 * setAdBannerType is called.
	 */
	private int adBannerType;
	/**
	 * Both default to null. writeSerializable accepts null and readSerializable returns null for
	 * it, so ordinary programs parcel without either object.
	 */
	private BannerContent bannerContent;
	private AdUnit adUnit;

	public Program() {
	}

	/**
	 * Arguments fill the fields in declaration order. Most neighbouring arguments are Strings, so
	 * two swapped arguments compile without any error.
	 */
	public Program(String id, String scheduleId, int type, String header,
			String name, String image, String imageBG, String startTimeProg,
			String endTimeProg, String startTimeChat, String endTimeChat,
			String duration, String channelId, String channelName,
			String channelImage, boolean participation, long partCount,
			String quizId, String hashTag, String roomId, String partenerImage,
			String partenerText, String chatScheduleId, boolean liveChat,
			String category, boolean active) {
		this.id = id;
		this.scheduleId = scheduleId;
		this.type = type;
		this.header = header;
		this.name = name;
		this.image = image;
		this.imageBG = imageBG;
		this.startTimeProg = startTimeProg;
		this.endTimeProg = endTimeProg;
		this.startTimeChat = startTimeChat;
		this.endTimeChat = endTimeChat;
		this.duration = duration;
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelImage = channelImage;
		this.participation = participation;
		this.partCount = partCount;
		this.quizId = quizId;
		this.hashTag = hashTag;
		this.roomId = roomId;
		this.partenerImage = partenerImage;
		this.partenerText = partenerText;
		this.chatScheduleId = chatScheduleId;
		this.liveChat = liveChat;
		this.category = category;
		this.active = active;
	}

	/**
	 * Reads the twenty-nine values in writeToParcel's order. The banner and ad unit come back as
	 * new deserialized objects, not the instances that were written.
	 */
	private Program(Parcel in) {
		id = in.readString();
		scheduleId = in.readString();
		type = in.readInt();
		header = in.readString();
		name = in.readString();
		image = in.readString();
		imageBG = in.readString();
		startTimeProg = in.readString();
		endTimeProg = in.readString();
		startTimeChat = in.readString();
		endTimeChat = in.readString();
		duration = in.readString();
		channelId = in.readString();
		channelName = in.readString();
		channelImage = in.readString();
		// Only a byte of 1 means true, which matches the 1 or 0 written for participation,
		// liveChat and active.
		participation = in.readByte() == 1;
		partCount = in.readLong();
		quizId = in.readString();
		hashTag = in.readString();
		roomId = in.readString();
		partenerImage = in.readString();
		partenerText = in.readString();
		chatScheduleId = in.readString();
		liveChat = in.readByte() == 1;
		category = in.readString();
		active = in.readByte() == 1;
		adBannerType = in.readInt();
		// These casts depend on writeToParcel storing exactly these two types at these two places.
		bannerContent = (BannerContent) in.readSerializable();
		adUnit = (AdUnit) in.readSerializable();
	}

	public String getId() {
		return id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public int getType() {
		return type;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getImageBG() {
		return imageBG;
	}

	public String getStartTimeProg() {
		return startTimeProg;
	}

	public String getEndTimeProg() {
		return endTimeProg;
	}

	public String getStartTimeChat() {
		return startTimeChat;
	}

	public String getEndTimeChat() {
		return endTimeChat;
	}

	public String getDuration() {
		return duration;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelImage() {
		return channelImage;
	}

	public boolean isParticipation() {
		return participation;
	}

	public void setParticipation(boolean participation) {
		this.participation = participation;
	}

	public long getPartCount() {
		return partCount;
	}

	public void setPartCount(long partCount) {
		this.partCount = partCount;
	}

	public String getQuizId() {
		return quizId;
	}

	public String getHashTag() {
		return hashTag;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getPartenerImage() {
		return partenerImage;
	}

	public String getPartenerText() {
		return partenerText;
	}

	public String getChatScheduleId() {
		return chatScheduleId;
	}

	public boolean isLiveChat() {
		return liveChat;
	}

	public String getCategory() {
		return category;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getAdBannerType() {
		return adBannerType;
	}

	public void setAdBannerType(int adBannerType) {
		this.adBannerType = adBannerType;
	}

	public BannerContent getBannerContent() {
		return bannerContent;
	}

	public void setBannerContent(BannerContent bannerContent) {
		this.bannerContent = bannerContent;
	}

	public AdUnit getAdUnit() {
		return adUnit;
	}

	public void setAdUnit(AdUnit adUnit) {
		this.adUnit = adUnit;
	}

	/**
	 * The platform calls createFromParcel to rebuild a Program from an intent or bundle, and calls
	 * newArray for typed Program arrays.
	 */
	public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
		public Program createFromParcel(Parcel in) {
			return new Program(in);
		}

		public Program[] newArray(int size) {
			return new Program[size];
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
		out.writeString(scheduleId);
		out.writeInt(type);
		out.writeString(header);
		out.writeString(name);
		out.writeString(image);
		out.writeString(imageBG);
		out.writeString(startTimeProg);
		out.writeString(endTimeProg);
		out.writeString(startTimeChat);
		out.writeString(endTimeChat);
		out.writeString(duration);
		out.writeString(channelId);
		out.writeString(channelName);
		out.writeString(channelImage);
		// Booleans go as single bytes of 1 or 0, which the reader compares with 1.
		out.writeByte((byte) (participation ? 1 : 0));
		out.writeLong(partCount);
		out.writeString(quizId);
		out.writeString(hashTag);
		out.writeString(roomId);
		out.writeString(partenerImage);
		out.writeString(partenerText);
		out.writeString(chatScheduleId);
		out.writeByte((byte) (liveChat ? 1 : 0));
		out.writeString(category);
		out.writeByte((byte) (active ? 1 : 0));
		out.writeInt(adBannerType);
		// The banner and ad unit go through Java serialization, so they and everything they hold
		// must stay Serializable or writing fails.
		out.writeSerializable(bannerContent);
		out.writeSerializable(adUnit);
	}
}
