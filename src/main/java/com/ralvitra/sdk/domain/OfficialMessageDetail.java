/*
 * Plain holder for one official message's title, content, id and push time, all kept as strings
 * and set one at a time through setters; each stays null until set.
 */
package com.ralvitra.sdk.domain;

public class OfficialMessageDetail {
	private String pushTime ;
	private String title;
	private String content;
	private String messageId;
	public String getContent() {
		return content;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getPushTime() {
		return pushTime;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public void setTitle(String tile) {
		this.title = tile;
	}
}
