/*
 * Lets the player reach online play by opening the register or login screens, or by signing in
 * with Facebook. Each time the screen resumes with a network connection, a background task polls
 * the game server for its status. If the server never reports ready, the task sends the player to
 * a server notice page. If it is ready, the task skips straight to the online menu when a stored
 * account validates, and otherwise reveals the access buttons. A Facebook sign-in posts the
 * profile to the game server, stores the returned account in `d`, registers for push messages and
 * opens the online menu with the profile on top.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUser extends CCSActivity{
	private String name, email, facebook_id;
    private AsyncFacebookRunner mAsyncRunner;
    private SharedPreferences mPrefs;
    /**
     * Holds the status check started by the latest resume; a new task replaces it on every resume.
     */
    checkServerStatus _checkServerStatus;
    TextView online_loading_message;
    private AdView adView;
    String username = "";
    int user = 0;
    int intents = 0;

	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_user);  
                
        ImageView BannerTitle = (ImageView)findViewById(R.id.banner_title);
        BannerTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent ComingFeaturesIntent = new Intent(OnlineUser.this, ContentScreen.class);
				changeScreen = true;
				ComingFeaturesIntent.putExtra("page", "coming_features");
				startActivity(ComingFeaturesIntent);	
			}
		});
                
        Button OnlineGameRegister = (Button)findViewById(R.id.button_online_register);
        OnlineGameRegister.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open the registration screen
				Intent OnlineGameRegisterIntent = new Intent(OnlineUser.this, OnlineMenuRegister.class);
				changeScreen = true;
				startActivity(OnlineGameRegisterIntent);					
			}			
        });
        
        Button OnlineGameLogin = (Button)findViewById(R.id.button_online_login);
        OnlineGameLogin.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open the login screen
				Intent OnlineGameLoginIntent = new Intent(OnlineUser.this, OnlineMenuLogin.class);
				changeScreen = true;
				startActivity(OnlineGameLoginIntent);					
			}			
        });
        
        RelativeLayout OnlineFbLogin = (RelativeLayout)findViewById(R.id.button_facebook_access);
        OnlineFbLogin.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Login into Facebook
				FacebookLogin();				
			}			
        });
        
        // The option holds a Unix time in seconds, compared against the clock converted from
        // milliseconds. Ads show when it is "0" (nothing bought) or already past, so a stored 1000
        // with a clock at 2000 s shows ads. A non-numeric value makes `parseLong` throw.
        Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		if(dateAdsFree == 0 || ((System.currentTimeMillis() / 1000) > dateAdsFree)){
	        // Create the adView
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout) findViewById(R.id.online_ads);
			// Add the adView
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen, which it would otherwise keep alive.
		if (adView != null) adView.destroy();
	}

	public void onResume(){
		super.onResume();
		// Without a connection no check runs, and the screen stays as laid out.
		if(isOnline()){
			_checkServerStatus = new checkServerStatus();
			_checkServerStatus.execute(this);
		}
	}
	
	public void FacebookLogin(){
		  mAsyncRunner = new AsyncFacebookRunner(facebook);
	      // Reads a saved token and expiry from this activity's private preferences, so a session
	      // that is still valid skips the login dialog.
	      mPrefs = getPreferences(MODE_PRIVATE);
	      String access_token = mPrefs.getString("access_token", null);
	      long expires = mPrefs.getLong("access_expires", 0);

	      if(access_token != null) {
	    	  facebook.setAccessToken(access_token);
	      }

	      // Zero is the default for a missing expiry, so nothing is set in that case.
	      if(expires != 0) {
	    	  facebook.setAccessExpires(expires);
	      }
	  
	      if(!facebook.isSessionValid()) {
	          // Errors and cancellation are ignored, leaving the player on this screen with no
	          // message.
	          facebook.authorize(this, facebookPerms, new DialogListener() {
	              public void onComplete(Bundle values) {
	            	  LoginOrRegister();
	              }

				public void onFacebookError(FacebookError e) {}
				public void onError(DialogError e) {}
				public void onCancel() {}
            });
		}else{
			LoginOrRegister();
		}
	}
	
	/**
	 * Needs `mAsyncRunner`, which only `FacebookLogin` creates, so it must not be called before
	 * that method has run once.
	 */
	public void LoginOrRegister(){
		mAsyncRunner.request("me", new RequestListener() {
		    public void onComplete(String response, Object state) {
		        try {
						// process the response here
						JSONObject json = new JSONObject(response);
						// `getString` throws `JSONException` when a field is absent, for example
						// when no email is granted. The handler below only logs it, so nothing
						// else happens.
						name = json.getString("name"); 
						email = json.getString("email");
						facebook_id = json.getString("id");
						// A null reply does nothing. "0" stores nothing new but still tests any
						// stored account. Any other reply must have at least four ";;" parts in
						// the order id, hash, username, password. For example "12;;ab;;joe;;pw"
						// stores id "12", hash "ab", username "joe" and password "pw".
						String loginStatus = ic.loginFacebook(email, facebook_id, name);
						if(loginStatus != null){
						    if(!loginStatus.equals("0")){
						    	String[] values = loginStatus.split(";;");
						    	d.setOption("online_username", values[2]);
						    	d.setOption("online_password", values[3]);
						    	d.setOption("online_hash", values[1]);
						    	d.setOption("online_user_id", values[0]);
							}
						    
						    if(validateOnlineUser()){
								  GCMRegistrar.checkDevice(OnlineUser.this);
								  GCMRegistrar.checkManifest(OnlineUser.this);
								  // Registers this device with GCM so the account can receive push
								  // messages.
								  GCMRegistrar.register(OnlineUser.this, "YOUR_GCM_SENDER_ID");
								  Intent OnlineGameIntent = new Intent(OnlineUser.this, OnlineMenu.class);
								  changeScreen = true;
								  startActivity(OnlineGameIntent);
								  // Started after the online menu, so the profile opens on top of
								  // it and back returns to the menu; `finish` then drops this
								  // screen from the stack.
								  Intent OnlineProfile = new Intent(OnlineUser.this, cat.aat.crowncapssoccer.OnlineProfile.class);
								  startActivity(OnlineProfile);
								  finish();
						    }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }

			public void onIOException(IOException e, Object state) {}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {}
			public void onMalformedURLException(MalformedURLException e, Object state) {}
			public void onFacebookError(FacebookError e, Object state) {}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  // Hands the result of the Facebook authorize activity back to the SDK; without it the
		  // `DialogListener` in `FacebookLogin` would never be called.
		  facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	protected class checkServerStatus extends AsyncTask<Context, Integer, String> {
		/**
		 * Counts server attempts and is reset for each run; it is separate from the activity's own
		 * `intents` field.
		 */
		int intents;

  		@Override
  		protected String doInBackground(Context... params) {
  			String status_online;
  			try {
  			    String status = "";
  	    		intents = 0;
  				// Asks again while fewer than five attempts have been made and the reply is empty
  				// or nonzero. Replies "1", "1", "0" stop after three attempts.
  				while(intents < 5 && (status == "" || Integer.parseInt(status) != 0)){
  					intents++;
  					status = ic.getServer("status");
  				}
  				
  				// Re-tests the reply because the loop also ends when attempts run out; a "0" on
  				// the fifth attempt still counts as OK.
  				if(intents >= 5 && (status == "" || Integer.parseInt(status) != 0)){
  					status_online = "KO";
  				}else{
  					status_online = "OK";
  				}
  			} catch (IOException e) {
  				status_online = "KO";
  				e.printStackTrace();
  			}
  			return status_online;
  		}

  		@Override
  		protected void onProgressUpdate(Integer... values) {
  			super.onProgressUpdate(values);
  		}

  		@Override
  		protected void onPreExecute() {
  			super.onPreExecute();
  			// Shows the connecting message; only the OK branch releases it, because the KO branch
  			// leaves the screen.
  			activityBusy(R.string.connecting_to_server);
  		}
  		
  		@Override
  		protected void onPostExecute (String result) {
  			super.onPostExecute(result);
  			if(result == "KO"){
  				Intent ServerIntent = new Intent(OnlineUser.this, ContentScreen.class);
  				ServerIntent.putExtra("page", "server");
  				changeScreen = true;
  				startActivityForResult(ServerIntent, 0);
  				finish();
  			}else if(result == "OK"){
  				activityFree();					  
  				// A stored account that validates skips this screen entirely.
  				if(validateOnlineUser()){
  					  Intent OnlineGameIntent = new Intent(OnlineUser.this, OnlineMenu.class);
  					  changeScreen = true;
  					  startActivity(OnlineGameIntent);
   					  finish();
  				}else{
  					// With no valid account, hiding the loading message leaves the register, login
  					// and Facebook options in view.
  					online_loading_message = (TextView)findViewById(R.id.online_loading_message);
  					online_loading_message.setVisibility(View.GONE);
  				}
  			}
  		}
  	}
}
