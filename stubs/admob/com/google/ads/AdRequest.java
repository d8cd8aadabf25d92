package com.google.ads;

/**
 * Stand-in for the old AdMob SDK's AdRequest (not served by any package registry). It carries
 * nothing: the stand-in AdView serves no ad.
 */
public class AdRequest {
}
