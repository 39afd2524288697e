/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Told how a VersionHelper.updateVirus request ended (status 0: the server took it).
 */
package com.bangcle.av.util;

public interface UpdateVersionListen {
	void updateComplete(int status, String ver);
}
