/*
 * Describes one skill a user offers: its name in content, description, note, price, place, service
 * mode and pictures. It is Serializable so it can be handed between screens. The addBtn flag marks
 * an entry that stands for the "add" button instead of a real skill, letting a single list hold
 * both kinds.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 技能（服务）
 */
public class Service implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;// 技能id
	private String content;// 技能名
	private String description;// 技能描述
	private String note;// 备注
	/**
	 * A boxed Double, so it is null until a price is set. Reading it into a double without a null
	 * check throws NullPointerException.
	 */
	private Double reward;// 价格
	private String locations;// 服务地点
	/**
	 * A plain int code; its meanings are defined outside this class.
	 */
	private int mode;// 服务方式
	private List<Media> media;// 技能图片
	private boolean addBtn;// 是否为“添加”按钮

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Double getReward() {
		return reward;
	}

	public void setReward(Double reward) {
		this.reward = reward;
	}

	public String getLocations() {
		return locations;
	}

	public void setLocations(String locations) {
		this.locations = locations;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public List<Media> getMedia() {
		return media;
	}

	public void setMedia(List<Media> media) {
		this.media = media;
	}

	public boolean isAddBtn() {
		return addBtn;
	}

	public void setAddBtn(boolean addBtn) {
		this.addBtn = addBtn;
	}
}
