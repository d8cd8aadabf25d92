/*
 * Holds string key names, an SDK version number (15) and URL path segments shared by the package's
 * classes; all are compile-time constants.
 */
package com.dalnonix.appszoomsdk;

interface AZConstants {

   final String ADVERTUDID_KEY  = "advertudid";
   final String REFERRER_KEY = "DalnoNixInstallReferrer";
   final String REFERRER = "referrer";
   final int SDK_VERSION = 15;

//paths
   final String PATH_API                  = "sdk";
   final String PATH_TEST_API             = "sdk_sandbox";
   final String PATH_FETCHAD              = "fetchAd";
   final String PATH_EVENTTRACKING        = "eventTracking";
   final String MALFORMED                 = "error/malformed";

}
