// Stand-in for the ad SDK's LinkListener: the app's say over ads that open a link.
package com.talrira.fsadsdk.advertising;

public interface LinkListener {
	boolean canShowAdWithLink(String linkUrl);

	boolean clickAdWithLink(String linkUrl);
}
