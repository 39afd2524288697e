/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. Which apps a scan covers: all installed, third-party only, or running.
 */
package com.bangcle.acsdk.api;

public enum ScanRange {
	ALL, THIRD, RUNNING
}
