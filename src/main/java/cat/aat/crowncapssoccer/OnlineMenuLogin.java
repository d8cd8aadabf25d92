/*
 * Signs a user into the online game. The send button checks the typed credentials and starts a
 * Login task, which hashes the password and asks the server for the user id. On success the task
 * stores the name, hash, session value and id as options, then registers for GCM push messages and
 * closes the screen. The forgot-password link sends the typed username to the server through
 * ForgetPassword. A banner ad is shown unless a stored ad-free date is still in the future.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OnlineMenuLogin extends CCSActivity {
	
	protected Login	_Login;
	protected ForgetPassword _ForgetPassword;
	
	/**
	 * Set by the click handlers on the UI thread and read by the tasks' doInBackground.
	 */
	String login_username;
	String login_password;
	
	private AdView adView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen, which it would otherwise keep alive.
		if (adView != null) adView.destroy();
	}

	@Override
	public void onResume() {
	    super.onResume();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.online_menu_login);
		
		ImageView BannerTitle = (ImageView)findViewById(R.id.banner_title);
		BannerTitle.setOnClickListener(new View.OnClickListener() {   
			   public void onClick(View v) {
				   
				   // Tapping the banner opens ContentScreen with page "coming_features".
				   Intent ComingFeaturesIntent = new Intent(OnlineMenuLogin.this, ContentScreen.class);
		    	   changeScreen = true;
		    	   ComingFeaturesIntent.putExtra("page", "coming_features");
		    	   startActivity(ComingFeaturesIntent);
				   
			   }
		});
		
		final TextView tvusername = (TextView) findViewById(R.id.login_username);
		final TextView tvpassword = (TextView) findViewById(R.id.login_password);		
	    
		Button OnlineGameLoginSend = (Button)findViewById(R.id.button_online_login_send);
		OnlineGameLoginSend.setOnClickListener(new View.OnClickListener() {   
		     public void onClick(View v) {
		    	 
		    	 login_username = tvusername.getText().toString();
		    	 login_password = tvpassword.getText().toString();
		    	 
		    	 // Empty fields are reported first. A login needs a username of at least 3
		    	 // characters and a password of at least 4: "ab" with "secret" reports an invalid
		    	 // username.
		    	 if(login_username.equals("") || login_password.equals("")) {
		    		 			    		 
		    		 showMessageBar(R.string.complete_all_fields, R.string.try_again, false);
		    		 
		    	 }else if (login_password.length() > 3 && login_username.length() > 2) {
		    		 
		    		 _Login = new Login();
		    		 _Login.execute(OnlineMenuLogin.this); 
		    		 
		    	 }else if(login_username.length() <= 2) {
		    		 
		    		 showMessageBar(R.string.invalid_username, R.string.try_again, false);
		    		 
		    	 }else if(login_password.length() <= 3) {
		    		 
		    		 showMessageBar(R.string.invalid_password, R.string.try_again, false);
		    		 
		    	 }else {
		    		 
		    		 showMessageBar(R.string.something_fails, R.string.try_again, false);
		    	 }
		    	 
			         
		    	 
		     }
		});
		
		TextView OnlineGameRememberPassword = (TextView)findViewById(R.id.login_forget_password);
		OnlineGameRememberPassword.setOnClickListener(new View.OnClickListener() {   
		     public void onClick(View v) {
		    	 
		    	 login_username = tvusername.getText().toString();
		    	 
		    	 // A reset request needs a username of at least 3 characters, the same minimum as
		    	 // login.
		    	 if(login_username.length() > 2) {
		    		 
		    		 _ForgetPassword = new ForgetPassword();
		    		 _ForgetPassword.execute(OnlineMenuLogin.this); 
		    		 
		    	 }else if(login_username.length() <= 2) {
		    		 
		    		 showMessageBar(R.string.invalid_username, R.string.try_again, false);
		     		 
		    	 }		    	
			     
		     }
		});
		
		// The stored value is epoch seconds; 0 or a past time shows the banner.
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		if(dateAdsFree == 0 || System.currentTimeMillis()/1000 > dateAdsFree) {
			// Create the adView		    
		    adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		    LinearLayout layout = (LinearLayout)findViewById(R.id.online_menu_login_ads);

		    // Add the adView to it
		    layout.addView(adView);

		    // Initiate a generic request to load it with an ad
		    AdRequest adRequest = new AdRequest();
		    adView.loadAd(adRequest);	    
		}

	}
	
	/**
	 * Reports "OK" whenever rememberPassword returns without an IOException; its return value is
	 * not inspected.
	 */
	protected class ForgetPassword extends AsyncTask<Context, Integer, String> {
    	    
		@Override
        protected String doInBackground(Context... params) {
                
        	String s = "KO";
	        	        
	        try {
	        	ic.rememberPassword(login_username);
	        	s = "OK";			
			} catch (IOException e) {
				e.printStackTrace();				
			}
        	
            return s;
            
    	}
 
        @Override
        protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
        }
 
        @Override
        protected void onPreExecute() {
                
        	super.onPreExecute();
        	
        	activityBusy(R.string.connecting_to_server);
        	
        }
 
        @Override
        protected void onPostExecute(final String result) {
        	
        	super.onPostExecute(result);
        	activityFree();
        	
        	if(result == "KO") {
        		
        		showMessageBar(R.string.connecting_to_server_error, R.string.try_again_later, false);
        		
        	}else if(result == "OK") {        		
        		
        		// The screen stays open; only the confirmation bar is shown.
        		changeScreen = true;
        		
        		showMessageBar(R.string.login_forget_password_confirmation, R.string.login_forget_password_confirmation_m, true);
        		
        	}
        }	        	
	}
		
	protected class Login extends AsyncTask<Context, Integer, String> {
    	    
		@Override
        protected String doInBackground(Context... params) {
                
        	// Result codes: "KO2" if MD5 is unavailable, "KO1" on a network error, "KO" for
        	// rejected credentials, "OK" on success.
        	String s = "KO2";
        	
        	try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.reset();
				// getBytes uses the platform default charset, so the hash depends on it for
				// non-ASCII passwords.
				m.update(login_password.getBytes());
				byte[] digest = m.digest();
				// Signum 1 makes the digest a positive number, so the hex string has no minus sign
				// but loses leading zeros.
				BigInteger bigInt = new BigInteger(1,digest);
				String hashtext = bigInt.toString(16);
				// Now we need to zero pad it if you actually want the full 32 chars.
			    while(hashtext.length() < 32 ){
			      hashtext = "0"+hashtext;
			    }
	        	        
		        try {
	
		        	String _login_id_user = ic.loginUser(login_username, hashtext);
		        	
		        	// The server reply "" or "0" means rejection; otherwise it is "id;;hash", and
		        	// at least two fields are needed for values[1].
		        	if(!_login_id_user.equals("") && !_login_id_user.equals("0")) {
		        		
		        		String[] values = _login_id_user.split(";;");
		        		
		        		d.setOption("online_username", login_username);
		        		// Only the hex digest is stored as the password, never the typed text.
		        		d.setOption("online_password", hashtext);
		        		d.setOption("online_hash", values[1]);
		        		d.setOption("online_user_id", values[0]);   		
		        		
		        		s = "OK";
		        	
		        	}else s = "KO";
		        	
				} catch (IOException e) {
					e.printStackTrace();
					s = "KO1";
				}
				
			} catch (NoSuchAlgorithmException e) {
				// s stays "KO2"
			}
        	
            return s;
            
    	}
 
        @Override
        protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
        }
 
        @Override
        protected void onPreExecute() {
                
        	super.onPreExecute();
        	
        	activityBusy("Logging in...");
        	
        }
 
        @Override
        protected void onPostExecute(final String result) {
        	
        	super.onPostExecute(result);
        	activityFree();
        	
        	// Reference comparison matches because doInBackground returns these same literals.
        	if(result == "KO") {
        		
        		showMessageBar(R.string.invalid_user_password_title, R.string.invalid_user_password_message, false);
        		
        	}else if(result == "KO1") {
        		
        		showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
        		
        	}else if(result == "KO2") {
        		
        		showMessageBar(R.string.logging_problem, R.string.try_again, false);
        		
        	}else if(result == "OK") {

                // Device and manifest support for GCM are checked before the device is registered
                // with the sender id.
                GCMRegistrar.checkDevice(OnlineMenuLogin.this);
                GCMRegistrar.checkManifest(OnlineMenuLogin.this);
                GCMRegistrar.register(OnlineMenuLogin.this, "YOUR_GCM_SENDER_ID");
        		
        		// Marks the transition before finishing, as the other screens do when they leave.
        		changeScreen = true;
        		OnlineMenuLogin.this.finish();
			}
		}
		
	}

}
