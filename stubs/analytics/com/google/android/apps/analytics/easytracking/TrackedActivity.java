package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * Stand-in for Google Analytics' TrackedActivity (the old EasyTracker SDK), which is not served
 * by any package registry. The real class reports each activity's start and stop to Analytics;
 * this one is a plain Activity that reports nothing.
 */
public class TrackedActivity extends Activity {
}
