/*
 * Mutable holder for a message's type, id, URL and title, each written through its own setter
 * without checks.
 */
package com.ralvitra.sdk.domain;

public class OfficialMessageSummary {

	private int mType;
	private String mMsgId;
	private String mUrl;
	private String mTitle;

	public void setType(int type) {
		this.mType = type;
	}
	public void setMsgId(String msgId) {
		this.mMsgId = msgId;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
}
