/*
 * Serializable push message record: sender name and avatar, a code for store notice versus
 * personal message, a content type code, the content or media address, a video thumbnail address,
 * send time and read flag. All codes are kept as strings, and nothing in this class checks or
 * converts them.
 */
package com.mm.dto;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMsgDto implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 消息id */
	private String pushId;

	/** 推送类型：1店铺通知，其他为个人消息 */
	private String pushType;

	/** 发送者名称 */
	private String linkName;

	/** 发送者头像地址 */
	private String picPath;

	/** 消息类型：1文本，2图片，3视频 */
	private String msgType;

	/** 文本内容／图片地址／视频地址 */
	private String msgText;

	/** 视频缩略图地址 */
	private String filePath;

	/** 发送时间【yyyy-MM-dd HH:mm:ss】 */
	private String sendDate;

	/** 是否已读：0未读，1已读 */
	private String isRead;

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * Callers must read msgType first to know whether this string is plain text or a media
	 * address.
	 */
	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * The read flag is the string "0" or "1"; nothing here changes it when a message is shown.
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
