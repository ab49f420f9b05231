/*
 * One photo in an album: its id, file path, rotation, whether it is selected, and the order in
 * which it was picked. It is Serializable together with PhotoAibum.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;

/**
 * 相册中的一张照片
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Integer, so it is null until set, unlike the int fields, which start at 0.
	 */
	private Integer id;// 图片id
	private String path;// 图片路径
	private int direction;// 图片方向（角度）
	/**
	 * The position and select fields are set separately. Clearing select does not reset position.
	 */
	private int position;// 选择时的顺序
	private boolean select;// 是否选中

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
