/*
 * Holds one entry of a file listing, either a file or a folder, as plain fields filled through
 * setters and read back through getters. No field is checked or derived from another, so whoever
 * fills it keeps the path, parent path and flags consistent.
 */
package com.android.nuonuo.gui.bean;

/**
 * 文件浏览中的一项（文件或文件夹）
 */
public class FileBean {

	private String fileName;// 文件名
	private String fileAbsolutePath;// 绝对路径
	private String parentPath;// 上级目录
	/**
	 * Size as a long. The class never computes it, so it stays 0 until it is set.
	 */
	private long fileSize;// 文件大小
	private int fileType;// 文件类型，见FileType
	/**
	 * The modification time is kept as a ready-made string, so any date formatting is done by
	 * whoever sets it.
	 */
	private String lastModifyDate;// 最后修改时间
	/**
	 * The file and dir flags are independent and both start false. Setting one never changes the
	 * other.
	 */
	private boolean file;// 是否是文件
	private boolean dir;// 是否是文件夹

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileAbsolutePath() {
		return fileAbsolutePath;
	}

	public void setFileAbsolutePath(String fileAbsolutePath) {
		this.fileAbsolutePath = fileAbsolutePath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}
}
