/*
 * Groups the photos of one album folder under its name, with a photo count kept as a string, a
 * cover image id and the cover's rotation. It is Serializable, so it can be passed between screens
 * together with its PhotoItem list.
 */
package com.android.nuonuo.gui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册（MediaStore中的一个目录）
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 相册名
	private String count;// 照片数
	private int bitmap;// 封面图片id
	private int direction;// 封面图片方向
	/**
	 * Created empty with the object and returned as the same live list, so photos are added
	 * through getBitList; there is no setter.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();// 照片

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
