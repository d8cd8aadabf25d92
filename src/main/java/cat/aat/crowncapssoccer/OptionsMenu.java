/*
 * Edits six settings: sounds, turns, faults, vibration, music and push notifications. Each setting
 * is read from `d` as "true" or "false", shown on a toggle, and kept in a field while the player
 * changes it. The fields are written back only when back is pressed or the save button is tapped,
 * and the screen then closes with `RESULT_OK`. Music is the exception: it is saved and started or
 * stopped at the moment its toggle changes. The screen also links to the store page for rating and
 * shows an ad banner unless an ad-free period is running.
 */
package cat.aat.crowncapssoccer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class OptionsMenu extends CCSActivity{
	/**
	 * Pending values as the strings "true"/"false"; they reach `d` only in `onBackPressed`.
	 */
	private String sounds, turns, faults, vibration, music, gcm_notifications;
	private AdView adView;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen, which it would otherwise keep alive.
		if (adView != null) adView.destroy();
	}

	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Writes all six values, even unchanged ones, then returns an empty result intent. Leaving the
	 * screen any other way keeps the old values, except music.
	 */
	public void onBackPressed (){
		changeScreen=true;
		Intent intent = new Intent();
		d.setOption("sounds", sounds);
		d.setOption("turns", turns);
		d.setOption("faults", faults);
		d.setOption("vibration", vibration);
		d.setOption("music", music);
		d.setOption("gcm_notifications", gcm_notifications);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_options);   
        
      //Old options
      sounds = d.getOption("sounds", "true");
      // A missing setting defaults to "true", so everything starts switched on.
      turns = d.getOption("turns", "true");
      faults = d.getOption("faults", "true");
      vibration = d.getOption("vibration", "true");
      music = d.getOption("music", "true");
      gcm_notifications = d.getOption("gcm_notifications", "true");
        
     // Click listeners run after the toggle has flipped, so `isChecked` already gives the new
     // state.
     final ToggleButton notisButton = (ToggleButton)findViewById(R.id.button_notifications);
     notisButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (notisButton.isChecked())
 				{
 					gcm_notifications = "true";
			    } 
			else 
			    {
				gcm_notifications = "false";
			    }
		    }
	   });
     
     final ToggleButton soundsButton = (ToggleButton)findViewById(R.id.button_sounds);
     soundsButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (soundsButton.isChecked())
 				{
			    	sounds = "true";
			    } 
			else 
			    {
				sounds = "false";
			    }
		    }
	   });
     
     final ToggleButton turnsButton = (ToggleButton)findViewById(R.id.button_turns);
     turnsButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (turnsButton.isChecked())
 				{
			    	turns = "true";
			    } 
			else 
			    {
			    	turns = "false";
			    }
		    }
	   });
     
     final ToggleButton faultsButton = (ToggleButton)findViewById(R.id.button_faults);
     faultsButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (faultsButton.isChecked())
 				{
			    	faults = "true";
			    } 
			else 
			    {
			    	faults = "false";
			    }
		    }
	   });
     
     final ToggleButton vibrationButton = (ToggleButton)findViewById(R.id.button_vibration);
     vibrationButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (vibrationButton.isChecked())
 				{
			    	vibration = "true";
			    } 
			else 
			    {
			    	vibration = "false";
			    }
		    }
	   });
     
     final ToggleButton musicButton = (ToggleButton)findViewById(R.id.button_music);
     musicButton.setOnClickListener(new OnClickListener() 
	 {
 		public void onClick(View v) 
		    {
 				if (musicButton.isChecked())
 				{
			    	music = "true";
			    	// Music is saved and applied at once so the change is heard while still on
			    	// this screen; back saves it again with the same value.
			    	d.setOption("music", "true");
			    	startMusic();
			    } 
			else 
			    {
			    	music = "false";
			    	d.setOption("music", "false");
			    	stopMusic();
			    }
		    }
	   });
     
     ImageView BannerTitle = (ImageView)findViewById(R.id.banner_title);
     BannerTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent ComingFeaturesIntent = new Intent(OptionsMenu.this, ContentScreen.class);
				changeScreen=true;
				ComingFeaturesIntent.putExtra("page", "coming_features");
				startActivity(ComingFeaturesIntent);	
			}
        });
     
     // `setChecked` does not fire the click listeners, so these lines only show the loaded state.
     // They start no music and change no field.
     if(turns.equals("true")){
    	 turnsButton.setChecked(true);
     }else{
    	 turnsButton.setChecked(false);
     }
     
     if(sounds.equals("true")){
    	 soundsButton.setChecked(true);
     }else{
    	 soundsButton.setChecked(false);
     }
     
     if(faults.equals("true")){
    	 faultsButton.setChecked(true);
     }else{
    	 faultsButton.setChecked(false);
     }
    
     if(vibration.equals("true")){
    	 vibrationButton.setChecked(true);
     }else{
    	 vibrationButton.setChecked(false);
     }
     
     if(music.equals("true")){
    	 musicButton.setChecked(true);
     }else{
    	 musicButton.setChecked(false);
     }
     
     if(gcm_notifications.equals("true")){
    	 notisButton.setChecked(true);
     }else{
    	 notisButton.setChecked(false);
     }
     
     // Saving goes through the same path as the back key.
     Button button = (Button) findViewById(R.id.button_options_save);
     button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();	
			}
    });
     
     LinearLayout rateUs=(LinearLayout)findViewById(R.id.rate_us);
     rateUs.setOnClickListener(new OnClickListener() {
 		public void onClick(View v) {
 			final String appPackageName = "cat.aat.crowncapssoccer";
 			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
 			// `NO_HISTORY` keeps the store page out of the back stack, and the second flag clears
 			// it from this task when the task is reset.
 			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
 			        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
 			// A device with no store app has nothing to open the link with.
 			try {
 				startActivity(marketIntent);	
 			} catch (ActivityNotFoundException e) {
 				showMessageBar(R.string.something_fails, R.string.try_again, false);
 			}
 		}
     });
     
		  // Same ad-free rule as elsewhere: a time in seconds, where "0" or a past time means ads
		  // are shown.
		  Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
			if(dateAdsFree == 0 || ((System.currentTimeMillis() / 1000) > dateAdsFree)){
		        // Create the adView
				adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				LinearLayout layout = (LinearLayout) findViewById(R.id.options_ads);
				// Add the adView
				layout.addView(adView);
	
				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}
	}
}
