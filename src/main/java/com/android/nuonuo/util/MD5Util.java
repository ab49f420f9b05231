/*
 * Computes MD5 digests as lower-case hex strings, either of a string through commons-codec or of a
 * file's bytes streamed through MessageDigest.
 */
package com.android.nuonuo.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具：字符串和文件的MD5，32位小写十六进制（与登录时DigestUtils.md5Hex一致）
 */
public class MD5Util {

	/**
	 * 字符串（UTF-8）的MD5
	 * @param str
	 * @return
	 */
	public static String getMD5String(String str) {
		return DigestUtils.md5Hex(str);
	}

	/**
	 * 文件内容的MD5，读取失败返回null
	 * @param file
	 * @return
	 */
	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// The file is read in 8 KB blocks, so a large file is never held in memory at once.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return new String(Hex.encodeHex(digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
