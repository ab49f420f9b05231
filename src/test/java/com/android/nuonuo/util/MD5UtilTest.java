package com.android.nuonuo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Login sends DigestUtils.md5Hex(pwd); the password change sends MD5Util.getMD5String of the old
 * and new password, so both must be the same digest. Cached files are named by the MD5 of their URL.
 */
public class MD5UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stringDigestIsTheLowercaseHexThatLoginSends() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5String("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMD5String(""));
		for (String pwd : new String[] { "123456", "Passw0rd!", "密码abc" }) {
			assertEquals(DigestUtils.md5Hex(pwd), MD5Util.getMD5String(pwd));
		}
	}

	@Test
	public void fileDigestIsTheDigestOfItsBytesOrNullWhenUnreadable() throws Exception {
		File file = folder.newFile("photo.jpg");
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		assertEquals(DigestUtils.md5Hex(bytes), MD5Util.getFileMD5String(file));
		assertNull(MD5Util.getFileMD5String(new File(folder.getRoot(), "missing.jpg")));
	}
}
