package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdSize (not served by any package registry): only the size
 * the app asks for.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
