/*
 * Loads settings from the host app's resources, fetches interstitial ad JSON from a server on
 * background threads, and opens an interstitial activity to show it. start reads the debug, test,
 * preload and key resources in turn. When the key is valid, it reports any stored referrer,
 * fetches an untagged ad and resends saved events. One shared instance holds the fetched ads: a
 * single untagged object plus a JSON map keyed by tag. Each slot is cleared before a refetch and
 * filled again by the worker thread. Event reports that fail, or are made while offline, are saved
 * to a local database and resent one at a time on a later start.
 */
package com.dalnonix.appszoomsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DalnoNix {
	
	/**
	 * Gates both Log and LogException; set from the az_debug bool resource, and false when that
	 * resource is missing.
	 */
	private static boolean enabledLog = false;
	private static boolean enableTesting = false;
	/**
	 * Stays false until setPreloadImages runs, which sets it to true when the az_preload_images
	 * resource is missing.
	 */
	private static boolean preloadImages;
	
	/**
	 * Assigned at the end of start and handed out by getImageLoader for image preloading.
	 */
	private static AZImageLoader imageLoader;
	
    /**
     * Holds the az_appkey string resource only when it is exactly 32 characters long, and null
     * otherwise; every network entry point checks it before doing any work.
     */
    static String appKey = null;
	/**
	 * Set to false by start when WRITE_EXTERNAL_STORAGE is not granted; together with
	 * preloadImages it decides whether fetched ad images are preloaded.
	 */
	static boolean useCache = true;
	
	private static DalnoNix mDalnoNix = null;
	Context mContext;
	/**
	 * The current untagged ad, which is the first returned entry whose package is not installed;
	 * null while a fetch is pending or when no ad is available.
	 */
	private JSONObject jsonObject;
    /**
     * Maps each tag to its ad object; created by the first tagged fetch, and a tag's entry is
     * removed before that tag is fetched again.
     */
    private JSONObject taggedJSONObjects;
    
    DalnoNix() {
    }
    
    /**
     * Creates the shared instance on first use; it holds the context and the fetched ads.
     */
    static DalnoNix getInstance() {
        if (mDalnoNix == null) {
            mDalnoNix = new DalnoNix();
        }
        return mDalnoNix;
    }
    
    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to an Activity.
     */
    private void setContext(Context context) {
        mContext = context.getApplicationContext();
    }
    
	/**
	 * Order matters here. Debug output is read first so that later log calls take effect, and the
	 * key must be set before the referrer report, ad fetch and saved-event replay that depend on
	 * it. The permission checks only log, except the storage check, which turns the cache off.
	 */
	public static void start(Context context) {
		if (mDalnoNix == null) mDalnoNix = new DalnoNix();
		
		mDalnoNix.setContext(context);
		
		mDalnoNix.setDebuggerOutput(context);
		
		Log("SDK Version: " + AZConstants.SDK_VERSION, 1);
		
		mDalnoNix.setTesting(context);
		
		mDalnoNix.setPreloadImages(context);
		
		mDalnoNix.setAppKey(context);
		
		AZOpenUDID.sync(DalnoNix.getInstance().mContext);
		
		if (appKey != null) {
			checkReferrer(context);
			mDalnoNix.fetchAd();
			
			mDalnoNix.trackSavedEvents(context);
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
		
		if (!checkPermission(context, "android.permission.INTERNET")) {
			DalnoNix.Log("Error: INTERNET permission denied", 3);	
		}
		
		if (!checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			DalnoNix.Log("Error: WRITE_EXTERNAL_STORAGE permission denied, unable to use cache", 3);
			useCache = false;
		}
		
		imageLoader = new AZImageLoader(context);
	}
	
	static String getOpenUDID() {
		// Returns the literal "ERROR" until the OpenUDID sync has finished initializing.
		return (AZOpenUDID.isInitialized())?AZOpenUDID.getOpenUDID():"ERROR";
	}
	
	/**
	 * A lighter variant of start. It does not read the testing or preload flags, does not fetch an
	 * ad and creates no image loader; it only reports the referrer and resends saved events.
	 */
	static void startFromReceiver(Context context) {
		if (mDalnoNix == null) mDalnoNix = new DalnoNix();
		mDalnoNix.setContext(context);
		
		mDalnoNix.setDebuggerOutput(context);
		
		mDalnoNix.setAppKey(context);
		
		if (appKey != null) {
			checkReferrer(context);
			
			mDalnoNix.trackSavedEvents(context);
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
		
		if (!checkPermission(context, "android.permission.INTERNET")) {
			DalnoNix.Log("Error: INTERNET permission denied", 3);	
		}
	}
	
	void fetchAd() {
		fetchAd(null);
	}
	
	/**
	 * Removes the stored ad for this tag (or the untagged ad when tag is null), then starts a
	 * thread that requests a new list. isAdAvailable returns false until that thread stores a
	 * result.
	 */
	public static void fetchAd(final String tag) {
		if (appKey != null) {
			if (isOnline(DalnoNix.getInstance().mContext)) {
				Thread thr = new Thread()
				{
				    @Override
				    public void run() {
				    	String urlParams = DalnoNix.getInstance().prepareAdData(tag);
						JSONArray jArray = AZNetworkAccess.getJSONArrayfromURL(urlParams, DalnoNix.getInstance().mContext);
						
						if (jArray != null) {
							int lenArray = jArray.length();
							
							boolean adReady = false;
							
							// Take the first ad whose app is not already installed
							for (int i=0;i<lenArray;i++) {
								try {
									if (!DalnoNix.getInstance().isPackageExisted(jArray.getJSONObject(i).getString("pkg"))) {			
										// A null tag fills the untagged slot; any other tag gets
										// its own entry in the tagged map.
										if (tag == null) {
											DalnoNix.getInstance().jsonObject = jArray.getJSONObject(i);
											
											if (useCache && preloadImages) {
												preloadImages(jArray.getJSONObject(i));
											}
										} else {
											if (DalnoNix.getInstance().taggedJSONObjects == null) {
												DalnoNix.getInstance().taggedJSONObjects = new JSONObject();
											}
											DalnoNix.getInstance().taggedJSONObjects.put(tag, jArray.getJSONObject(i));
											
											if (useCache && preloadImages) {
												preloadImages(jArray.getJSONObject(i));
											}
										}
										adReady = true;
										break;
									}
								} catch (JSONException e) {
									LogException(e);
								}
							}
							
							// When the list is not empty but every package in it is already
							// installed, an all_ads_installed event is sent with the first entry,
							// from which prepareData takes impr_id or pkg.
							if (!adReady && lenArray > 0) {
								try {
									trackEvent(DalnoNix.getInstance().mContext, tag, "all_ads_installed", jArray.getJSONObject(0));
								} catch (JSONException e) {
									LogException(e);
								}
							}
							
						} else if (tag == null) {
							// If the request fails, the untagged slot stays empty; after a failed
							// tagged request, the tag that was removed earlier is still missing.
							DalnoNix.getInstance().jsonObject = null;
						}
				    }
				};
				// The clearing happens on the calling thread before the worker starts, so the
				// previous ad cannot be shown while the new one is loading.
				if (tag == null) {
					DalnoNix.getInstance().jsonObject = null;
				} else if (DalnoNix.getInstance().taggedJSONObjects != null && 
						DalnoNix.getInstance().taggedJSONObjects.has(tag)) {
					DalnoNix.getInstance().taggedJSONObjects.remove(tag);
				}
				thr.start();
			} else {
				DalnoNix.Log("Error: no internet connection!", 3);
			}
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
			if (mDalnoNix == null) {
				Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
			}
		}
	}
	
	public static boolean isAdAvailable() {
		return isAdAvailable(null);
	}
	
	/**
	 * Reads only the in-memory state. After the not-initialized log, getInstance creates an empty
	 * instance, so the result is false.
	 */
	public static boolean isAdAvailable(final String tag) {
        boolean result = false;
		if (mDalnoNix == null) {
			Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		if (tag == null) {
			if (DalnoNix.getInstance().jsonObject != null) result = true;
		} else {
			if (DalnoNix.getInstance().taggedJSONObjects != null) {
	            result = DalnoNix.getInstance().taggedJSONObjects.has(tag);
			}
		}
		return result;
	}
	
	public static void showAd(Activity activity) {
		if (mDalnoNix == null) {
			Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		if (appKey != null) {
			showAd(activity, null);
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
	}
	
	public static void showAd(Activity activity, final String tag) {
		if (mDalnoNix == null) {
			Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		// When there is no ad to show, it logs and starts a fetch instead, so that a later call
		// can show the ad.
		if (tag == null && DalnoNix.getInstance().jsonObject == null) {
			DalnoNix.Log("No ad available", 1);
			fetchAd(null);
		} else if (tag != null && DalnoNix.getInstance().taggedJSONObjects == null) {
			DalnoNix.Log("Warn: no ad for "+tag+" tag", 2);
			fetchAd(tag);
		} else if (tag != null && !DalnoNix.getInstance().taggedJSONObjects.has(tag)) {
			DalnoNix.Log("Warn: no ad for "+tag+" tag", 2);
			fetchAd(tag);
		} else if (appKey != null) {
			
			// Any tag other than TP_App_Close (compared ignoring case) is posted to the root
			// view's message queue, so the launch runs later on the UI thread; TP_App_Close
			// launches at once.
			if (tag == null || tag.compareToIgnoreCase("TP_App_Close") != 0) {
				View v = activity.getWindow().getDecorView().getRootView();
				v.post(new Starter(activity, tag));
			} else {
				showAdRun(activity, tag);
			}
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
	}
	
	/**
	 * Carries the activity and tag to showAdRun when the posted view callback runs.
	 */
	private static class Starter implements Runnable {
        private Activity activity;
        private String tag;
        
        public Starter(Activity activity, String tag) {
            this.activity = activity;
            this.tag = tag;
        }
        
        @Override
        public void run() {
        	showAdRun(activity, tag);
        }
    }
	
	/**
	 * Does nothing when the activity is null or finishing. Otherwise it passes the ad JSON as a
	 * string extra, reports ad_show, starts the interstitial with no transition animation, and
	 * then fetches a replacement for the same tag.
	 */
	private static void showAdRun(final Activity activity, final String tag) {
		if (activity != null && !activity.isFinishing()) {
			try {
				if (isOnline(activity)) {
					try {
						Intent mIntent = new Intent (activity, DalnoNixInterstitialActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
						
						if (tag == null && DalnoNix.getInstance().jsonObject != null) {
							mIntent.putExtra("jsonObject", DalnoNix.getInstance().jsonObject.toString());
							trackEvent(activity, tag, "ad_show", DalnoNix.getInstance().jsonObject);
						} else {
							// If the tagged ad was removed after the check in showAd, this returns
							// without launching and without fetching again.
							if (DalnoNix.getInstance().taggedJSONObjects == null || 
									!DalnoNix.getInstance().taggedJSONObjects.has(tag)) return;
							mIntent.putExtra("jsonObject", DalnoNix.getInstance().taggedJSONObjects.getJSONObject(tag).toString());
							trackEvent(activity, tag, "ad_show", DalnoNix.getInstance().taggedJSONObjects.getJSONObject(tag));
						}
						
						mIntent.putExtra("tag", tag);
		
						activity.startActivity(mIntent);
						
						activity.overridePendingTransition(0, 0);
						DalnoNix.Log("Showing Ad", 1);						
					} catch (JSONException e) {
						LogException(e);
					}
		
					// The ad that was just shown stays stored until this refetch clears it at the
					// start of fetchAd.
					fetchAd(tag);
				} else {
					DalnoNix.Log("Error: no internet connection!", 3);
				}
			} catch (ActivityNotFoundException e) {
				DalnoNix.Log("Error showing interstitial, have you declared the interstitial activity in your AndroidManifest.xml?", 3);
			}
		}
	}
	
	/**
	 * Builds the URL on the calling thread, so event_ts records when the event happened. When
	 * offline, or when the request returns null, the full URL is saved for later replay.
	 */
	static void trackEvent(Context mContext, String tag, String event, JSONObject jsonObject) {
		if (appKey != null) {
			final String urlParams = prepareData(tag, event, jsonObject);
			if (isOnline(mContext)) {
				Thread thr = new Thread()
				{
				    @Override
				    public void run() {
						String response = AZNetworkAccess.getStringfromUrl(urlParams, mContext);
						if (response == null) {
							saveEvent(mContext, urlParams);
						}
				    }
				};
				thr.start();
			} else {
				saveEvent(mContext, urlParams);
				DalnoNix.Log("Error: no internet connection!", 3);
			}
		} else {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
	}
	
	/**
	 * Stores the whole request URL as the event; a database error is only logged, and the event is
	 * lost.
	 */
	private static void saveEvent(Context mContext, String urlParams) {
		try {
			AZEventDBAdapter eventsData = new AZEventDBAdapter(mContext);
            eventsData.open();
			eventsData.createEvent(urlParams);
            eventsData.close();
		} catch (SQLiteException e) {
			LogException(e);
		}
	}
	
	/**
	 * Does nothing when offline; if reading the database fails, the list stays null and nothing is
	 * sent.
	 */
	private void trackSavedEvents(Context mContext) {
		if (isOnline(mContext)) {
			List<String> eventsList = null;
			try {
				AZEventDBAdapter eventsData = new AZEventDBAdapter(mContext);
	            eventsData.openRead();
	            eventsList = eventsData.getAllEvents();
	            eventsData.close();
			} catch (SQLException e) {
				LogException(e);
			}
            
            if (eventsList != null) {
            	trackEventsList(mContext, eventsList);
            }
		}
	}
	
	/**
	 * Sends the events one at a time. Each thread sends the first URL, deletes it from the
	 * database on success, and then recurses on the rest of the list in a new thread. A null
	 * response ends the chain, so that event and all later ones stay stored for the next replay.
	 * For example, three saved URLs lead to at most three threads in turn, each with a list one
	 * shorter.
	 */
	private static void trackEventsList(final Context mContext, final List<String> eventsList) {
		
		final int eventsCount = eventsList.size();
		
		if (eventsCount > 0) {
			Thread eventTracking = new Thread() {
		    	
		        @Override
				public void run() {
		        	String urlParams = eventsList.get(0);
		        	String response = AZNetworkAccess.getStringfromUrl(urlParams, mContext);
			    	if (response != null) {
			    		try {
							AZEventDBAdapter eventsData = new AZEventDBAdapter(mContext);
				            eventsData.open();
				            eventsData.deleteEvent(urlParams);
				            eventsData.close();
						} catch (SQLiteException e) {
							LogException(e);
						}
			    		if (eventsCount > 1) {
			    			trackEventsList(mContext, eventsList.subList(1, eventsCount));
			    		}
					}
		        }
		    };
		    eventTracking.start();
		}
	}
	
	/**
	 * Builds the event-tracking URL. The host comes from the adsdk.host system property or the
	 * default, followed by the test or production API path and then the query parameters. A JSON
	 * error returns an empty string.
	 */
	private static String prepareData(String tag, String event, JSONObject jsonObject) 
	{
		String url = System.getProperty("adsdk.host", "http://www.adsdk.example/");
		
		if (isTesting()) {
			url += AZConstants.PATH_TEST_API;
			url += "/";
		} else {
			url += AZConstants.PATH_API;
			url += "/";
		}
		url += AZConstants.PATH_EVENTTRACKING;
		
		String urlParams = "";
			
		try {
	        Uri.Builder uri = Uri.parse(url).buildUpon();
	        uri.appendQueryParameter("app_key", appKey);
	        uri.appendQueryParameter("sdk_v", String.valueOf(AZConstants.SDK_VERSION));
	        if (tag != null) {
	        	uri.appendQueryParameter("tag", tag);
	        }
	        uri.appendQueryParameter("event", event);
	        // Seconds since the epoch, cast to int.
	        uri.appendQueryParameter("event_ts", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
	        // Only one identifier is attached, chosen in this order: impr_id, then pkg, then the
	        // referrer.
	        if (jsonObject.has("impr_id")) {
	        	uri.appendQueryParameter("impr_id", jsonObject.getString("impr_id"));
	        } else if (jsonObject.has("pkg")) {
	        	uri.appendQueryParameter("pkg", jsonObject.getString("pkg"));
	        } else if (jsonObject.has(AZConstants.REFERRER)) {
	        	uri.appendQueryParameter(AZConstants.REFERRER, jsonObject.getString(AZConstants.REFERRER));
	        }
	        
	        urlParams = uri.build().toString();
		} catch (JSONException e) {
			LogException(e);
		}
		
		return urlParams;
	}
	
	/**
	 * Builds the fetch-ad URL with the same base and key, plus the screen size as width x height
	 * (for example "720x1280"), the manufacturer and the model. The istablet and iswifi flags are
	 * added only when true. It reads mContext, so start must have run first.
	 */
	private String prepareAdData(final String tag) 
	{
		String url = System.getProperty("adsdk.host", "http://www.adsdk.example/");
		
		if (isTesting()) {
			url += AZConstants.PATH_TEST_API;
			url += "/";
		} else {
			url += AZConstants.PATH_API;
			url += "/";
		}
		url += AZConstants.PATH_FETCHAD;
		
        Uri.Builder uri = Uri.parse(url).buildUpon();
        uri.appendQueryParameter("app_key", appKey);
        uri.appendQueryParameter("sdk_v", String.valueOf(AZConstants.SDK_VERSION));
        if (tag != null) {
        	uri.appendQueryParameter("tag", tag);
        }
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int theWidth = display.getWidth();
		int theHeight = display.getHeight();
        uri.appendQueryParameter("screen", String.valueOf(theWidth)+"x"+String.valueOf(theHeight));
        uri.appendQueryParameter("manufact", Build.MANUFACTURER);
        uri.appendQueryParameter("model", Build.MODEL);
        if (isTablet()) {
        	uri.appendQueryParameter("istablet", "1");
        }
        if (isWifiConn(mContext)) {
        	uri.appendQueryParameter("iswifi", "1");
        }
        
        return uri.build().toString();
	}
	
	static AZImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * A key of any length other than 32 is rejected and cleared. If the resource is missing,
	 * appKey keeps its previous value, which is null on the first start.
	 */
	private void setAppKey(Context mContext) {
		try {
			appKey = mContext.getResources().getString(mContext.getResources().getIdentifier("az_appkey", "string", mContext.getPackageName()));
	    	if (appKey.length() != 32) {
	    		DalnoNix.Log("Error: Wrong appKey!", 3);
	    		appKey = null;
	    	}
		} catch (NullPointerException e) {
			DalnoNix.Log("Error: appKey not defined!", 3);
		} catch (Resources.NotFoundException e) {
			DalnoNix.Log("Error: appKey not defined!", 3);
		}
	}
	
	/**
	 * A missing az_debug resource turns logging off.
	 */
	private void setDebuggerOutput(Context mContext) {
		try {
			enabledLog = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_debug", "bool", mContext.getPackageName()));
		} catch (NullPointerException e) {
			enabledLog = false;
		} catch (Resources.NotFoundException e) {
			enabledLog = false;
		}
	}
	
	/**
	 * A missing az_test resource selects the production API path.
	 */
	private void setTesting(Context mContext) {
		try {
			enableTesting = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_test", "bool", mContext.getPackageName()));
		} catch (NullPointerException e) {
			enableTesting = false;
		} catch (Resources.NotFoundException e) {
			enableTesting = false;
		}
	}
	
	/**
	 * Unlike the other flags, this one defaults to true when the resource is missing.
	 */
	private void setPreloadImages(Context mContext) {
		try {
			preloadImages = mContext.getResources().getBoolean(mContext.getResources().getIdentifier("az_preload_images", "bool", mContext.getPackageName()));
		} catch (NullPointerException e) {
			preloadImages = true;
		} catch (Resources.NotFoundException e) {
			preloadImages = true;
		}
	}
	
	/**
	 * Calls DisplayImage with a null target and empty callbacks for whichever vertical and
	 * horizontal image URLs are present, so the images are requested before the ad is shown.
	 */
	private static void preloadImages(JSONObject jsonObject) {
		try {
			if (jsonObject.has("img_vert")) {
				DalnoNix.getImageLoader().DisplayImage(jsonObject.getJSONObject("img_vert").getString("url"), null, new AZImageLoader.ImageLoaderCallbacks() {
					@Override
					public void onLoaded() {
					}
					@Override
					public void onImageError() {
					}
				});
			}
			if (jsonObject.has("img_hori")) {
				DalnoNix.getImageLoader().DisplayImage(jsonObject.getJSONObject("img_hori").getString("url"), null, new AZImageLoader.ImageLoaderCallbacks() {
					@Override
					public void onLoaded() {
					}
					@Override
					public void onImageError() {
					}
				});
			}
		} catch (JSONException e) {
			LogException(e);
		}
	}
	
	static boolean isTesting() {
		return enableTesting;
	}
	
	/**
	 * Checks the permission for the calling process or this app, and returns true only when it is
	 * granted.
	 */
	private static boolean checkPermission(Context mContext, String permission) {
		int res = mContext.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);      
	}
	
	/**
	 * Levels 0 to 3 map to verbose, debug, warn and error, and any other level is dropped. Nothing
	 * is logged unless az_debug turned logging on; the not-initialized messages elsewhere call
	 * Log.e directly and skip this gate.
	 */
	static void Log(String message, int logLevel) {
		if (enabledLog) {
			if (logLevel == 0) {
				Log.v("AZ - SDK", message);
			} else if (logLevel == 1) {
				Log.d("AZ - SDK", message);
			} else if (logLevel == 2) {
				Log.w("AZ - SDK", message);
			} else if (logLevel == 3) {
				Log.e("AZ - SDK", message);
			}
		}
	}
	
	static void LogException(Exception message) {
		if (enabledLog) {
			message.printStackTrace();
		}
	}
	
	/**
	 * Scans every installed application for an exact package-name match.
	 */
	private boolean isPackageExisted(String targetPackage) {
		boolean retVal = false;
		PackageManager pm=mContext.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
		        if(packageInfo.packageName.equals(targetPackage)) {
		        	retVal = true;
		        	break;
		        }
		}
		return retVal; 
	}
	
	/**
	 * A stored referrer is reported once as an app_open event and then removed, so later starts do
	 * not send it again; commit writes the removal synchronously.
	 */
	static void checkReferrer(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (sp.getString(AZConstants.REFERRER_KEY, null) != null) {
			try {
				trackEvent(mContext, null, "app_open", new JSONObject().put(AZConstants.REFERRER, sp.getString(AZConstants.REFERRER_KEY, "")));
			} catch (JSONException e) {
				LogException(e);
			}
			DalnoNix.Log("Tracking referrer", 1);
			sp.edit().remove(AZConstants.REFERRER_KEY).commit();
		}
	}
	
	/**
	 * Treats the device as online when ACCESS_NETWORK_STATE is denied. It returns false only when
	 * there is no active network, or the active network is neither connected nor connecting.
	 */
	private static boolean isOnline(Context mActivity) {
		boolean retVal = true;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
	        	retVal = false;
		} catch (SecurityException e) {
			DalnoNix.Log("Error: ACCESS_NETWORK_STATE permission denied", 3);
		}
		
		return retVal;
	}
	
	/**
	 * When the permission is denied, the starting value true is kept, so iswifi=1 is sent.
	 */
	private static boolean isWifiConn(Context mActivity) {
    	boolean retVal = true;
    	try {
    		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            retVal = networkInfo != null && networkInfo.isConnected();
        } catch (SecurityException e) {
        	DalnoNix.Log("Error: ACCESS_NETWORK_STATE permission denied", 3);
		}
        
        return retVal;
    }
    
    /**
     * Large and extra-large screen layouts count as tablets, because the masked size bits are
     * compared with SCREENLAYOUT_SIZE_LARGE.
     */
    static boolean isTablet() {
    	return ((DalnoNix.getInstance().mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
