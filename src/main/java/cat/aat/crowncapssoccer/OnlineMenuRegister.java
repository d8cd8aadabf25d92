/*
 * Registers a new online account from the form on this screen and then logs the user in with the
 * same details. The send button's listener copies the five fields into the register_ fields,
 * checks them locally and only then starts Register. Register hashes the password and calls
 * ic.userRegister; on success, its onPostExecute starts Login. Login sends the same hash to
 * ic.loginUser, writes the reply through d.setOption, registers with GCM and closes the screen.
 * The worker threads read the register_ fields, so they are set on the UI thread before each task
 * starts.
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

public class OnlineMenuRegister extends CCSActivity {

	protected Login _Login;
	protected Register _Register;
	/**
	 * These three fields pass the form to both tasks; the click listener overwrites them on every
	 * press, before Register is executed.
	 */
	String register_username;
	String register_email;
	String register_password;
	private AdView adView;

    /**
     * The result comes from the full-match regex at the end, which fails for an empty string and
     * for any character outside its class, including space, @, &, ? and +; e.g. "bob_7" passes and
     * "bo b" fails.
     */
    public boolean validUsername(String toValidate){

      // Reject spaces and special characters
      if(toValidate.indexOf(" ")>0) return false;
      if(toValidate.indexOf("@")>0) return false;
      if(toValidate.indexOf("&")>0) return false;
      if(toValidate.indexOf("?")>0) return false;
      if(toValidate.indexOf("+")>0) return false;

      return toValidate.matches("[a-zA-Z0-9-_]+");
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The banner is released with the screen, which it would otherwise keep alive.
    	if (adView != null) adView.destroy();
    }

    @Override
    public void onResume(){
    	super.onResume();

    }
    /**
     * Wires the title image, the send button and the ad banner; nothing reaches ic until the send
     * button's checks all pass.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_menu_register);
        
        ImageView BannerTitle = (ImageView) findViewById(R.id.banner_title);
        BannerTitle.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 Intent ComingFeaturesIntent = new Intent(OnlineMenuRegister.this, ContentScreen.class);
		   		 // changeScreen is set on the activity before ContentScreen is opened with the
		   		 // page extra coming_features, as it is before each finish in these tasks.
		   		 OnlineMenuRegister.this.changeScreen = true;
		   		 ComingFeaturesIntent.putExtra("page", "coming_features");
		   		 startActivity(ComingFeaturesIntent);
	         }
	    });
        
        final TextView tvusername = (TextView) findViewById(R.id.register_username);
        final TextView tvemail = (TextView) findViewById(R.id.register_email);
        final TextView tvremail = (TextView) findViewById(R.id.register_email_confirm);
        final TextView tvpassword = (TextView) findViewById(R.id.register_password);
        final TextView tvrpassword = (TextView) findViewById(R.id.register_password_r);
		final Button OnlineGameRegisterSend = (Button) findViewById(R.id.button_online_register_send);
		OnlineGameRegisterSend.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		register_username = tvusername.getText().toString();
	    		register_email = tvemail.getText().toString();
	    		String remail = tvremail.getText().toString();
	    		register_password = tvpassword.getText().toString();
	    		String rpassword = tvrpassword.getText().toString();
	    		// The repeated email is not part of this emptiness check; if it is empty, it fails
	    		// the match test below and shows the emails message.
	    		if(register_username.equals("") || 
	    				register_email.equals("") || 
	    				register_password.equals("") || 
	    				rpassword.equals(""))
	    		{
	    			showMessageBar(R.string.complete_all_fields,R.string.try_again,false);	
	    		}
	    		else
		    	{
	    			// Register starts only when all five rules hold: equal emails, equal
	    			// passwords, password of 4 or more characters, username of 3 or more, and a
	    			// valid username; e.g. username "ab" fails because 2 > 2 is false.
	    			if(register_email.equals(remail) && 
	    				register_password.equals(rpassword) && 
	    				register_password.length()>3 && 
	    				register_username.length()>2 && 
	    				validUsername(register_username))
	    			{
	    				_Register = new Register();
			    		_Register.execute(OnlineMenuRegister.this);
	    			}
	    			else
	    			{
	    				// Only the first failing rule is reported, in this order: username
	    				// characters, username length, password length, email match, password
	    				// match; e.g. "a b" with a short password gets the invalid-username bar.
	    				if(!validUsername(register_username))
	    				{
	    					showMessageBar(R.string.invalid_username,R.string.try_with_only_numbers_and_letters,false);	
	    				}
	    				else
	    				{
		    				if(register_username.length()<=2)
		    				{
		    					showMessageBar(R.string.username_short,R.string.minimum3,false);	
		    				}
		    				else
		    				{
		    					if(register_password.length()<=3)
			    				{
			    					showMessageBar(R.string.password_short,R.string.minimum4,false);	
			    				}
			    				else
			    				{
			    					if(!register_email.equals(remail))
				    				{
				    					showMessageBar(R.string.emails_match_error,R.string.try_again,false);	
				    				}
				    				else
				    				{
				    					if(!register_password.equals(rpassword))
					    				{
					    					showMessageBar(R.string.passwords_match_error,R.string.try_again,false);	
					    				}
					    				else
					    				{
					    					showMessageBar(R.string.connecting_to_server_error,R.string.try_again_later,false);	
					    				}
				    				}
			    				}
		    				}
	    				}
	    			}
		    		
		    	}
		    }
		});
		
		//adding ads
	    Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free","0"));
	    // date_ads_free is compared to the current time in whole seconds; a stored 0 or a past
	    // value shows the banner, and a value one hour ahead hides it for that hour.
	    if(	dateAdsFree != 0	&&	System.currentTimeMillis()/1000 <= dateAdsFree){ }
	    else
		{
	    	// adView is created only on this branch and stays null otherwise, which is why
	    	// onDestroy checks it before destroy.
	    	adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		    LinearLayout layout = (LinearLayout)findViewById(R.id.online_menu_register_ads);
		    layout.addView(adView);
		
		    AdRequest adRequest = new AdRequest();
		    
		    adView.loadAd(adRequest);
		}

    }

	/* This AsyncTask is making connections in background 
     ***********************************************************/  
    protected class Login extends AsyncTask<Context, Integer, String> {
    	
    	/**
    	 * Returns OK, KO for an empty or "0" reply, KO1 on IOException, or KO2 when MD5 is not
    	 * available, since that catch leaves the starting value.
    	 */
    	@Override
    	protected String doInBackground(Context... params) {
    		String status = "KO2";
    		try {
    			MessageDigest m = MessageDigest.getInstance("MD5");
	    		m.reset();
	    		m.update(register_password.getBytes());
	    		byte[] digest = m.digest();
	    		// Signum 1 reads the digest as a positive number, and toString(16) drops leading
	    		// zeros, so the loop puts them back; e.g. a digest whose first byte is 0x0a gives
	    		// 31 hex digits and one zero is prepended.
	    		BigInteger bigInt = new BigInteger(1,digest);
	    		String md5password = bigInt.toString(16);
	    		while(md5password.length() < 32 )
	    			md5password = "0"+md5password;
	    		try {
	    			String loginStatus = ic.loginUser(register_username, md5password);
					
					if(!loginStatus.equals("") && !loginStatus.equals("0")){
						// A success reply is split on ";;": index 0 is written as online_user_id
						// and index 1 as online_hash, together with the username and the hashed
						// password.
						String[] values = loginStatus.split(";;");
						d.setOption("online_username", register_username);
						d.setOption("online_password", md5password);
						d.setOption("online_hash", values[1]);
						d.setOption("online_user_id", values[0]);
						
						status = "OK";
					}
					else
					{
						status = "KO";
					}
				} catch (IOException e) {
					e.printStackTrace();
					status = "KO1";
				}
	    			
	    	} catch (NoSuchAlgorithmException e) {}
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
            // The screen is marked busy before the worker runs and freed first thing in
            // onPostExecute, whatever the result.
            activityBusy("Logging in...");
        }
        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            activityFree();
            // KO2 matches none of these branches, so that result frees the screen without any
            // message.
            if(result=="KO"){
            	showMessageBar(R.string.invalid_user_password_title,R.string.invalid_user_password_message,false);
            }
            else if(result=="KO1"){
            	showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
            }
            else if(result=="OK"){
            	// After a successful login, the device and manifest are checked, the app is
            	// registered with GCM under the sender id and the screen is closed.
            	GCMRegistrar.checkDevice(OnlineMenuRegister.this);
                GCMRegistrar.checkManifest(OnlineMenuRegister.this);
                GCMRegistrar.register(OnlineMenuRegister.this, "YOUR_GCM_SENDER_ID");
                OnlineMenuRegister.this.changeScreen = true;
            	OnlineMenuRegister.this.finish();
            }
            
        }
    	
    }
    
	/* This AsyncTask is making connections in background 
     ***********************************************************/  
    protected class Register extends AsyncTask<Context, Integer, String> {
    	@Override
    	protected String doInBackground(Context... params) {
    		// Starts as KO so that a missing MD5 algorithm, whose catch is empty, still ends as
    		// KO.
    		String status = "KO";
    		try {
        		MessageDigest m = MessageDigest.getInstance("MD5");
	    		m.reset();
	    		m.update(register_password.getBytes());
	    		byte[] digest = m.digest();
	    		BigInteger bigInt = new BigInteger(1,digest);
	    		// The same padded MD5 hex as in Login, so the hash sent here is the same one Login
	    		// sends next.
	    		String md5password = bigInt.toString(16);
	    		while(md5password.length() < 32 )
	    			md5password = "0"+md5password;
				// The username is passed as both the first and the last argument; a reply of "1"
				// means OK, and any other reply becomes the result itself.
				String loginStatus = ic.userRegister(register_username, register_email, md5password, register_username);
				if(loginStatus!=null && loginStatus.equals("1")){
					status = "OK";
				}
				else
				{
					// Server's error message is shown to the user
					status = loginStatus;
				}
					
	    	} catch (NoSuchAlgorithmException e) {}
	    	catch (IOException e){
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
            activityBusy("Logging in...");
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            activityFree();
            if(result=="KO"){
            	showMessageBar(R.string.connecting_to_server_error,R.string.try_again_later,false);
            }
            else if(result=="OK"){
            	// A success shows the confirmation bar and starts Login with the same register_
            	// fields, so the user does not retype anything.
            	showMessageBar(R.string.user_registered_succesfully,R.string.confirmation_email,true);
            	_Login = new Login();
		   		_Login.execute(OnlineMenuRegister.this);
            }
            else
            {
            	// Any result other than KO or OK is the reply text from doInBackground, shown with
            	// a fixed second line.
            	showMessageBar(result,"sorry...",false);
            }
            
        }
    	
    }

    
}
