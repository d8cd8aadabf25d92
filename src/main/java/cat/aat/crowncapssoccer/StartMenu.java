/*
 * Runs the main menu, which leads to local play, online play, options, how-to and credits, or
 * exits. Every resume starts the music and empties `CrownCapsSoccer.matchesSending`. It also
 * cancels a pending broadcast alarm and clears all notifications. When an online username is
 * stored and notifications are enabled, it registers for GCM if the device has no registration
 * yet. Exiting by button or back key resets the "pendingDataToSent" option, finishes the screen
 * and ends the process.
 */
package cat.aat.crowncapssoccer;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dalnonix.appszoomsdk.DalnoNix;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

public class StartMenu extends CCSActivity {
	@SuppressWarnings("deprecation")
	public void onResume(){
		super.onResume();
		startMusic();
		
		CrownCapsSoccer.matchesSending = new ArrayList<>();
		Intent intentstop = new Intent(this, StartMenu.class);
        // `cancel` only removes an alarm whose `PendingIntent` matches this one, so the request
        // code and intent must match those used when the alarm was set.
        PendingIntent senderstop = PendingIntent.getBroadcast(this, 932876221, intentstop, 0);
        AlarmManager alarmManagerstop = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManagerstop.cancel(senderstop);
        
        // The notifications option defaults to "true", so any stored username registers unless the
        // player turned notifications off.
        if((!d.getOption("online_username", "").equals("")) && 
        	d.getOption("gcm_notifications", "true").equals("true")){
        	//Receive push notifications
    	    GCMRegistrar.checkDevice(this);
    	    GCMRegistrar.checkManifest(this);
    	    final String regId = GCMRegistrar.getRegistrationId(this);
    	    // An empty id means the device is not yet registered; a registered device is not
    	    // registered again on each resume.
    	    if (regId.equals("")) {
    	      GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
    	    }
        }
        
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
	    // Removes all of this app's notifications once the player is back on the menu.
	    manager.cancelAll();
	}
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);

        // We setup a listener for click events on that button
        Button StartGameButton = (Button)findViewById(R.id.StartGame);
        StartGameButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open team selection, plus the how-to page on first start
				Intent StartGameIntent = new Intent(StartMenu.this, SelectTeams.class);
				changeScreen=true;
				startActivity(StartGameIntent);
				
				// An empty "match_limit" is taken as a first start; the how-to page is started
				// second, so it opens on top of team selection.
				if(d.getOption("match_limit").equals("")){
					Intent FirstStart = new Intent(StartMenu.this, ContentScreen.class);
					FirstStart.putExtra("page", "howto");
					startActivity(FirstStart);	
				}
			}			
        });
        
        Button OnlineGameButton = (Button)findViewById(R.id.OnlineGame);
        OnlineGameButton.setOnClickListener(new OnClickListener(){
 			public void onClick(View view) {
 				//Start online game activity
 				Intent OnlineGameIntent = new Intent(StartMenu.this, OnlineUser.class);
				changeScreen=true;
 				startActivity(OnlineGameIntent);					
 			}			
         });
        
        Button OptionsButton = (Button)findViewById(R.id.Options);
        OptionsButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open the options screen
				Intent OptionsMenuIntent = new Intent(StartMenu.this, OptionsMenu.class);
				changeScreen=true;
				startActivityForResult(OptionsMenuIntent, 0);					
			}			
        });
        
        Button Exit = (Button)findViewById(R.id.Exit);
        Exit.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// `System.exit` ends the process without further lifecycle calls, so the service
				// is unbound and the option reset here first.
				doUnbindService();
				d.setOption("pendingDataToSent", "0");
				finish();
				System.exit(0);
			}			
        });
        
        TextView HowToButton = (TextView)findViewById(R.id.HowTo);
        HowToButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open the how-to page
				Intent HowToIntent = new Intent(StartMenu.this, ContentScreen.class);
				HowToIntent.putExtra("page", "howto");
				changeScreen=true;
				startActivityForResult(HowToIntent, 0);					
			}			
        });
        
        TextView CreditsButton = (TextView)findViewById(R.id.Credits);
        CreditsButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//Open the credits page
				Intent CreditsIntent = new Intent(StartMenu.this, ContentScreen.class);
				CreditsIntent.putExtra("page", "credits");
				changeScreen=true;
				startActivityForResult(CreditsIntent, 0);					
			}			
        });
        
        DalnoNix.start(this);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back on the main menu ends the whole app after stopping music, instead of leaving it in
	    // the background.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			d.setOption("pendingDataToSent", "0");
			stopMusic();
	    	finish();
			System.exit(0);
	    }
	    
	    if (keyCode == KeyEvent.KEYCODE_HOME) {
			stopMusic();
	    	finish();
			System.exit(0);
	    }
	    // Any other key gets the default handling.
	    return super.onKeyDown(keyCode, event);
	}
}
