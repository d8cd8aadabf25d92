/*
 * Fetches a URL with an HTTP GET and returns the body as text, or parsed into a JSON object or
 * array. All three entry points go through getFromUrl, which sets 20-second connect and read
 * timeouts, adds an app-key header and, when available, a device-id header, and returns null on
 * any failure after logging it. The JSON wrappers also return null for an empty body, a body of
 * just "1", or text that does not parse.
 */
package com.dalnonix.appszoomsdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AZNetworkAccess {

   static JSONObject getJSONObjectfromURL(String url, Context mActivity) 
   {
      JSONObject jObject = null;
      String result = getFromUrl(url,mActivity);
      // Lines come back with "\n" appended, so a body holding only "1" arrives as "1\n" and an
      // empty body as ""; both, like null, skip parsing.
      if ((result != null) && (result.compareToIgnoreCase("1\n") != 0) && (result.compareToIgnoreCase("") != 0)){
         try{
            jObject = new JSONObject(result);
         }
         catch(JSONException e){
            DalnoNix.LogException(e);
         }
      }
      return jObject; 

   }   

   static JSONArray getJSONArrayfromURL(String url, Context mActivity) 
   {
      JSONArray jArray = null;
      String result = getFromUrl(url,mActivity);
      if ((result != null) && (result.compareToIgnoreCase("1\n") != 0) && (result.compareToIgnoreCase("") != 0)){
         try{
            jArray = new JSONArray(result);
         }
         catch(JSONException e){
            DalnoNix.LogException(e);
         }
      }
      return jArray; 

   }   

   static String getStringfromUrl(String url, Context mActivity) 
   {
      return getFromUrl(url,mActivity);

   }

   private static String getFromUrl(String url, Context mActivity) {
      try {
	  // Create a new HttpClient and GET request
	  int timeoutConnection = 20000; 
	  // Both timeouts are in milliseconds, so each limit is 20 seconds.
	  int timeoutSocket = 20000;

	  // Set the timeout in milliseconds until a connection is established.
	  // The default value is zero, that means the timeout is not used. 

	  HttpParams myParams = new BasicHttpParams();
	  HttpConnectionParams.setConnectionTimeout(myParams, timeoutConnection);
	  HttpConnectionParams.setSoTimeout(myParams, timeoutSocket);

	  HttpClient httpclient = new DefaultHttpClient(myParams);  
	  HttpGet httpget = new HttpGet(url);
      try {
         // If this throws NullPointerException, the trace is printed and the request goes on
         // without the header.
         httpget.addHeader("appkey", DalnoNix.appKey);
      }
      catch (NullPointerException n) {
         n.printStackTrace();
      }
      // The device-id header is left out when the id equals "ERROR", ignoring case.
      if(!DalnoNix.getOpenUDID().equalsIgnoreCase("ERROR"))
    	   httpget.addHeader("deviceid", DalnoNix.getOpenUDID());

         //2. Execute the call
         HttpResponse response = httpclient.execute(httpget);
         //3. Build the HttpEntity
         HttpEntity entity;
         entity = response.getEntity(); 
         //4. Recover the input stream 
         //Do the recovery in a try-catch block in case there are no network access
         InputStream is = entity.getContent();          
         try{
            // Decodes as ISO-8859-1; readLine strips each terminator and the loop adds "\n", so
            // CRLF becomes LF and a last line without a newline gains one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
               sb.append(line).append("\n");
            }
            return sb.toString();
         } 
         catch(Exception e){
            DalnoNix.LogException(e);
         }
         finally {
            // Closed whether or not the read succeeds.
            is.close();
         }
      } 
      catch(Exception e){
         DalnoNix.LogException(e);
      }
      // Reached only after a logged exception, either during the request or while reading the
      // body.
      return null;
   }

}
