/*
 * Holds one video's text fields and an int type, each string starting as an empty string rather
 * than null, and lets Android carry the object between components as a Parcelable. writeToParcel
 * writes the eight fields in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. A Parcel carries no field names, so the two
 * sequences must stay in step.
 */
package com.peldanex.onlinevideo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search result, filled in by a site's parser and handed to the player as the VIDEO extra.
 */
public class VideoInfo implements Parcelable {

	private String id = "";
	private String title = "";
	private String url = "";
	private String imageUrl = "";
	private String length = "";
	private String views = "";
	private int type;
	private String fileName = "";

	public VideoInfo() {
	}

	/**
	 * Reads the strings and the int in writeToParcel's order; a field added to one method but not
	 * the other shifts every later read onto the wrong field.
	 */
	private VideoInfo(Parcel in) {
		id = in.readString();
		title = in.readString();
		url = in.readString();
		imageUrl = in.readString();
		length = in.readString();
		views = in.readString();
		type = in.readInt();
		fileName = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int describeContents() {
		// 0 means no field holds a file descriptor, the only content flag Parcelable defines.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(url);
		out.writeString(imageUrl);
		out.writeString(length);
		out.writeString(views);
		out.writeInt(type);
		out.writeString(fileName);
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		// Returns an array of nulls of the requested size, which Parcel fills when it reads a
		// typed array of VideoInfo.
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
