/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls.
 */
package com.bangcle.av.util;

import java.io.File;

public class FileUtil {
	public static boolean exists(String path) {
		return new File(path).exists();
	}
}
