/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Which passes follow the blacklist: signature (VSCAN), similarity (SIMSCAN) or both.
 */
package com.bangcle.acsdk.api;

public enum ScanType {
	ALL, VSCAN, SIMSCAN
}
