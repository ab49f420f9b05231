/*
 * Maps a file name or path to a FileType category by its lower-cased extension, checked against
 * fixed lists in the order audio, video, image, document, archive and APK, falling back to OTHER.
 */
package com.android.nuonuo.util;

import com.android.nuonuo.gui.bean.FileType;

import java.util.Locale;

/**
 * 按扩展名判断文件类型
 */
public class FileHelper {

	private static final String[] AUDIO = { "mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "mid", "midi", "flac", "ape" };
	private static final String[] VIDEO = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm" };
	private static final String[] IMAGE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] DOC = { "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "rtf", "xml", "html", "htm" };
	private static final String[] ZIP = { "zip", "rar", "7z", "tar", "gz", "jar" };
	private static final String[] APK = { "apk" };

	/**
	 * 文件类型，见FileType（AUDIO..OTHER）
	 * @param path 文件名或路径
	 * @return
	 */
	public static int getCategoryFromPath(String path) {
		// An empty extension matches no list, so null paths and names without an extension are
		// OTHER.
		String ext = getExtension(path);
		if (matchExt(ext, AUDIO)) {
			return FileType.AUDIO;
		} else if (matchExt(ext, VIDEO)) {
			return FileType.VIDEO;
		} else if (matchExt(ext, IMAGE)) {
			return FileType.IMAGE;
		} else if (matchExt(ext, DOC)) {
			return FileType.DOC;
		} else if (matchExt(ext, ZIP)) {
			return FileType.ZIP;
		} else if (matchExt(ext, APK)) {
			return FileType.APK;
		}
		return FileType.OTHER;
	}

	/**
	 * 是否是mp4文件
	 * @param path
	 * @return
	 */
	public static boolean matchMP4(String path) {
		// The check ignores case, so "clip.MP4" matches too.
		return "mp4".equals(getExtension(path));
	}

	private static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, as in "a.b/c", so there is no
		// extension; "song.MP3" gives "mp3" and "file." gives "".
		if (index < 0 || index < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(index + 1).toLowerCase(Locale.US);
	}

	private static boolean matchExt(String ext, String[] exts) {
		for (String e : exts) {
			// Only the text after the last dot is compared, so "x.tar.gz" yields "gz" and counts
			// as an archive.
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
