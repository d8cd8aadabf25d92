/*
 * Shows the stats of the logged-in online user and lets them change the password and visibility,
 * or share the game. Each onResume, when isAvailable() is true, getProfile fetches a
 * ";;"-separated record for online_user_id and fills the stat views and the visibility toggle.
 * Save runs ChangeName, which sends an optional new password hash and the current visible flag to
 * ic.changeProfile and closes the screen when the reply is "1". visible is shared: the toggle and
 * the fetched record both write it, and ChangeName reads it on the worker thread. Sharing goes
 * through the system chooser or through the Facebook SDK, which authorizes first when the session
 * is not valid.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineProfile extends CCSActivity {

	/**
	 * Stat views that getProfile's onPostExecute fills from the fetched record.
	 */
	TextView ranking;
	TextView matches_played;
	TextView matches_winned;
	TextView matches_losed;
	TextView goals_scored;
	TextView goals_received;
	TextView profile_name;
	ToggleButton visibleButton;
	
	/**
	 * Left empty, this makes ChangeName send an empty string instead of a hash; e.g. saving with
	 * both password fields blank only sends the visibility flag.
	 */
	String register_password="";
	int user = 0;
	/**
	 * Either 1 or 0; it starts at 1, so the toggle is checked until the first profile reply
	 * arrives.
	 */
	int visible = 1;
	
	//for facebook SHARE
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Read from this activity's private preferences for the stored access token and expiry.
	 */
	private SharedPreferences mPrefs;
	private String email;
	private String facebook_id;

	protected ChangeName _ChangeName;
	protected getProfile _getProfile;
	private AdView adView;

    /**
     * Characters @ & ? + at any position return false first; otherwise the string must fully match
     * a class of letters, digits, space, hyphen, underscore and the further listed characters, so
     * an empty string fails.
     */
    public boolean validUsername(String toValidate){

      if(toValidate.indexOf("@")>=0) return false;
      if(toValidate.indexOf("&")>=0) return false;
      if(toValidate.indexOf("?")>=0) return false;
      if(toValidate.indexOf("+")>=0) return false;

      return toValidate.matches("[a-zA-Z0-9 \\-_\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]+");
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	 // Runs on every resume, including the first show after onCreate, so the stats are fetched
    	 // again each time the screen comes back.
    	 if ( isAvailable() )
		 	{
    		    _getProfile = new getProfile();
			    _getProfile.execute(OnlineProfile.this);
		 	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_profile);

		validateOnlineUser();

		ranking = (TextView) findViewById(R.id.online_your_ranking);
    	matches_played = (TextView) findViewById(R.id.online_matches_played);
    	matches_winned = (TextView) findViewById(R.id.online_matches_winned);
    	matches_losed = (TextView) findViewById(R.id.online_matches_losed);
    	goals_scored = (TextView) findViewById(R.id.online_goals_scored);
    	goals_received = (TextView) findViewById(R.id.online_goals_received);

		final TextView tvpassword = (TextView) findViewById(R.id.register_password);
        final TextView tvrpassword = (TextView) findViewById(R.id.register_password_r);
		
        final Button SaveProfile = (Button) findViewById(R.id.button_save_profile);
		SaveProfile.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
		    		register_password = tvpassword.getText().toString();
		    		String rpassword = tvrpassword.getText().toString();
		    		// Only equality is checked here, with no length rule, unlike registration; two
		    		// blank fields are equal and save with no password change.
		    		if(register_password.equals(rpassword)){
		    			_ChangeName = new ChangeName();
			    		_ChangeName.execute(OnlineProfile.this);
		    		}
		    		else
		    			showMessageBar(R.string.passwords_match_error,R.string.try_again,false);	
		    }
		});
		
		final LinearLayout ChangePsswdShower = (LinearLayout) findViewById(R.id.profile_change_password_show);
		final LinearLayout ChangePsswd = (LinearLayout) findViewById(R.id.profile_change_password);
		ChangePsswdShower.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// The password section is only ever revealed; no listener here hides it again.
	    		ChangePsswd.setVisibility(View.VISIBLE);
	    	}
		});		
		final RelativeLayout FbShare = (RelativeLayout) findViewById(R.id.button_facebook_share);
		FbShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FacebookShare();
			}
		});
		final Button Share = (Button) findViewById(R.id.share_button);
		Share.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        String subject_to_share = "";
		        String text_to_share = "";
		        subject_to_share += getString(R.string.online_share_title);
		        text_to_share += getString(R.string.online_share_message);
		        // The username is formatted into the share text resource before the store link is
		        // appended.
		        text_to_share += ". "+getString(R.string.online_share_my_username, username);
		        text_to_share += " http://play.google.com/store/apps/details?id=cat.aat.crowncapssoccer";
		        
	            intent.putExtra(Intent.EXTRA_SUBJECT, subject_to_share);
		        intent.putExtra(Intent.EXTRA_TEXT, text_to_share);       
		        startActivity(Intent.createChooser(intent, "Share"));
	    	}
		});
		
		visibleButton = (ToggleButton) findViewById(R.id.button_visible_online);
		if(visible == 1) visibleButton.setChecked(true); else visibleButton.setChecked(false);

		visibleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle only changes visible locally; the value reaches ic when Save runs
				// ChangeName.
				if(visibleButton.isChecked()) visible = 1; else visible = 0;
			}
		});		
		
		
		//adding ads
	    Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free","0"));
	    // The same ads-free rule as on the registration screen: ads are skipped only while the
	    // current time in seconds is at or before a non-zero date_ads_free.
	    if(	dateAdsFree != 0	&&	System.currentTimeMillis()/1000 <= dateAdsFree){ }
	    else
		{
	    	adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		    LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);
		    layout.addView(adView);
		
		    AdRequest adRequest = new AdRequest();
		    
		    adView.loadAd(adRequest);
		}
        
    }   

    /************************************************
     *				FacebookShare					*
     ***********************************************/
    public void FacebookShare(){
    	// Restores any saved token and expiry before testing the session. A valid session sends
    	// the "me" request and posts to the wall. Otherwise it opens the authorize flow, whose
    	// onComplete calls this method again.
    	mAsyncRunner = new AsyncFacebookRunner(facebook);
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		
		if (access_token != null) 
			facebook.setAccessToken(access_token);


		if (expires != 0) 
			facebook.setAccessExpires(expires);

		if (facebook.isSessionValid()) {
			
			// The "me" request is asynchronous: its reply supplies email and id for
			// ic.loginFacebook, while the wall post below is sent without waiting for it.
			mAsyncRunner.request("me",
				new AsyncFacebookRunner.RequestListener() {
					public void onComplete(String response, Object state) {
						String json=response;
						JSONObject profile;
						try {
							profile = new JSONObject(json);
							// getString throws JSONException when the key is missing, so a reply
							// without email or id ends in the logging-problem bar.
							email = profile.getString("email");
							facebook_id = profile.getString("id");
							ic.loginFacebook(email, facebook_id);
						} 
						catch (JSONException e) {
							e.printStackTrace();
							showMessageBar(R.string.logging_problem,R.string.try_again,false);	
						} catch (IOException e) {
							e.printStackTrace();
							showMessageBar(R.string.logging_problem,R.string.try_again,false);	
						} 
					}
					@Override
					public void onIOException(IOException e, Object state) {
						showMessageBar(R.string.logging_problem,R.string.try_again,false);	
					}
					@Override
					public void onFileNotFoundException( FileNotFoundException e, Object state) {
						showMessageBar(R.string.logging_problem,R.string.try_again,false);	
					}
					@Override
					public void onMalformedURLException( MalformedURLException e, Object state) {
						showMessageBar(R.string.logging_problem,R.string.try_again,false);	
					}
					@Override
					public void onFacebookError(FacebookError e, Object state) {
						showMessageBar(R.string.logging_problem,R.string.try_again,false);	
					}
			});
			// Fields of the wall post: caption, description from the share message, picture, name
			// and link.
			Bundle parameters = new Bundle();
		    parameters.putString("caption", "Crown Caps Soccer");
		    parameters.putString("description", getString(R.string.online_share_message));
		    parameters.putString("picture", "http://www.game-studio.example/images/ccs-logo.png");
		    parameters.putString("name", "Crown Caps Soccer");
		    parameters.putString("link", "https://play.google.com/store/apps/details?id=cat.aat.crowncapssoccer");
		    
		    postToFacebookWall(parameters);

		} 
		else 
		{
			// Any error or cancel shows the logging-problem bar; only onComplete retries the
			// share.
			facebook.authorize(this, facebookPerms, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					FacebookShare();
				}
		        @Override
		        public void onFacebookError(FacebookError error) {
		        	showMessageBar(R.string.logging_problem,R.string.try_again,false);	
		        }
		
		        @Override
		        public void onError(DialogError e) {
					showMessageBar(R.string.logging_problem,R.string.try_again,false);	
		        }
	
		        @Override
		        public void onCancel() {
		        	showMessageBar(R.string.logging_problem,R.string.try_again,false);	
		        }
	    	});
		}
    }
    
    /****************************************************
     * 			onActivityResult AUTHORIZE FB			*
     ***************************************************/
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of the authorization activity to the Facebook object so that authorize
		// can complete and call its listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
    
	/* This AsyncTask is making connections in background 
     ***********************************************************/  
    protected class getProfile extends AsyncTask<Context, Integer, String> {
    	
    	@Override
    	protected String doInBackground(Context... params) {
    		// The result is the raw record, or KO when the reply is null or empty or an
    		// IOException occurs.
    		String status = "KO";
    		try {
    	            status=ic.getProfile(online_user_id);
    	            if(status==null || status.equals(""))
    	            	status = "KO";
    		} catch (IOException e) {
    			e.printStackTrace();
    			status = "KO";
    		}
    		
    		return status;
    	}
    	// This is called each time you call publishProgress()
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the screen busy while fetching; onPostExecute frees it before reading the
            // result.
            activityBusy(R.string.connecting_to_server);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            activityFree();
            if(result=="KO"){
            	showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
            }
            else{

                // Record fields by index: 1 visibility, 2 ranking, 3 wins, 4 losses, 5 goals
                // scored, 6 goals received; index 0 is not read here. Each view is updated only
                // when its index exists; e.g. "7;;1;;12;;5;;3;;20;;9" shows rank #12, 8 played, 5
                // won, 3 lost, and visibility on.
                String[] values = result.split(";;");
            	if(values.length>1 && values[1]!=null){
	                // Any number other than 1 counts as hidden and unchecks the toggle.
	                visible = Integer.parseInt(values[1]) == 1 ? 1 : 0;
	                if( visible == 1 )
	                	visibleButton.setChecked(true);
	                else
	                	visibleButton.setChecked(false);
            	}
            	if(values.length>2 && values[2]!=null)
	                ranking.setText(getString(R.string.profile_ranking)+ " #"+values[2]);

            	// Played is the sum of wins and losses, so it needs both indexes; e.g. 5 and 3
            	// give 8.
            	if(values.length>4 && values[3]!=null && values[4]!=null)
	                matches_played.setText(getString(R.string.profile_matches_played)+ " "+(Integer.parseInt(values[3]) + Integer.parseInt(values[4])));
            	
            	if(values.length>3 && values[3]!=null)
	                matches_winned.setText(getString(R.string.profile_matches_winned)+ " "+values[3]);

            	if(values.length>4 && values[4]!=null)
	                matches_losed.setText(getString(R.string.profile_matches_losed)+ " "+values[4]);

            	if(values.length>5 && values[5]!=null)
	                goals_scored.setText(getString(R.string.profile_goals_scored)+ " "+values[5]);

            	if(values.length>6 && values[6]!=null)
	                goals_received.setText(getString(R.string.profile_goals_received)+ " "+values[6]);
            }
        }
    	
    }
	/* This AsyncTask is making connections in background 
     ***********************************************************/  
    protected class ChangeName extends AsyncTask<Context, Integer, String> {
    	
    	@Override
    	protected String doInBackground(Context... params) {
    		String status;
    		try {
    			String md5password = "";
    			// Only a non-empty new password is hashed, with the same padded 32-digit MD5 hex
    			// as registration, so login keeps working with the new password.
    			if(!register_password.equals("")){
    				MessageDigest m = MessageDigest.getInstance("MD5");
		    		m.reset();
		    		m.update(register_password.getBytes());
		    		byte[] digest = m.digest();
		    		BigInteger bigInt = new BigInteger(1,digest);
		    		md5password = bigInt.toString(16);
		    		while(md5password.length() < 32 )
		    			md5password = "0"+md5password;
	    		}
    			
				String loginStatus = ic.changeProfile(online_user_id, md5password, visible);
				// A reply of "1" is OK; any other reply, an IOException or a missing MD5 algorithm
				// gives KO.
				status = (loginStatus!=null && loginStatus.equals("1")) ? "OK" : "KO";
			} catch (IOException e) {
				e.printStackTrace();
				status = "KO";
	    	}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				status = "KO";
			}
    		
    		return status;
    	}
    	// This is called each time you call publishProgress()
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activityBusy(R.string.connecting_to_server);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            activityFree();
            if(result=="KO"){
            	showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
            }
            else if(result=="OK"){
            	// Success closes the profile screen; KO keeps it open and shows the connection
            	// error bar.
            	OnlineProfile.this.changeScreen = true;
            	OnlineProfile.this.finish();
            }
            
        }
    	
    }
    

}
