/*
 * Pairs a screen's tag with an id, as one entry of ScreenBackStack.
 */
package com.galreren.makeup.app.screen.manager;

public class ScreenTag {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = ScreenTag.class.getSimpleName();
	private String mTag = null;
	/**
	 * ScreenBackStack.push stores the commit id plus one here.
	 */
	private Integer mId = null;

	public ScreenTag(Integer pId, String pTag) {
		mId = pId;
		mTag = pTag;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String pTag) {
		this.mTag = pTag;
	}

	public Integer getId() {
		return mId;
	}

	public void setId(Integer pId) {
		this.mId = pId;
	}

}
