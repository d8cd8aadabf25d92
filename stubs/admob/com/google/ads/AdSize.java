package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdSize (not served by any package registry): only the size
 * the app asks for, a banner as wide as the screen and 50 dp high.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
