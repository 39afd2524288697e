/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Told what a scan found (an empty list when nothing).
 */
package com.bangcle.acsdk.api;

import java.util.List;

public interface AcScanAppsListener {
	void ScanAppComplete(List<CheatingItem> infoList);
}
