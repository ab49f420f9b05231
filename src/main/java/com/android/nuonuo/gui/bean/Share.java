/*
 * Carries what a share action needs: an image URL, text, a link, an id and an isShareNN flag. The
 * five-argument constructor fills all of them, while the three-argument one leaves id null and
 * isShareNN false.
 */
package com.android.nuonuo.gui.bean;

public class Share {
	
	private String sImageUrl,sText,sHttp;
	private String id;// 帖子ID、实霸的ID、诺友
	private boolean isShareNN;

	public Share(String sImageUrl, String sText, String sHttp, String id,boolean isShareNN) {
		// super() only calls Object's constructor and could be left out without changing
		// behaviour.
		super();
		this.sImageUrl = sImageUrl;
		this.sText = sText;
		this.sHttp = sHttp;
		this.id = id;
		this.isShareNN = isShareNN;
	}
	
	

	public Share(String sImageUrl, String sText, String sHttp) {
		super();
		this.sImageUrl = sImageUrl;
		this.sText = sText;
		this.sHttp = sHttp;
	}



	public String getsImageUrl() {
		return sImageUrl;
	}

	public void setsImageUrl(String sImageUrl) {
		this.sImageUrl = sImageUrl;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public String getsHttp() {
		return sHttp;
	}

	public void setsHttp(String sHttp) {
		this.sHttp = sHttp;
	}

	public boolean isShareNN() {
		return isShareNN;
	}

	public void setShareNN(boolean isShareNN) {
		this.isShareNN = isShareNN;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	
	
	
}
