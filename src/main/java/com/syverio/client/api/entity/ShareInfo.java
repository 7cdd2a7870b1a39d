/*
 * A plain holder that the game fills through setters and the channel reads through getters;
 * nothing is checked, and every field is null until it is set.
 */
package com.syverio.client.api.entity;

/** What the game shares: the channel (twitter or facebook), a picture, or a link with its title and content. */
public class ShareInfo {
	private String shareChannel;
	private String sharePicturePath;
	private String shareLinkUrl;
	private String shareTitle;
	private String shareContent;

	public String getShareChannel() {
		return shareChannel;
	}

	/**
	 * No setter trims or validates, so an empty string or null reaches the channel exactly as
	 * given.
	 */
	public void setShareChannel(String shareChannel) {
		this.shareChannel = shareChannel;
	}

	public String getSharePicturePath() {
		return sharePicturePath;
	}

	public void setSharePicturePath(String sharePicturePath) {
		this.sharePicturePath = sharePicturePath;
	}

	public String getShareLinkUrl() {
		return shareLinkUrl;
	}

	public void setShareLinkUrl(String shareLinkUrl) {
		this.shareLinkUrl = shareLinkUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
