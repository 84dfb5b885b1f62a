/*
 * Holds one playable list entry in memory: a title, cover image URL, audio URL, an icon resource
 * id, three string ids and a playing flag, read and written only through plain getters and
 * setters. Ids start as "0", the icon id as 0 and the flag as false, while the title and both URLs
 * stay null until set.
 */
package com.quavidex.btxinsmart.bean;

public class AliData {

	//图标
	private int  mImgId = 0;
	//对象id
	private String mOutId = "0";
	//收藏id
	private String mItemId = "0";
	//音乐id
	private String mCollectionId = "0";
	//标题
	private String mTitle;
	//正在播放状态
	private boolean mPlaying = false;
	//图片地址
	private String mImgUrl;
	//音频地址
	private String mSongUrl;


	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setImageUrl(String  url) {
		mImgUrl = url;
	}

	public String getImageUrl() {
		return mImgUrl;
	}

	public void setSongUrl(String url) {
		mSongUrl = url;
	}

	public String getSongUrl() {
		return mSongUrl;
	}

	public void setImgId(int  id) {
		mImgId = id;
	}

	public int getImgId() {
		return mImgId;
	}

	public void setOutId(String id) {
		mOutId = id;
	}

	public String getOutId() {
		return mOutId;
	}

	public void setItemId(String  id) {
		mItemId = id;
	}

	public String getItemId() {
		return mItemId;
	}

	public void setCollectionId(String  id) {
		mCollectionId = id;
	}

	public String getCollectionId() {
		return mCollectionId;
	}

	/**
	 * The flag is stored as given; nothing here ties it to the flags of other entries.
	 */
	public void setPlaying(boolean  nplaying) {
		mPlaying = nplaying;
	}

	public boolean getPlaying() {
		return mPlaying;
	}

}
