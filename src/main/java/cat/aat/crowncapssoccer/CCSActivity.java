/*
 * Serves as the base for the game's screens. While a screen is in front, it stays bound to
 * MusicService, and a changeScreen flag decides whether leaving the screen pauses the music or
 * leaves it playing for the next screen. It checks the stored online login by recomputing an MD5
 * hex digest and clears the login on any mismatch. It scales sizes so that a 360x592 dp design
 * fits the device. A sliding status bar shows busy or result messages, and the busy flag also
 * blocks isAvailable. Shirt previews are drawn onto a square canvas area.
 */
package cat.aat.crowncapssoccer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * Base activity class. Music playback is managed here; it also provides
 * objects and functions to the other menus.
 */

public class CCSActivity extends TrackedActivity {
	
	/**
	 * Set in onServiceConnected. It is null before the connection arrives and after a disconnect.
	 */
	public MusicService mServ;
	/**
	 * Guards doBindService and doUnbindService, so each bind is matched by exactly one unbind.
	 */
	public boolean mIsBound = false;
	/**
	 * Set to true just before moving to another screen, so stopMusic skips pausing and the music
	 * carries on. onResume clears it again.
	 */
	public boolean changeScreen = false;
	/**
	 * Music plays only when both this flag and the stored "music" option allow it.
	 */
	public boolean playMusic = true;
	/**
	 * Set by activityBusy and cleared by activityFree. While it is true, isAvailable returns false
	 * and further activityBusy calls are ignored.
	 */
	public boolean busy = false;
	public String currentTheme = "main";
	/**
	 * A pending theme change. The next resumeMusic call, made either from startMusic or on
	 * connection, passes currentTheme and then clears this flag.
	 */
	public boolean changeTheme = false;	
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	String[] facebookPerms = new String[] { "email" , "publish_stream", "friends_about_me", "offline_access" };
	
	/* Instance of DataLayer */
	DataLayer d = new DataLayer(this);
	
	/* Instance of InternetConnection */
	final InternetConnection ic = new InternetConnection();

	
	/* Basic size for the activity views */
	double ccsWidth = 360;
	double ccsHeight = 592;
	
	/* Real mobile size */
    double mobWidth = 0;
    /**
     * Filled in by getRatio with the screen size in dp.
     */
    double mobHeight = 0;
    
    /* Some online user params */
    String online_hash;
    /**
     * These login fields are loaded from the stored options by validateOnlineUser.
     */
    int online_user_id;
    String username;
    String password;

	@Override
	public void onResume()
    {
		super.onResume();      
		// Clears the flag so that a later pause without moving to another screen pauses the music.
		changeScreen = false;		 
		startMusic();		
    }
	
	
	@Override
    public void onPause()
    {
        super.onPause(); 
        stopMusic();
    }
	
	@Override
	public void onBackPressed(){
		// Marks this as a move to another screen, so the onPause that follows unbinds without
		// pausing the music.
		changeScreen = true;
		finish();
	}
	
	/**
     * Check if user is a valid user .
     * @return True or False
     */
    
    public boolean validateOnlineUser(){
	   // Any empty stored field makes the check fail. The user id defaults to "0", so it is empty
	   // only when an empty value was stored.
	   boolean status = true;
       username = d.getOption("online_username","");
       password = d.getOption("online_password","");
       String str_online_user_id = d.getOption("online_user_id","0");	   
	   online_hash = d.getOption("online_hash","");

	   if (
			   		(username.equals(""))
			   		||
			   		(password.equals(""))
			   		||
			   		(online_hash.equals(""))
			   		||
			   		(str_online_user_id.equals(""))
			   
			   ) { status = false; }
	   else {
	   
		   //Check if facebook access token hasn't expired
           if (password.equals("facebook")) {
	   			// Facebook logins store the literal "facebook" as their password, so only those
	   			// logins get a token refresh.
	   			facebook.extendAccessTokenIfNeeded(this, null);
           }
	   			
		   // Empty ids were already rejected, so this parse always runs. A non-numeric id throws
		   // NumberFormatException, which is not caught here.
		   if (str_online_user_id.equals("")) online_user_id = 0; 
		   	else online_user_id = Integer.parseInt(str_online_user_id);
	   
		   // The order is id, then password, then username, then a fixed suffix. Any change to
		   // this order changes every digest, and stored hashes stop matching.
		   String secret_word = online_user_id + password + username + "YOUR_SECRET_SALT";
		   MessageDigest m;
			try {
				  m = MessageDigest.getInstance("MD5");
				  m.reset();
				  m.update(secret_word.getBytes());
				  byte[] digest = m.digest();
				  // Signum 1 makes the digest read as positive. toString(16) drops leading zeros,
				  // so the loop pads the result back to 32 hex digits. For example, a digest whose
				  // first byte is 0x0a yields 31 digits and gains one "0".
				  BigInteger bigInt = new BigInteger(1,digest);
				  String generated_secret = bigInt.toString(16);
			  	  while(generated_secret.length() < 32 ){
			  	      generated_secret = "0"+generated_secret;
			  	  }
			  	  
			  	  // The comparison is case-sensitive, and toString(16) gives lowercase digits, so
			  	  // only a lowercase stored hash can match.
			  	  if (!online_hash.equals(generated_secret)) {
			  		status = false;			  	  
			  	  } 
			} catch (NoSuchAlgorithmException e) {
				  e.printStackTrace();
				  status = false;
			}
	   }
       // On failure, all four options are reset, with the id going back to "0". The user is then
       // sent to OnlineUser, with changeScreen set so the music keeps playing.
       if (!status) {
			d.setOption("online_username","");
		   	d.setOption("online_password","");
		   	d.setOption("online_hash","");
		   	d.setOption("online_user_id","0");
		   
		   	
		   	// Without this check, OnlineUser would relaunch itself over and over.
		   	if (!(this instanceof OnlineUser) ) {
				Intent OnlineUserIntent = new Intent(this, OnlineUser.class);
				changeScreen = true;
				startActivity(OnlineUserIntent);
				finish();
			}
	   }
    	   
	   return status;
   }
    
   /**
    * Start music playback bind to activity class
    */
    
    public void startMusic(){
    	if (d.getOption("music","true").equals("true") && playMusic) {
    		// Binding is asynchronous, so on a first run mServ is still null at this point. The
    		// service is then started, and onServiceConnected resumes playback later. Otherwise
    		// playback resumes here straight away.
    		doBindService();        
    		if (mServ == null) {
    			Intent music = new Intent();
    			music.setClass(this, MusicService.class);
    			startService(music);    	      
    		} else {    		        
	        	if (changeTheme) {
	        		mServ.resumeMusic(currentTheme);
					changeTheme = false;
				} else {
					mServ.resumeMusic();
				}
	        }
    	}
    }
 
    /**
     * Stop music playback if user are going to another menu
     */
    
    public void stopMusic(){
    	// The music is paused only when the user is not moving to another of the game's screens.
    	// Unbinding happens in every case.
    	if ( !changeScreen ){
    		if ( mIsBound && (mServ != null) ) {
    			mServ.pauseMusic();
    		}
    	}
    	doUnbindService();
    }

    /**
     * Records the theme and flags it, so the next startMusic call or service connection hands it
     * to resumeMusic.
     */
    public void musicSetTheme(String newTheme){
    	if (currentTheme != newTheme) {
    		currentTheme = newTheme;
    		changeTheme = true;
    	}
    }
    
    private ServiceConnection Scon =new ServiceConnection(){
    	public void onServiceConnected(ComponentName name, IBinder binder) {
    		mServ = ((MusicService.ServiceBinder)binder).getService();
    		if (changeTheme) {
    			mServ.resumeMusic(currentTheme);
    			changeTheme = false;
    		} else {
    			mServ.resumeMusic();
    		}
    		
		}
    	// Nulls mServ, so the next startMusic goes down the startService path again.
    	public void onServiceDisconnected(ComponentName name) {
    		mServ = null;
		}
    };
    
    void doBindService(){
    	if (!mIsBound) {
            // BIND_AUTO_CREATE creates the service if it is not running yet.
            bindService(new Intent(this, MusicService.class), Scon,Context.BIND_AUTO_CREATE );
            mIsBound = true;
        }           
    }
    
    void doUnbindService(){
       
    	if(mIsBound){
            unbindService(Scon);
            mIsBound = false;
        }
    }
    
    
    /* Screen funcs */
    
    /**
     * Get equivalency on pixels of a given density lib pixels
     * @param 	value
     * @return	px_value
     */
    public int getSize(int value){

    	DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    	// Converts dp to px at the density's scale. For example, 10 at 240 dpi gives 15.
    	return (int) (value * (metrics.densityDpi / 160f));
    }
    
    /* Connection funcs */
    
    /**
     * Check if connection is available
     */
    
    public boolean isAvailable(){
    	
    	if (busy) return false;
    	    	
    	// isOnline shows an error bar itself when there is no network, so callers do not have to
    	// show one.
    	return isOnline();
    }

    /**
     * Verify if connectivity is available for 2/3/4 Mobile-Wifi 
     */
    
    public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    
		    // A connection that is still being set up also counts as online.
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		        return true;
		    }
		    
		    /* No connection: show an error message */
   			showMessageBar(R.string.connecting_to_server_error, R.string.try_again_later , false);
		    
		    return false;
	    }

    /* Scale funcs */
    
    /**
     * Get a ratio between activity size and mobiles
     * @return	double ratio between both sizes
     */
    public double getRatio(){
    	
    	// Converts the screen size to dp and keeps the smaller of the two axis ratios, so the
    	// whole 360x592 design fits. For example, 720x1280 px at 320 dpi gives 360x640 dp, with
    	// ratios 1.0 and about 1.08, so the method returns 1.0.
    	Display display = getWindowManager().getDefaultDisplay(); 
   		int width = display.getWidth();  // deprecated
   		int height = display.getHeight();  // deprecated
   		
   		mobWidth = dp(width);
   		mobHeight = dp(height);   		
   		
   		double w_ratio = mobWidth/ccsWidth;
   		double h_ratio = mobHeight/ccsHeight;
   		double ratio;
   		
   		if (h_ratio < w_ratio) ratio = h_ratio; else ratio = w_ratio;

   		mobHeight = mobWidth*ratio;
   		return ratio;	   		
    }

    
    /**
     * Convert a size from dp to px
     * @param 	size
     * @return	px_value
     */
    public int px(double size){
    	// Recomputes the ratio from the display on every call.
    	return px(size,getRatio());
    }
    /**
     * Convert a size from dp to px
     * @param 	size
     * @param	ratio
     * @return	px_value
     */
    public int px(double size,double ratio){
    	DisplayMetrics metrics = this.getResources().getDisplayMetrics();
   		// The result is truncated by the int cast. For example, size 10 with ratio 1.0 at 320 dpi
   		// gives 20 px.
   		return (int) (size * ratio * (metrics.densityDpi / 160f));
    }
    
    /**
     * Convert a size from px to dp
     * @param 	size
     * @return	dp_value
     */

    public double dp(double size){
    	DisplayMetrics metrics = this.getResources().getDisplayMetrics();
   		// Reverses getSize and applies no ratio. For example, 720 px at 320 dpi gives 360 dp.
   		return size / (metrics.densityDpi / 160f);
    }
    
    /**
     * Posts to the user's Facebook wall. The request blocks, so it runs off the UI thread. Once it
     * returns, a busy screen is freed, and a failed post shows the login problem.
     * @param	parameters	the post's fields
     */
    public void postToFacebookWall(final Bundle parameters){
    	new Thread() {
    		@Override
    		public void run() {
    			boolean posted = false;
    			try {
    				String response = facebook.request("me/feed", parameters, "POST");
    				System.out.println(response);
    				posted = true;
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			// The result is copied into a final variable so the UI-thread Runnable can read
    			// it.
    			final boolean failed = !posted;
    			runOnUiThread(new Runnable() {
    				public void run() {
    					// activityFree is called only when a busy bar is actually up.
    					if (busy) activityFree();
    					if (failed) showMessageBar(R.string.logging_problem, R.string.try_again, false);
    				}
    			});
    		}
    	}.start();
    }
    
    /* Messages bar */
    
    /**
     * Add loading message and freeze activity
     * @param 	status_message
     */
    public void activityBusy(int status_message){
    	// Resolves the string resource, then delegates to the String version.
    	activityBusy(getString(status_message));
    }
    
    public void activityBusy(String status_message){
    	
    	// While the activity is busy, new calls neither replace the message nor restart the
    	// animation. Only activityFree clears the busy state.
    	if (!busy) {
    		busy = true;
    		
    		LinearLayout StatusBar = (LinearLayout) findViewById(R.id.status_bar);
    		ImageView StatusBarImage = (ImageView) findViewById(R.id.status_bar_image);
    	    TextView StatusBarMessage = (TextView) findViewById(R.id.status_bar_message);
  		    TextView StatusBarMessage2 = (TextView) findViewById(R.id.status_bar_message2);
  		    	    
  		    StatusBarImage.setImageResource(R.drawable.loading);
  		    StatusBarMessage.setText(status_message);
  		    StatusBarMessage2.setText(getString(R.string.please_wait));
  		    
  		    StatusBar.setVisibility(View.VISIBLE);
  		    Animation slideDown = setLayoutAnim_slidedown();
  		    StatusBar.startAnimation(slideDown);
    	}
    }
    
    /**
     * Remove a message and defreeze activity
     */
     
    public void activityFree(){
    	// Clears busy unconditionally. The bar is hidden first and then given the slide-up
    	// animation.
    	busy = false;
    	LinearLayout StatusBar = (LinearLayout) findViewById(R.id.status_bar);
    	StatusBar.setVisibility(View.GONE);
    	Animation slideUp = setLayoutAnim_slideup();
    	StatusBar.startAnimation(slideUp);
    }
    
    /**
     * Show a message over the activity view
     * @param 	status_message
     */
    
    public void showMessageBar(int status_message, int status_message2, Boolean status){
    	showMessageBar(getString(status_message),getString(status_message2),status);
    }
    
    /**
     * Does not touch busy, so a result message can appear while a busy state is still set.
     */
    public void showMessageBar(final String status_message, final String status_message2, final Boolean status){
    	
    	// The Facebook SDK calls its listeners on its own thread; the views are touched on the UI
    	// thread only.
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		runOnUiThread(new Runnable() {
    			public void run() {
    				showMessageBar(status_message, status_message2, status);
    			}
    		});
    		return;
    	}
		LinearLayout StatusBar = (LinearLayout) findViewById(R.id.status_bar);
		ImageView StatusBarImage = (ImageView) findViewById(R.id.status_bar_image);
	    TextView StatusBarMessage = (TextView) findViewById(R.id.status_bar_message);
	    TextView StatusBarMessage2 = (TextView) findViewById(R.id.status_bar_message2);
	    
	    // A null status throws NullPointerException when it is unboxed.
	    if (status) StatusBarImage.setImageResource(R.drawable.ok);
	    else StatusBarImage.setImageResource(R.drawable.ko);
	    
	    
    	StatusBarMessage.setText(status_message);
    	StatusBarMessage2.setText(status_message2);
    	
    	StatusBar.setVisibility(View.VISIBLE);
    	Animation slideDown = setLayoutAnim_slidedown();
    	StatusBar.startAnimation(slideDown);
    }
    
    /**
     * Hides the bar just as activityFree does, but leaves busy unchanged.
     */
    public void hideMessageBar(){
    	LinearLayout StatusBar = (LinearLayout) findViewById(R.id.status_bar);
    	Animation slideUp = setLayoutAnim_slideup();
    	StatusBar.startAnimation(slideUp);
    	StatusBar.setVisibility(View.GONE);
    }
    
    /**
     * Moves the view from one full height above its place down to its place over 400 ms. The value
     * returned is the TranslateAnimation itself.
     */
    public Animation setLayoutAnim_slidedown(){
    	
    	AnimationSet set = new AnimationSet(true);
    	
    	Animation animation = new TranslateAnimation(
    		    Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0.0f);
    		animation.setDuration(400);
    	
    	set.addAnimation(animation);
    	
    	return animation;
    }
    
    /**
     * The reverse of the slide-down: the view moves from its place to one height above it over 400
     * ms.
     */
    public Animation setLayoutAnim_slideup(){
    	
    	AnimationSet set = new AnimationSet(true);
    	
    	Animation animation = new TranslateAnimation(
    	Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1f);
    		animation.setDuration(400);
    	
    	set.addAnimation(animation);
    	
    	return animation;
    }
    
    /**
     * Draw a player shirt preview on the given canvas
     * @param Style
     * @param Color1
     * @param Color2
     * @param ColorNumber
     */
    
    public void drawShirtPreview(Canvas canvas, Paint p, String Style, String Color1, String Color2, String ColorNumber, int epx){
    	drawShirtPreview(canvas, p, Style, Color1, Color2, ColorNumber, epx, 10);
    }
    
    /**
     * epx is the side of the square drawing area. All offsets use integer division, and the body
     * oval is inset by epx/8 on each side. For example, epx 80 gives an oval from 10 to 70. Color2
     * is parsed only when Style names a known pattern.
     */
    public void drawShirtPreview(Canvas canvas, Paint p, String Style, String Color1, String Color2, String ColorNumber, int epx, int Number){
    	
    	RectF playerShirt = new RectF();  
    	playerShirt.set(0 + epx/8,  0 + epx/8, epx - epx/8, epx - epx/8);  
    	  
    	if (Color1 != null) p.setColor(Color.parseColor(Color1)); else p.setColor(Color.WHITE);
    	  
    	canvas.drawOval(playerShirt, p);
    	
    	if (Style != null )
	    	{
	    	    	
	    		// Draws three vertical bars, each epx/10 wide, centred at epx/2 and at
	    		// epx/2±epx/5. For example, epx 80 gives x ranges 36–44, 20–28 and 52–60, each
	    		// running from y 8 to y 72.
	    		if (Style.equals("Strips")) {
		    		p.setColor(Color.parseColor(Color2));
	        		canvas.drawRect(0+epx/2- (epx/20), 0+epx/10, 0+epx/2+epx/20, epx-(epx/10), p);
	        		canvas.drawRect(0+epx/2-(epx*5/20) , 0+epx/10, 0+epx/2-(epx*3/20), epx-(epx/10), p);
	        		canvas.drawRect(0+epx/2+(epx*3/20) , 0+epx/10, 0+epx/2+(epx*5/20), epx-(epx/10), p);
	        	}
	    		
	    		// The same three bars, turned to run horizontally.
	    		if (Style.equals("HStrips")) {
	    			p.setColor(Color.parseColor(Color2));
	    			canvas.drawRect(0+epx/10, 0+epx/2- (epx/20),0+epx - epx/10, 0+epx/2+(epx/20), p);
	        		canvas.drawRect(0+epx/10 , 0+epx/2-(epx*5/20), 0+epx - epx/10, 0+epx/2-(epx*3/20), p);
	        		canvas.drawRect(0+epx/10 , 0+epx/2+(epx*3/20), 0+epx - epx/10, 0+epx/2+(epx*5/20), p);
		    	}
		    	
		    	if (Style.equals("Half")) {
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.drawRect(0+epx/2, 0+epx/10,0+epx/2+(epx/6), epx - (epx/10), p);
		    		canvas.drawRect(0+epx/2+(epx/6) , 0+epx/6, epx - (epx/6), epx - (epx/6), p);
		    	}
		    	
		    	if (Style.equals("Line")) {
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.drawRect(0+epx/2-(epx/8), 0+epx/10,0+epx/2+(epx/8), epx - (epx/10), p);
		    	}
		    	
		    	if (Style.equals("HLine")) {
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.drawRect(0+epx/10, 0+epx/2-(epx/8), epx - (epx/10), 0+epx/2+(epx/8), p);
		    	}
		    	
		    	if (Style.equals("Cross")) {
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.drawRect(0+epx/2-(epx/8), 0+epx/10,0+epx/2+(epx/8), epx - (epx/10), p);
		    		canvas.drawRect(0+epx/10, 0+epx/2-(epx/8), epx - (epx/10), 0+epx/2+(epx/8), p);

		    	}
		    	
		    	// save and restore keep the 45° turn about the centre limited to this stripe.
		    	// Rayo2 does the same with -45°.
		    	if (Style.equals("Rayo")) {
		    		canvas.save();		    			    		
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.rotate(45f,epx/2,epx/2);
		    		canvas.drawRect(epx/2-(epx/8), 0+epx/10,epx/2+(epx/8), epx-(epx/10), p);
		    		canvas.restore();
		    	}
		    	
		    	if (Style.equals("Rayo2")) {
		    		canvas.save();		    			    		
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.rotate(-45f,epx/2,epx/2);
		    		canvas.drawRect(epx/2-(epx/8), 0+epx/10,epx/2+(epx/8), epx-(epx/10), p);
		    		canvas.restore();
		    	}
		    	
		    		    	
		    	if (Style.equals("Shorts")) {
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.drawRect(0+epx/10, 0+epx/2+(epx*4/20), 0+epx - (epx/10) , 0+epx/2+(epx*6/20), p);
		    		canvas.drawRect(0+epx*3/10, 0+epx/2+(epx*6/20), 0+epx-(epx*3/10), 0+epx/2+(epx*8/20), p);
		    	}
		    
		    	if (Style.equals("Round")) {
		    		RectF playerShirt2 = new RectF();
		    		p.setColor(Color.parseColor(Color2));
		    		playerShirt2.set(0 + epx/4,  0 + epx/4, epx - epx/4, epx - epx/4);
		    		canvas.drawOval(playerShirt2, p);
		    	}
		    	
		    	if (Style.equals("Arle")) {	    
		    		p.setColor(Color.parseColor(Color2));
			    	canvas.drawRect(0 + epx/2, 0+ epx/10,0+epx/4+epx/12, 0+epx/2-(epx/20), p);		    	
		    		canvas.drawRect(0+epx/4+epx/12, 0+epx/2-(epx/20), 0+epx/2+ epx/6, epx-(epx/10), p);
		    		
		    		canvas.drawRect(0 + epx/2 + epx/6, 0+ epx/6,0+epx/2-epx/12, 0+epx/2-epx/12, p);
		    		canvas.drawRect(0+epx/2-epx/12, 0+epx/2-epx/12, epx-(epx/6), epx-(epx/6), p);		    		
		    		
		    	}
		    	
		    	// Draws the same short bar twice, once turned +45° and once -45°, each inside its
		    	// own save and restore.
		    	if (Style.equals("Uve")) {
		    		canvas.save();
		    		p.setColor(Color.parseColor(Color2));
		    		canvas.rotate(45f,epx/2,epx/2);
		    		canvas.drawRect(epx/2-(epx/8), 0+epx/10,epx/4+(epx/16), epx/2-(epx/20), p);
		    		canvas.restore();
		    		canvas.save();
		    		canvas.rotate(-45f,epx/2,epx/2);
		    		canvas.drawRect(epx/2-(epx/8), 0+epx/10,epx/4+(epx/16), epx/2-(epx/20), p);
		    		canvas.restore();
		    		
		    	}
	    	}

    	
    	// The number is drawn in white when no colour is given.
    	if (ColorNumber != null) p.setColor(Color.parseColor(ColorNumber)); else p.setColor(Color.WHITE);
    	
    	// The text size is 40% of epx. The number is centred horizontally with measureText, and
    	// its baseline sits epx/8 below the middle. For example, epx 80 gives size 32 and baseline
    	// 50.
    	p.setTextSize((float) ((epx/2)*0.8));
    	  
    	canvas.drawText(Integer.toString(Number), (epx/2) - ((p.measureText(Integer.toString(Number))/2)), (epx/2) + (((epx/2)/4)), p);
    	

    }
    
    public void gc() {
		// request a garbage collection
	    Runtime r = Runtime.getRuntime(); 
	    // Runtime.gc only asks the VM to collect garbage; it does not guarantee that a collection
	    // happens.
	    r.gc(); 
	}    
   
}
