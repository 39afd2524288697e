/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. What ProcessMonitorService calls: findNewProcess for each newly seen running package
 * (true when it was flagged); isVirus for a package that the SDK's own engine flags.
 */
package com.bangcle.acsdk.api;

public interface NewProcessCaller {
	Boolean findNewProcess(String pkg);

	void isVirus(String pkg);
}
