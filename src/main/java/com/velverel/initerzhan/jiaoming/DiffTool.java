package com.velverel.initerzhan.jiaoming;

import java.io.File;

import name.wwd.util.LhzUtil;

/**
 * 增量更新用到的文件校验。
 */
public class DiffTool {
	/** 文件的 MD5（32 位小写十六进制）；读不了时为 null */
	public static String getMD5(File file) {
		return LhzUtil.getFileMD5(file);
	}
}
