package com.velverel.initerzhan.jiaoming;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 增量更新用到的文件校验。
 */
public class DiffTool {
	/** 文件的 MD5（32 位小写十六进制）；读不了时为 null */
	public static String getMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, len);
			}
			in.close();
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
