/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Told when a virus-data update ends.
 */
package com.bangcle.acsdk.api;

public interface AcUpdateListener {
	void updateComplete(int result, String path);
}
