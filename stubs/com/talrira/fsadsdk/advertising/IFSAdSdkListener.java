// Stand-in for the ad SDK's IFSAdSdkListener: told when manage() has initialised the SDK.
package com.talrira.fsadsdk.advertising;

public interface IFSAdSdkListener {
	void onFSAdSdkInitialized();
}
