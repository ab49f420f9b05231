/*
 * Describes one label as shown in label lists and label pages: its name, icon and page images,
 * follower and post counts, a description, and flags for followed, selected and updated. Pinyin
 * fields sit beside the name so lists can be sorted or indexed by spelling. The selection time in
 * position is the sort key among selected labels.
 */
package com.android.nuonuo.gui.bean;

/**
 * 标签
 */
public class Label {

	private String labelName;// 标签名
	private String imageUrl;// 标签图标
	private String topImg;// 标签页顶部图片
	/**
	 * The follower count and post total are kept as strings, exactly as received, so they must be
	 * parsed before any arithmetic.
	 */
	private String careCount;// 关注人数
	private String total;// 动态总数
	private String tell;// 标签说明
	private boolean care;// 是否已关注
	private boolean select;// 是否选中
	private boolean update;// 是否有更新
	/**
	 * A time value taken when the label is selected. A larger value means a later selection, and
	 * this gives the order when sorting.
	 */
	private long position;// 选中的时间，用于排序
	private String pinYin;// 标签名全拼
	/**
	 * First letters of the name's pinyin, the short form of pinYin.
	 */
	private String fristPinYin;// 标签名首字母

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getCareCount() {
		return careCount;
	}

	public void setCareCount(String careCount) {
		this.careCount = careCount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public boolean isCare() {
		return care;
	}

	public void setCare(boolean care) {
		this.care = care;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isUpdate() {
		return update;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getFristPinYin() {
		return fristPinYin;
	}

	public void setFristPinYin(String fristPinYin) {
		this.fristPinYin = fristPinYin;
	}
}
