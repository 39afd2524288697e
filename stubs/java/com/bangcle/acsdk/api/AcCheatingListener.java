/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Told of one app that a monitor flagged.
 */
package com.bangcle.acsdk.api;

public interface AcCheatingListener {
	void findOne(CheatingItem item);
}
