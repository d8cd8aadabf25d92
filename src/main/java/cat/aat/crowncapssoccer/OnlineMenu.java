/*
 * Builds the online lobby screen and keeps it in step with the server. onResume re-inflates the
 * layout, wires the fixed buttons, decides on a banner and starts UpdateInfo. UpdateInfo fetches
 * match records, request records and a tip off the UI thread, then calls RefreshMatches,
 * RefreshRequests and RefreshTip, which split ";;"-separated strings by position and build every
 * card in code. The fields matches, requests, tip, user, active_list, first_load and
 * competitions_height carry state between these steps. Card taps start SendRequest, FinishLeague,
 * deleteMatch, goToMatch or uploadUnfinishedMovement, and the first three start a fresh UpdateInfo
 * when they succeed.
 */
package cat.aat.crowncapssoccer;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lobby activity. The views inside matches_layout and match_requests_received_layout are removed
 * and created again in code on every successful reload, so references to them never outlive one
 * refresh; only the fixed buttons, counters and tip bar come from the inflated layout.
 */
public class OnlineMenu extends CCSActivity {

	TextView OnlineUsername;
	TextView OnlineMatchesCount;
	TextView OnlineMatchesPendingCount;
	TextView OnlineCoins;
	/**
	 * One ";;"-separated string per row, as returned by getMatches. A row whose first field is
	 * "info" carries the account and competition data, and every other row is a match whose first
	 * field is its numeric id. UpdateInfo replaces the whole list, and RefreshMatches reads it on
	 * the UI thread.
	 */
	ArrayList<String> matches = new ArrayList<String>();
	/**
	 * Request rows as returned by getMatchRequests. Each needs at least 48 ";;" fields, because
	 * RefreshRequests reads up to index 47 by position; the list size is also shown on the toggle
	 * button while active_list is 0.
	 */
	ArrayList<String> requests = new ArrayList<String>();
	RelativeLayout OnlineNewRequestL;
    RelativeLayout MyTeamTeamL;
	/**
	 * Each task field keeps only the latest instance. Every tap builds a new object because an
	 * AsyncTask instance can be executed only once.
	 */
	protected UpdateInfo _UpdateInfo;
	protected SendRequest _sendRequest;
	protected deleteMatch _deleteMatch;
	protected goToMatch _goToMatch;
	private AdView adView;
	protected FinishLeague _finishLeague;
	protected uploadUnfinishedMovement _uploadUnfinishedMovement;
	/**
	 * Filled by UpdateInfo from getTip; RefreshTip splits it at ";;" into the text shown in the
	 * tip bar and an optional link.
	 */
	String tip="";
	/**
	 * Set by RefreshTip, either to the second tip field or to the empty literal; the tip bar's
	 * click handler opens it only when it is not that literal.
	 */
	String tip_url="";
	String visiting_username="";
	/**
	 * Online user id, copied from online_user_id on every resume and sent with every server call.
	 * RefreshMatches compares it with a match's local, visiting and turn user ids to decide which
	 * side belongs to the player.
	 */
	int user=0;
	int visiting_user=0;
	/**
	 * The device ANDROID_ID, sent together with the user id when the match list or a single match
	 * is fetched.
	 */
	String unique_id="";
	/**
	 * Taken from field 14 of the info row. When false, RefreshMatches shows the validation_email
	 * text instead of the league and cup panels.
	 */
	boolean validated=true;
	/**
	 * 0 shows the matches block and 1 shows the requests block. UpdateInfo applies the visibility,
	 * and the refresh methods label the toggle button with the other list and its count.
	 */
	int active_list=0;
	/**
	 * Counters rebuilt on each RefreshMatches: every match row adds to matches_count, while
	 * matches_pending_count counts open matches whose turn user is this user, minus the
	 * set-your-tactic case in which neither side has a tactic yet.
	 */
	int matches_count=0;
	int matches_pending_count=0;
	LinearLayout OnlineMenuTipContainer;
	TextView OnlineMenuTip;
	/**
	 * The initial true is overwritten on every resume from the stored option
	 * default_request_reserve_team; the value is passed on with rematch requests.
	 */
	boolean reserve_team=true;
	/**
	 * True from onResume until the first successful UpdateInfo, which uses it to scroll the list
	 * past the competitions panels exactly once.
	 */
	boolean first_load;
	/**
	 * Height of the league panel in pixels, read in a runnable posted after the panel is added;
	 * the first-load scroll goes to this value plus 5.
	 */
	int competitions_height;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * This activity's own preferences, from which FacebookShare reads the access token and its
	 * expiry.
	 */
	private SharedPreferences mPrefs;
    private RelativeLayout ShareFb;
	/**
	 * Filled from the "me" response in FacebookShare and passed to loginFacebook together with
	 * facebook_id.
	 */
	private String email;
	private String facebook_id;

    /**
     * Inflates the layout once; onResume inflates it again and does all view lookup and wiring, so
     * the views created here are replaced before the screen is used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.online_menu);
        
    }
    
    /**
     * Runs on every return to the screen: restarts the music, rebuilds the view tree, reattaches
     * listeners, shows the stored name and coins, chooses whether to load a banner, refreshes the
     * user id and starts a full reload.
     */
    public void onResume() {
    	super.onResume();
	    this.startMusic();    	
        // Re-inflating gives fresh views on every resume, so every findViewById below must follow
        // this call and every listener must be attached again; views held from an earlier resume
        // are no longer on screen.
        setContentView(R.layout.online_menu);
        
        OnlineMenuTipContainer=(LinearLayout)findViewById(R.id.online_menu_tip_container);
        OnlineMenuTip=(TextView)findViewById(R.id.online_menu_tip);
        // A TextView runs a marquee only while it is selected, so this keeps a long tip scrolling
        // when the layout asks for marquee ellipsizing.
        OnlineMenuTip.setSelected(true);
        // Tapping the tip bar opens tip_url through ACTION_VIEW. RefreshTip sets tip_url to the
        // empty literal when the tip carries no link, and the tap then does nothing.
        OnlineMenuTipContainer.setOnClickListener(new OnClickListener(){
    		@Override
            public void onClick(View v) {
    			if(tip_url!=""){
		            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tip_url));
		            startActivity(browserIntent);    				
    			}
    		}
        });
        
        final ImageView OnlineUpdate = (ImageView) findViewById(R.id.button_online_update);
        // Manual reload. UpdateInfo shows its busy indicator only when busy is not already set, so
        // repeated taps do not stack indicators.
        OnlineUpdate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        _UpdateInfo=new UpdateInfo();
		        _UpdateInfo.execute(OnlineMenu.this);
			}    	
        });
        
        final Button changeActiveList = (Button) findViewById(R.id.button_online_change_view);
        final ImageView changeActiveListIconMatches = (ImageView) findViewById(R.id.button_online_change_view_icon_matches);
        final ImageView changeActiveListIconRequests = (ImageView) findViewById(R.id.button_online_change_view_icon_requests);
        // Flips active_list between 0 and 1 and reloads both lists. The label set here is replaced
        // after the reload by RefreshMatches or RefreshRequests with the count appended. Only the
        // switch to 1 also scrolls to the top, through a runnable posted to the ScrollView.
        changeActiveList.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(active_list==0){
					active_list=1;
					changeActiveList.setText(R.string.matches_actives_button);
					changeActiveListIconMatches.setVisibility(View.VISIBLE);
					changeActiveListIconRequests.setVisibility(View.GONE);
			        _UpdateInfo=new UpdateInfo();
			        _UpdateInfo.execute(OnlineMenu.this);
			        
					final ScrollView sv = (ScrollView) findViewById(R.id.ScrollView01);
                    sv.post(new Runnable() {
                        public void run() {
                            sv.scrollTo(0,0);
                        }
                    });
				}else{
					active_list=0;
					changeActiveList.setText(R.string.matches_requests_button);
					changeActiveListIconMatches.setVisibility(View.GONE);
					changeActiveListIconRequests.setVisibility(View.VISIBLE);
			        _UpdateInfo=new UpdateInfo();
			        _UpdateInfo.execute(OnlineMenu.this);
				}
			}    	
        });
        
        // Like the three buttons below, this opens another screen only when isAvailable() returns
        // true, and sets changeScreen before starting it.
        final Button OnlineProfile = (Button) findViewById(R.id.button_online_profile);
        OnlineProfile.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        if(isAvailable()){
					Intent OnlineProfile = new Intent(OnlineMenu.this, cat.aat.crowncapssoccer.OnlineProfile.class);
					changeScreen=true;
					startActivity(OnlineProfile);
		        }
			}    	
        });
        
        final Button OnlineCoinsAdd = (Button) findViewById(R.id.online_coins_add);
        OnlineCoinsAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        if(isAvailable()){
					Intent InAppPurchaseIntent = new Intent(OnlineMenu.this, cat.aat.crowncapssoccer.InAppPurchase.class);
					changeScreen=true;
					startActivity(InAppPurchaseIntent);
		        }
			}    	
        });
        
        final Button OnlineNewRequestButton = (Button) findViewById(R.id.button_online_new_request);
        OnlineNewRequestButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        if(isAvailable()){
			        Intent OnlineGameNewRequestIntent = new Intent(OnlineMenu.this, cat.aat.crowncapssoccer.OnlineMenuNewRequest.class);
			        changeScreen=true;
					startActivity(OnlineGameNewRequestIntent);
		        }
			}    	
        });
        
        final Button MyTeamTeamButton = (Button) findViewById(R.id.button_myteam_team);
        MyTeamTeamButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        if(isAvailable()){
			        Intent MyTeamTeamIntent = new Intent(OnlineMenu.this, cat.aat.crowncapssoccer.MyTeamTeam.class);
			        changeScreen=true;
					startActivity(MyTeamTeamIntent);
		        }
			}    	
        });
        
        OnlineNewRequestL=(RelativeLayout)findViewById(R.id.button_online_new_request_container);
        MyTeamTeamL=(RelativeLayout)findViewById(R.id.button_myteam_team_container);
        OnlineUsername=(TextView)findViewById(R.id.online_username);
        OnlineMatchesCount=(TextView)findViewById(R.id.online_matches_count);
        OnlineMatchesPendingCount=(TextView)findViewById(R.id.online_matches_pending_count);
        OnlineCoins=(TextView)findViewById(R.id.online_coins);
        
        // Shows the last stored name and coins straight away, falling back to "-" and "0".
        // RefreshMatches overwrites both when an info row arrives.
        OnlineUsername.setText(d.getOption("myusername", "-"));
        OnlineCoins.setText(d.getOption("mycoins", "0"));      
        
        // Read on every resume and later passed to getMatches and getMatch.
        unique_id = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
        
		// date_ads_free is a Unix time in seconds, compared with currentTimeMillis()/1000. Ads
		// show when it is 0 or already in the past, for example 1000 when the clock reads 2000. A
		// non-numeric stored value throws here.
		// The banner of the layout inflated on the last resume is released before a new one.
		if(adView!=null) adView.destroy();
		Long dateAdsFree=Long.parseLong(d.getOption("date_ads_free","0"));
		if(dateAdsFree==0 || System.currentTimeMillis()/1000>dateAdsFree){
			adView=new AdView(this,AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);
	    	layout.addView(adView);
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);
		}
        
        // user is copied after validateOnlineUser returns, so it takes whatever online_user_id
        // holds at that moment. Every task and refresh below reads user, not online_user_id.
        this.validateOnlineUser();
        
        this.user=this.online_user_id;

        
        // Boolean.parseBoolean returns true only for "true" in any letter case, so the default
        // "0", or any stored "1", gives false.
        this.reserve_team=Boolean.parseBoolean(d.getOption("default_request_reserve_team","0"));
        
        // first_load is set before the task starts, so its onPostExecute performs the one-time
        // scroll past the competitions panels.
        first_load=true;
        _UpdateInfo=new UpdateInfo();
        _UpdateInfo.execute(this);
    }
    
    /**
     * Splits tip at ";;". Example: "Cup open;;x" shows "Cup open" underlined and stores "x" as
     * tip_url, while "Cup open" or "Cup open;;" (split drops trailing empty strings) shows plain
     * text and clears tip_url. A null or empty tip hides the bar.
     */
    public void RefreshTip(){
    	if(tip!=null && !tip.equals("")){
    		OnlineMenuTipContainer.setVisibility(View.VISIBLE);
    			String values[]=tip.split(";;");
    			if(values.length>1 && !values[1].equals("")){
    				SpannableString content = new SpannableString(values[0]);
    				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    				OnlineMenuTip.setText(content);
    				this.tip_url=values[1];
    			}else{
    				OnlineMenuTip.setText(values[0]);
    				this.tip_url="";
    			}
    	}else{
    		OnlineMenuTipContainer.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Rebuilds matches_layout from matches. The info row yields the league and cup panels and a
     * separator, each match row yields a card, and a placeholder is added when the list has at
     * most one row. Also clears notifications, zeroes two stored pending counters, and updates the
     * header counters and the toggle label.
     */
    public void RefreshMatches(){
    	/**
    	 * Real-Time Matches Menu Info
    	 */
		
        NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// NotificationManager.cancelAll removes every notification this app has posted; the two
		// stored pending counters are set to "0" at the same time.
		mNM.cancelAll();
		d.setOption("pending_notifications_matches", "0"); 
		d.setOption("pending_online_matches", "0");
    	
    	LinearLayout MatchesLayout=(LinearLayout)findViewById(R.id.matches_layout);
    	int pj_league_limit;
    	int pts_perm;
		int pts_asc;
		int pts_campeon;
    	// Counters and children are reset before the loop, so repeated refreshes neither add to
    	// the old totals nor duplicate cards.
    	matches_count=0;
    	matches_pending_count=0;
    	MatchesLayout.removeAllViews();
        
    	int total_pending_movement_to_view=0;
    	
        if(matches.size()>0){
		    for (String match : matches) {
				// The first field picks the row kind: "info" builds the competitions panels, and
				// anything else is parsed as a match id, so a non-numeric first field throws
				// NumberFormatException on the UI thread.
				String values[]=match.split(";;");
				if(values[0].equals("info")){
					
					// Info row layout: 1 name, 2 coins, 3 ads-free date, 4 division, 5 league
					// games played, 6 league points, 7 last league result code, 8 and 9 pending
					// league requests and matches, 10 cup round, 11 last cup result code, 12 and
					// 13 pending cup requests and matches, 14 the validated flag.
					String myusername=values[1];
					String mycoins=values[2];
					String date_ads_free=values[3];
					int league_division=Integer.parseInt(values[4]);
					int league_pj=Integer.parseInt(values[5]);
					int league_pts=Integer.parseInt(values[6]);
					int league_last=Integer.parseInt(values[7]);
					int pending_league_requests=Integer.parseInt(values[8]);
					int pending_league_matches=Integer.parseInt(values[9]);
					int cup_current=Integer.parseInt(values[10]);
					int cup_last=Integer.parseInt(values[11]);
					int pending_cup_requests=Integer.parseInt(values[12]);
					int pending_cup_matches=Integer.parseInt(values[13]);
					// Only the value 1 counts as validated; any other number gives false.
					validated=Integer.parseInt(values[14])==1?true:false;
					
					OnlineUsername.setText(myusername);
					OnlineCoins.setText(mycoins);
					// Written back so that the next onResume shows the new name and coins before
					// the reply arrives, and its ad check uses the newest ads-free date.
					d.setOption("myusername",myusername);
					d.setOption("mycoins", mycoins);
					d.setOption("date_ads_free",date_ads_free);

					LinearLayout CompetitionsContainer= new LinearLayout(this);
					CompetitionsContainer.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout LeagueContainer=new LinearLayout(this);
	    			LeagueContainer.setBackgroundResource(R.drawable.rounded_background);
	    			LeagueContainer.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
	    			LeagueContainer.setOrientation(LinearLayout.VERTICAL);
	    			LeagueContainer.setGravity(Gravity.CENTER_HORIZONTAL);
	    			
					// Unvalidated users get only the validation_email text inside the league
					// panel, added full width and without any click handler.
					if(validated){
	    			
		    			TextView LeagueText0=new TextView(this);
		    			LeagueText0.setTextSize(30);
		    			LeagueText0.setText(getString(R.string.league));
		    			LeagueText0.setPadding(0, 0, 0, 0);
		    			LeagueText0.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    			LeagueContainer.addView(LeagueText0);
	    			
		    			TextView LeagueText1=new TextView(this);
		    			LeagueText1.setTextSize(20);
		    			LeagueText1.setText(getString(R.string.league_division)+" "+league_division);
		    			LeagueText1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    			LeagueContainer.addView(LeagueText1);
		    			
		    			boolean league_finished=false;
		    			// League not started: no games played and nothing pending. The panel then
		    			// shows the start prompt and the last league result, where codes 1 to 4
		    			// map to league_desc, league_perm, league_asc and tournament_champ; code 0
		    			// adds a blank line so the panel keeps its height, and any other code adds
		    			// an empty line.
		    			if(league_pj==0 && pending_league_requests==0 && pending_league_matches==0){
		    				TextView LeagueText1b=new TextView(this);
			    			LeagueText1b.setText(" ");
			    			LeagueText1b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    			LeagueContainer.addView(LeagueText1b);
		    				TextView LeagueText2=new TextView(this);
			    			LeagueText2.setText(getString(R.string.league_start));
			    			LeagueText2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			    			LeagueText2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    			LeagueContainer.addView(LeagueText2);
			    			if(league_last>0){
			        			TextView LeagueText3=new TextView(this);
			        			LeagueText3.setTextSize(10);
			        			if(league_last==1){
			        				LeagueText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.league_desc));
			        			}else if(league_last==2){
			        				LeagueText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.league_perm));
			        			}else if(league_last==3){
			        				LeagueText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.league_asc));
			        			}else if(league_last==4){
			        				LeagueText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.tournament_champ));
			        			}
			        			LeagueText3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        			LeagueContainer.addView(LeagueText3);	    				
			    			}else{
			        			TextView LeagueText3=new TextView(this);
			        			LeagueText3.setTextSize(10);
			        			LeagueText3.setText(" ");
			        			LeagueText3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        			LeagueContainer.addView(LeagueText3);	    				
			    			}
		    			}else{
		    				// These defaults equal the division 2 values and stay in force for a
		    				// division outside 1 to 10.
		    				pj_league_limit=20;
		    				pts_perm=24;
		    				pts_asc=45;
		    				pts_campeon=51;
		    				
		    				switch(league_division){
			    			case 1:
			    				pj_league_limit=20;
			    				pts_perm=27;
			    				pts_asc=51;
			    				pts_campeon=51;
			    				break;
			    			case 2:
			    				pj_league_limit=20;
			    				pts_perm=24;
			    				pts_asc=45;
			    				pts_campeon=51;
			    				break;
			    			case 3:
			    				pj_league_limit=20;
			    				pts_perm=24;
			    				pts_asc=42;
			    				pts_campeon=51;
			    				break;
			    			case 4:
			    				pj_league_limit=20;
			    				pts_perm=24;
			    				pts_asc=42;
			    				pts_campeon=48;
			    				break;
			    			case 5:
			    				pj_league_limit=20;
			    				pts_perm=21;
			    				pts_asc=39;
			    				pts_campeon=48;
			    				break;
			    			case 6:
			    				pj_league_limit=15;
			    				pts_perm=15;
			    				pts_asc=30;
			    				pts_campeon=36;
			    				break;
			    			case 7:
			    				pj_league_limit=15;
			    				pts_perm=15;
			    				pts_asc=27;
			    				pts_campeon=36;
			    				break;
			    			case 8:
			    				pj_league_limit=10;
			    				pts_perm=9;
			    				pts_asc=18;
			    				pts_campeon=24;
			    				break;
			    			case 9:
			    				pj_league_limit=10;
			    				pts_perm=9;
			    				pts_asc=15;
			    				pts_campeon=24;
			    				break;
			    			case 10:
			    				pj_league_limit=10;
			    				pts_perm=0;
			    				pts_asc=12;
			    				pts_campeon=21;
			    				break;
		    				}
			    			

			    			// Example: 7 of 10 games played with 10 points reads "PJ: 7/10 | PTS:
			    			// 10".
			    			TextView LeagueText2=new TextView(this);
			    			LeagueText2.setText("PJ: "+league_pj+"/"+pj_league_limit+" | PTS: "+league_pts);
			    			LeagueText2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    			LeagueContainer.addView(LeagueText2);
			    			
			    			TextView LeagueText3=new TextView(this);
			    			// Reachable points are league_pts plus (pj_league_limit - league_pj) *
			    			// 3. The league is decided when all games are played, or the next
			    			// threshold above the current points is out of reach. Example,
			    			// division 8 (limit 10, perm 9, asc 18, campeon 24): 8 played with 10
			    			// points can reach 16, below 18 while 10 ≥ 9, so it is decided as
			    			// perm; 7 played with 10 points can reach 19 and stays open.
			    			if(league_pj>=pj_league_limit || (((pj_league_limit-league_pj)*3)+league_pts<pts_perm) || (league_pts>=pts_perm && (((pj_league_limit-league_pj)*3)+league_pts<pts_asc)) || (league_pts>=pts_asc && (((pj_league_limit-league_pj)*3)+league_pts<pts_campeon))){
			    				league_finished=true;
			    				// Result by final points. In division 1 pts_asc and pts_campeon
			    				// are both 51, so the outcomes there are desc below 27, perm from
			    				// 27 to 50, and champion from 51.
			    				if(league_pts<pts_perm){
			    					LeagueText3.setText(getString(R.string.league_result)+" "+getString(R.string.league_desc));
			    				}else if(league_pts>=pts_perm && league_pts<pts_asc){
			    					LeagueText3.setText(getString(R.string.league_result)+" "+getString(R.string.league_perm));
			    				}else if(league_pts>=pts_asc && league_pts<pts_campeon && league_division==1){
			    					LeagueText3.setText(getString(R.string.league_result)+" "+getString(R.string.league_perm));
			    				}else if(league_pts>=pts_asc && league_pts<pts_campeon && league_division>1){
			    					LeagueText3.setText(getString(R.string.league_result)+" "+getString(R.string.league_asc));
			    				}else if(league_pts>=pts_campeon){
			    					LeagueText3.setText(getString(R.string.league_result)+" "+getString(R.string.tournament_champ));
			    				}
			    			}else{
				    			// The objective is the lowest threshold not yet reached; in the
				    			// open 7-played example above that is asc at 18 points. The
				    			// champion objective is set only while points do not exceed
				    			// pj_league_limit * 3, otherwise the line stays empty.
				    			if(league_pts<pts_perm){
				    				LeagueText3.setText(getString(R.string.league_obj)+" "+getString(R.string.league_perm)+" "+pts_perm+"PTS");
				    			}else if(league_pts<pts_asc){
				    				LeagueText3.setText(getString(R.string.league_obj)+" "+getString(R.string.league_asc)+" "+pts_asc+"PTS");
				    			}else{
				    				if(league_pts<=(pj_league_limit*3)){
				    					LeagueText3.setText(getString(R.string.league_obj)+" "+getString(R.string.tournament_champ)+" "+pts_campeon+"PTS");				    				
				    				}
				    			}
			    			}
			    			LeagueText3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    			LeagueText3.setTextSize(11);
			    			LeagueContainer.addView(LeagueText3);
			    			
		    				// Action line: a decided league offers to close it, an idle one offers
		    				// a new one, pending requests without matches show waiting, and
		    				// pending matches show play.
		    				TextView LeagueText4=new TextView(this);
			    			if(league_finished){
			    				LeagueText4.setText(getString(R.string.league_close));
			    				LeagueText4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			    			}else{
				    			if(pending_league_requests==0 && pending_league_matches==0){
				    				LeagueText4.setText(getString(R.string.tournament_new));
				    				LeagueText4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				    			}else if (pending_league_requests>0 && pending_league_matches==0){
					    			LeagueText4.setText(getString(R.string.tournament_wait));			
				    			}else if (pending_league_matches>0){
				    				LeagueText4.setText(getString(R.string.torunament_play));			
			    				}
			    			}
			    			LeagueText4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    			LeagueContainer.addView(LeagueText4);	    				
		    			}
		    			// Click handlers: an undecided league with nothing pending sends a league
		    			// entry, a decided one runs FinishLeague, and a league with pending
		    			// requests or matches gets no handler at all.
		    			if (!league_finished && pending_league_requests==0 && pending_league_matches==0){
		    	    		LeagueContainer.setOnClickListener(new OnClickListener(){
		    	    			@Override 
		    	    			public void onClick(View v) {
		    	    				LeagueContainer.setBackgroundColor(Color.parseColor("#40ffffff"));
		    	    				// League entry: opponent 0, 5 goals, faults on, field "Wood",
		    	    				// name "MYT", style "Plain" with fixed colors and numbers 1 to
		    	    				// 5, coins "0", myteam 1, reserve_team false, type 1. Because
		    	    				// the style is "Plain", SendRequest sends an empty second
		    	    				// color.
		    	    				_sendRequest=new SendRequest(0, 5, true, "Wood", "MYT", "Plain", "#000000", "#FFFFFF", "#FFFFFF", 1, 2, 3, 4, 5, "0", 1, false, 1);
		    	    				_sendRequest.execute(OnlineMenu.this);
		    	    				LeagueContainer.setBackgroundResource(R.drawable.rounded_background);
		    	    			}
		    	    		}); 
		    			}else if(league_finished){
		    	    		LeagueContainer.setOnClickListener(new OnClickListener(){
		    	    			@Override 
		    	    			public void onClick(View v) {
		    	    				LeagueContainer.setBackgroundColor(Color.parseColor("#40ffffff"));
		    	    				_finishLeague=new FinishLeague();
		    	    				_finishLeague.execute(OnlineMenu.this);
		    	    				LeagueContainer.setBackgroundResource(R.drawable.rounded_background);
		    	    			}
		    	    		}); 
		    			}		    			
	    			
	    			// The cup panel is built whatever the league state is and sits to the right of
	    			// the league panel.
	    			LinearLayout CupContainer=new LinearLayout(this);
	    			CupContainer.setBackgroundResource(R.drawable.rounded_background);    			    		
	    			CupContainer.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
	    			CupContainer.setOrientation(LinearLayout.VERTICAL);
	    			CupContainer.setGravity(Gravity.CENTER_HORIZONTAL);
	
	    			TextView CupText0=new TextView(this);
	    			CupText0.setTextSize(30);
	    			CupText0.setText(getString(R.string.cup));
	    			CupText0.setPadding(0, 0, 0, 0);
	    			CupText0.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	    	CupContainer.addView(CupText0);
	
	    	    	
	    			TextView CupText1=new TextView(this);
	    			CupText1.setTextSize(20);
	
	    			// cup_current picks the round label: 0 with nothing pending shows cup_tostart
	    			// and 0 with something pending cup_1st, then 1 to 5 map in order to cup_2nd,
	    			// cup_18, cup_14, cup_semi and cup_final. Any other value leaves the line
	    			// empty.
	    			if(cup_current==0 && pending_cup_requests==0 && pending_cup_matches==0){
	    				CupText1.setText(getString(R.string.cup_tostart));
	    			}else if(cup_current==0){
	    				CupText1.setText(getString(R.string.cup_1st));
	    			}else if(cup_current==1){
	    				CupText1.setText(getString(R.string.cup_2nd));
	    			}else if(cup_current==2){
	    				CupText1.setText(getString(R.string.cup_18));
	    			}else if(cup_current==3){
	    				CupText1.setText(getString(R.string.cup_14));
	    			}else if(cup_current==4){
	    				CupText1.setText(getString(R.string.cup_semi));
	    			}else if(cup_current==5){
	    				CupText1.setText(getString(R.string.cup_final));
	    			}
	    			CupText1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    			CupContainer.addView(CupText1);
	    			
	    			TextView CupText1b=new TextView(this);
	    			CupText1b.setText(" ");
	    			CupText1b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    			CupContainer.addView(CupText1b);
	    			
	    			// A cup with no round and nothing pending shows the start prompt; otherwise
	    			// the action line follows the same pending rules as the league panel.
	    			if(cup_current==0 && pending_cup_requests==0 && pending_cup_matches==0){
	    				TextView CupText2=new TextView(this);
	    				CupText2.setText(getString(R.string.cup_start));
	    				CupText2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	    				CupText2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    				CupContainer.addView(CupText2);  			
	    			}else{
	    				TextView CupText4=new TextView(this);
		    			if(pending_cup_requests==0 && pending_cup_matches==0){
		    				CupText4.setText(getString(R.string.tournament_new));
		    				CupText4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		    			}else if (pending_cup_requests>0 && pending_cup_matches==0){
		    				CupText4.setText(getString(R.string.tournament_wait));
		    			}else if (pending_cup_matches>0){
		    				CupText4.setText(getString(R.string.torunament_play));
		    			}
		    			CupText4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    			CupContainer.addView(CupText4);	    				
	    			}
	    			
	    			// Last cup result: codes 1 to 7 map in order to cup_1st, cup_2nd, cup_18,
	    			// cup_14, cup_semi, cup_final and tournament_champ; 0 adds a blank line, and
	    			// other codes add an empty line.
	    			if(cup_last>0){
	        			TextView CupText3=new TextView(this);
	        			CupText3.setTextSize(10);
	        			if(cup_last==1){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_1st));
	        			}else if(cup_last==2){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_2nd));
	        			}else if(cup_last==3){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_18));
	        			}else if(cup_last==4){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_14));
	        			}else if(cup_last==5){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_semi));
	        			}else if(cup_last==6){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.cup_final));
	        			}else if(cup_last==7){
	        				CupText3.setText(getString(R.string.tournament_last)+" "+getString(R.string.tournament_champ));
	        			}
	    				CupText3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        			CupContainer.addView(CupText3);	    				
	    			}else{
	        			TextView CupText2b=new TextView(this);
	        			CupText2b.setTextSize(10);
	        			CupText2b.setText(" ");
	        			CupText2b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        			CupContainer.addView(CupText2b);	    				
	    			}
	    			
	    			// With nothing pending the cup panel sends the same fixed entry as the league
	    			// one but with type 2. This handler is attached even when cup_current is above
	    			// 0.
	    			if(pending_cup_requests==0 && pending_cup_matches==0){
	    	    		CupContainer.setOnClickListener(new OnClickListener(){
	    	    			@Override 
	    	    			public void onClick(View v) {
	    	    				CupContainer.setBackgroundColor(Color.parseColor("#40ffffff"));
	    	    				_sendRequest=new SendRequest(0, 5, true, "Wood", "MYT", "Plain", "#000000", "#FFFFFF", "#FFFFFF", 1, 2, 3, 4, 5, "0", 1, false, 2);
	    	    				_sendRequest.execute(OnlineMenu.this);
	    	    				CupContainer.setBackgroundResource(R.drawable.rounded_background);
	    	    			}
	    	    		}); 
	    			}
	    			
	    			// Both panels are MATCH_PARENT with weight 1 in a horizontal row, so the
	    			// negative leftover space is split evenly and each gets half the width, with a
	    			// 2-unit gap on its inner side.
	    			LinearLayout.LayoutParams LeagueContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    			LeagueContainerParams.setMargins(0,0, getSize(2), 0);
	    			LeagueContainerParams.weight=1;

	    			LinearLayout.LayoutParams CupContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    			CupContainerParams.setMargins(getSize(2),0,0,0);
	    			CupContainerParams.weight=1;

	    			CompetitionsContainer.addView(LeagueContainer,LeagueContainerParams);
	    			CompetitionsContainer.addView(CupContainer,CupContainerParams);
	    			
					LinearLayout.LayoutParams CompetitionsContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
					MatchesLayout.addView(CompetitionsContainer,CompetitionsContainerParams);

				}else{
	    			TextView LeagueText0=new TextView(this);
	    			LeagueText0.setText(getString(R.string.validation_email));
	    			LeagueText0.setPadding(0, 0, 0, 0);
	    			LeagueText0.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    			LeagueContainer.addView(LeagueText0);
					LinearLayout.LayoutParams CompetitionsContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					MatchesLayout.addView(LeagueContainer,CompetitionsContainerParams);
				}

				// The separator, with arrows pointing up to the competitions and down to the
				// matches, follows the info block whether or not the user is validated.
				LinearLayout CompetitionsSeparator=new LinearLayout(this);
				CompetitionsSeparator.setBackgroundResource(R.drawable.rounded_background);    			    		
				CompetitionsSeparator.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
				CompetitionsSeparator.setOrientation(LinearLayout.VERTICAL);
				CompetitionsSeparator.setGravity(Gravity.CENTER_HORIZONTAL);
				
    			TextView CpText=new TextView(this);
    			CpText.setTextSize(9);
    			CpText.setText("▲    "+getString(R.string.tournament_competitions)+"    ▲");
    			CpText.setPadding(0, 0, 0, 0);
    			CpText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				CompetitionsSeparator.addView(CpText);
				
    			TextView CpText2=new TextView(this);
    			CpText2.setTextSize(9);
    			CpText2.setText("▼    "+getString(R.string.matches_actives)+"    ▼");
    			CpText2.setPadding(0, 0, 0, 0);
    			CpText2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				CompetitionsSeparator.addView(CpText2);
				
				LinearLayout.LayoutParams CompetitionsSeparatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				CompetitionsSeparatorParams.setMargins(0, getSize(5), 0, getSize(5));
				
				MatchesLayout.addView(CompetitionsSeparator,CompetitionsSeparatorParams);
					
				// A freshly added view reports height 0 until it is laid out, so the league panel
				// height is read in a runnable posted to the separator; UpdateInfo posts its first
				// scroll only after RefreshMatches returns.
				CompetitionsSeparator.post(new Runnable() {
	                    public void run() {
	                      competitions_height=LeagueContainer.getHeight();
	                    }
	                });
				
				}else{
				/**
				 * Match Information
				 */
				
		    	final int match_id=Integer.parseInt(values[0]);
		    	// Match row layout, with index 0 the id parsed above: 1 opponent name, 2 turn
		    	// user, 3 and 4 local and visiting goals, 5 and 6 their user ids, 7 remaining
		    	// moves, 8 moves to view, 9-18 and 19-28 each team's name, style, three colors and
		    	// five numbers, 29 goal limit, 30 faults, 31-50 tactic coordinates (only 31, 32,
		    	// 41 and 42 read here), 51 movement, 52 online state, 53 message flag, 54 field,
		    	// 55 league flag, 56 coins, 57 myteam flag, 58 competition code.
		    	final String match_oponent_username=values[1];
				final int match_actual_turn=Integer.parseInt(values[2]);
		    	final int match_local_goals=Integer.parseInt(values[3]);
		    	final int match_visiting_goals=Integer.parseInt(values[4]);
		    	final int local_user=Integer.parseInt(values[5]);
		    	final int visiting_user=Integer.parseInt(values[6]);
		    	int remaining_moves=Integer.parseInt(values[7]);
		    	int pending_movement_to_view=Integer.parseInt(values[8]);
		    	String local_team_name=values[9];
		    	String local_team_style=values[10];
		    	String local_team_color1="#"+values[11];
		    	String local_team_color2="#"+values[12];
		    	String local_team_number_color="#"+values[13];
		    	int local_team_number_1=Integer.parseInt(values[14]);
		    	int local_team_number_2=Integer.parseInt(values[15]);
		    	int local_team_number_3=Integer.parseInt(values[16]);
		    	int local_team_number_4=Integer.parseInt(values[17]);
		    	int local_team_number_5=Integer.parseInt(values[18]);
		    	String visiting_team_name=values[19];
		    	String visiting_team_style=values[20];
		    	String visiting_team_color1="#"+values[21];
		    	String visiting_team_color2="#"+values[22];
		    	String visiting_team_number_color="#"+values[23];
		    	int visiting_team_number_1=Integer.parseInt(values[24]);
		    	int visiting_team_number_2=Integer.parseInt(values[25]);
		    	int visiting_team_number_3=Integer.parseInt(values[26]);
		    	int visiting_team_number_4=Integer.parseInt(values[27]);
		    	int visiting_team_number_5=Integer.parseInt(values[28]);
		    	String goal_limit=values[29];
		    	int faults=Integer.parseInt(values[30]);
		    	Double tactical_1_x=Double.parseDouble(values[31]);
		    	Double tactical_1_y=Double.parseDouble(values[32]);
		    	Double tactical_6_x=Double.parseDouble(values[41]);
		    	Double tactical_6_y=Double.parseDouble(values[42]);
		    	int actual_movement=Integer.parseInt(values[51]);
		    	int opponent_online=Integer.parseInt(values[52]);
		    	boolean match_message_pending=Integer.parseInt(values[53])==1?true:false;
		    	String field=values[54];
		    	// league is true when field 55 is 1 or field 58 is 1, and cup only when field 58
		    	// is 2. A row with 55 equal to 1 and 58 equal to 2 sets both, and the league
		    	// branches below are checked first.
		    	boolean league=Integer.parseInt(values[55])==1||Integer.parseInt(values[58])==1?true:false;
		    	boolean cup=Integer.parseInt(values[58])==2?true:false;
		    	String coins=values[56];
		    	boolean myteam=Integer.parseInt(values[57])==1?true:false;
		    	int int_myteam=Integer.parseInt(values[57]);

                boolean match_deleted=false;
                // A deleted match is marked by turn user -1 together with no remaining moves; it
                // gets the match_deleted label and the delete dialog on tap.
                if(match_actual_turn==-1 && remaining_moves==0){
                    match_deleted=true;
                }

		    	total_pending_movement_to_view+=pending_movement_to_view;
		    	boolean match_finished=false;
		    	// Example: goal_limit "3" with a 3-1 score marks the match finished no matter
		    	// whose turn it is. goal_limit must be numeric, because several handlers below
		    	// parse it again.
		    	if(match_local_goals>=Integer.parseInt(goal_limit)||match_visiting_goals>=Integer.parseInt(goal_limit)){
		    		match_finished=true;
		    	}
		    	
		    	matches_count++;
		    	// Counted as pending in the header only when it is this user's turn on an open
		    	// match; the set-your-tactic case further down can take it off again.
		    	if(user==match_actual_turn && !match_finished){
		    		matches_pending_count++;
		    	}
		    	
		    	RelativeLayout MatchContainer=new RelativeLayout(this);
		    	MatchContainer.setBackgroundResource(R.drawable.rounded_background);
		    	
		    	RelativeLayout MatchInfo=new RelativeLayout(this);
		    	
		    	final TextView match_info_coins=new TextView(this);
		    	final TextView match_info_options=new TextView(this);
		    	final TextView match_info_options2=new TextView(this);
		    	final ImageView Trophy=new ImageView(this);
		    	Trophy.setBackgroundResource(R.drawable.trophy);
		    	final ImageView MyTeamIcon=new ImageView(this);
		    	MyTeamIcon.setBackgroundResource(R.drawable.myteam_icon);

		    	// The goal limit is drawn as bold white text over the ball icon.
		    	String match_info_text=goal_limit;
		    	match_info_options.setTextColor(Color.parseColor("#FFFFFFFF"));
		    	match_info_options.setTypeface(null, Typeface.BOLD);
		    	match_info_options.setText(match_info_text);
		    	match_info_options.setTextSize(14);
		    	
		    	// League and cup matches show the competition name beside a trophy. Friendly
		    	// matches show yes or no for faults over the fault icon, and their stake in coins.
		    	if(league){
			    	match_info_options2.setText(getString(R.string.league)+" ");
			    	match_info_options2.setTextSize(16);	    		
		    	}else if(cup){
			    	match_info_options2.setText(getString(R.string.cup)+" ");
			    	match_info_options2.setTextSize(16);	    		
		    	}else{
			    	match_info_coins.setText(coins);
			    	match_info_coins.setTextColor(Color.parseColor("#FFFFFFFF"));	    	
			    	match_info_options2.setTypeface(null, Typeface.BOLD);
			    	match_info_coins.setTextSize(14);
			    	
			    	String match_info_text2="";
			    	if(faults==0){
				    	match_info_text2 = match_info_text2 + getString(R.string.no);    		
			    	}else{
				    	match_info_text2 = match_info_text2 + getString(R.string.yes);    		
			    	}
			    	match_info_options2.setText(match_info_text2);
			    	
			    	match_info_options2.setTextColor(Color.parseColor("#FFFFFFFF"));
			    	match_info_options2.setTypeface(null, Typeface.BOLD);
			    	match_info_options2.setTextSize(14);
		    	}
		    	
		    	final RelativeLayout DeleteMatch=new RelativeLayout(this);
		    	ImageView DeleteIcon=new ImageView(this);
		    	DeleteIcon.setBackgroundResource(R.drawable.match_delete);
		    	// Asks before deleting. Yes runs deleteMatch for this match id, which reloads the
		    	// lists on success, and No only restores the padding. A new dialog is built on
		    	// every tap.
		    	DeleteMatch.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
		    	    	DeleteMatch.setBackgroundColor(Color.parseColor("#40ffffff"));
						new AlertDialog.Builder(OnlineMenu.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.delete_match_t))
						.setMessage(getString(R.string.delete_match_m))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
							_deleteMatch=new deleteMatch(match_id);
							_deleteMatch.execute(OnlineMenu.this);
						    }
						 })
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
				    	    	DeleteMatch.setPadding(getSize(10), 0, getSize(10), 0);
						    }
						 })
						.show();
					}
					});
		    	ShareFb=new RelativeLayout(this);
		    	// winner is 1 when this user's side leads, -1 when it trails, and 0 on a tie or
		    	// when user matches neither side. Example: the user is the visiting side at 1-2,
		    	// so winner is 1.
		    	final int winner;
		    	if((local_user==user && match_local_goals>match_visiting_goals) || (visiting_user==user && match_local_goals<match_visiting_goals)){
		    		winner=1;
		    	}else{
		    		if((visiting_user==user && match_local_goals>match_visiting_goals) || (local_user==user && match_local_goals<match_visiting_goals)){
		    			winner=-1;
		    		}else{
		    			winner=0;
		    		}
		    	}
		    	boolean match_finished1;
		    	if(match_local_goals>=Integer.parseInt(goal_limit) || match_visiting_goals>=Integer.parseInt(goal_limit)){
		    		match_finished1=true;
		    	}else{
		    		match_finished1=false;
		    	}
		    	ImageView ShareFbIcon=new ImageView(this);
		    	ShareFbIcon.setBackgroundResource(R.drawable.fb_icon);
		    	final boolean match_finished2=match_finished1;
		    	// Hands this card's winner, finished flag, names, score and id to FacebookShare.
		    	ShareFb.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						FacebookShare(winner,match_finished2,match_oponent_username, local_team_name, match_local_goals, visiting_team_name, match_visiting_goals,match_id);
					}
		    	});
		    	RelativeLayout Share=new RelativeLayout(this);
		    	ImageView ShareIcon=new ImageView(this);
		    	ShareIcon.setBackgroundResource(R.drawable.share_icon);
		    	// The share sheet recomputes winner and finished inside the click with the same
		    	// rules, then picks subject and body strings formatted with the opponent name and
		    	// both scores.
		    	Share.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
			    	    	Share.setBackgroundColor(Color.parseColor("#60ffffff"));
		                Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
		            	int winner;
		    	    	if((local_user==user && match_local_goals>match_visiting_goals) || (visiting_user==user && match_local_goals<match_visiting_goals)){
		    	    		winner=1;
		    	    	}else{
		    	    		if((visiting_user==user && match_local_goals>match_visiting_goals) || (local_user==user && match_local_goals<match_visiting_goals)){
		    	    			winner=-1;
		    	    		}else{
		    	    			winner=0;
		    	    		}
		    	    	}
			    	    String sharteText;
			    	    String shareSubject;
		    	    	boolean match_finished=false;
		    	    	if(match_local_goals>=Integer.parseInt(goal_limit) || match_visiting_goals>=Integer.parseInt(goal_limit)){
		    	    		match_finished=true;
		    	    	}
		    	    	if(winner==1){
		    	    		if(match_finished){
		    	    			shareSubject=getString(R.string.online_iwin,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    			sharteText=getString(R.string.online_iwin_m,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    		}else{
		    	    			shareSubject=getString(R.string.online_iwinning,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    			sharteText=getString(R.string.online_iwinning_m,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    		}
		    	    	}else if(winner==-1){
		    	    		if(match_finished){
		    	    			shareSubject=getString(R.string.online_ilost,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    			sharteText=getString(R.string.online_ilost_m,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    		}else{
		    	    			shareSubject=getString(R.string.online_ilosing,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    			sharteText=getString(R.string.online_ilosing_m,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    		}
		    	    	}else{
		    	    		shareSubject=getString(R.string.online_itying,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    		sharteText=getString(R.string.online_itying_m,match_oponent_username,match_local_goals,match_visiting_goals);
		    	    	}
		                intent.setType("text/plain"); 
		                // The match id is appended in base 36; for example id 1000 becomes "rs",
		                // since 1000 = 27 × 36 + 28.
		                sharteText=sharteText+" http://www.sharedgames.example/partido/"+Integer.toString(match_id, 36);
		                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject); 
		                intent.putExtra(android.content.Intent.EXTRA_TEXT, sharteText); 
		                // The chooser lets the user pick the target app each time; the button's
		                // background and padding are restored right after it is started.
		                startActivity(Intent.createChooser(intent, "Share")); 
                        Share.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
                    	Share.setPadding(getSize(10), 0, getSize(10), 0);


					}
		    	});
		    	
		    	RelativeLayout MatchLayout=new RelativeLayout(this);
		    	
		    	RelativeLayout opponent=new RelativeLayout(this);
		    	final TextView match_info_oponent=new TextView(this);
		    	String match_info_oponent_text=match_oponent_username;
		    	match_info_oponent.setText(match_info_oponent_text);
		    	match_info_oponent.setTextSize(14);

		    	RelativeLayout opponent_status=new RelativeLayout(this);
		    	
		    	// An unread message on an open match shows the message icon. Otherwise a drawn dot
		    	// shows opponent_online, where 0, 1 and 2 pick red, orange and green fills.
		    	if(match_message_pending && !match_finished){
		    		ImageView messageBubble=new ImageView(this);
		    		messageBubble.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_icon));
		    		opponent_status.addView(messageBubble);
		    	}else{
		    		opponent_status.setBackgroundDrawable(new Drawable() {
		                private Paint paint = new Paint();
		                private Paint stroke = new Paint();

		                @Override
		                public void draw(Canvas canvas) {
		                	RectF indicator=new RectF();
			                paint.setAntiAlias(true);
			                indicator.set(getSize(1),getSize(5), getSize(11), getSize(15));
			                // Any other value keeps whatever color the reused paint last had.
			                if(opponent_online==0){
			                	paint.setColor(Color.parseColor("#AAFF0000"));
			                }
			                if(opponent_online==1){
			                	paint.setColor(Color.parseColor("#AAFF9900"));
			                }
			                if(opponent_online==2){
			                	paint.setColor(Color.parseColor("#AA00FF00"));
			                }
			                canvas.drawOval(indicator , paint);
			                // The outline reuses the same Paint, so its style is set back to FILL
			                // at the end; without that the next draw would paint only the outline
			                // of the dot.
			                paint.setStyle(Paint.Style.STROKE);
			                paint.setStrokeWidth(getSize(2));
			                paint.setColor(Color.parseColor("#60000000"));
			                canvas.drawOval(indicator , paint);
			                paint.setStyle(Paint.Style.FILL);
			            }

		                @Override
		                public int getOpacity() {
		                    return PixelFormat.UNKNOWN;
		                }

		                @Override
		                public void setAlpha(int alpha) {
		                }

		                @Override
		                public void setColorFilter(ColorFilter cf) {
		                }
		            });
		    	}
			  
		    	RelativeLayout AllContainer=new RelativeLayout(this);
		    	
                // A single turn label, added to whichever team column holds the move.
                TextView ActualTurn=new TextView(this);
		    	ActualTurn.setText(getString(R.string.next_turn));
		    	ActualTurn.setTextSize(12);
		    	ActualTurn.setPadding(getSize(5), 0, getSize(5),0);
		    	ActualTurn.setTextColor(Color.WHITE);
		    	ActualTurn.setGravity(Gravity.CENTER);
		    	ActualTurn.setBackgroundColor(Color.parseColor("#CCFA951F"));
	    	    // It sits 85 units down, the same offset as PendingText, below the 50-unit shirt
	    	    // preview placed 25 units down.
	    	    RelativeLayout.LayoutParams ActualTurnParams = new RelativeLayout.LayoutParams(getSize(78), LayoutParams.WRAP_CONTENT);
	    	    ActualTurnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    	    ActualTurnParams.setMargins(0, getSize(85), 0, 0);

	    	    TextView PendingText=new TextView(this);
		    	PendingText.setTextSize(12);
		    	
		    	RelativeLayout local_container=new RelativeLayout(this);
		    	TextView local_name=new TextView(this);
		    	// The player's own side is bold and marked "you"; on the player's turn in an open
		    	// match that side is highlighted and PendingText turns white on red. The
		    	// opponent's side is highlighted when the move is the opponent's, and is padded 20
		    	// units at the bottom when the turn is the player's or the match is deleted or
		    	// finished.
		    	if(local_user==user){
		    		local_name.setText(local_team_name+" ("+getString(R.string.you)+")");
		    		local_name.setTypeface(null, Typeface.BOLD);
		    		if(user==match_actual_turn && !match_finished){
		    			local_name.setTextColor(Color.WHITE);
		    			local_container.setBackgroundColor(Color.parseColor("#80FA951F"));
		    			local_container.addView(ActualTurn,ActualTurnParams);
			    		PendingText.setTextColor(Color.WHITE);
			    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));
		    		}
		    	}else{
		    		local_name.setText(local_team_name);
		    		if(user==match_actual_turn || match_deleted || match_finished){
		    			local_container.setPadding(0, 0, 0, getSize(20));
		    		}else{
		    			local_name.setTextColor(Color.WHITE);
			    		local_container.setBackgroundColor(Color.parseColor("#80FA951F"));
			    		local_container.addView(ActualTurn,ActualTurnParams);
		    		}
		    	}
		    	
		    	final LinearLayout local_shirt_preview=new LinearLayout(this);
		    	final ImageView LocalCrownCapMask=new ImageView(this);
		    	LocalCrownCapMask.setBackgroundResource(R.drawable.cap_pl_mask);
		    	LinearLayout.LayoutParams LocalCrownCapMaskParams = new LinearLayout.LayoutParams(getSize(50), getSize(50));
		    	local_shirt_preview.addView(LocalCrownCapMask,LocalCrownCapMaskParams);
			    // The preview is painted by drawShirtPreview inside the drawable, which reads the
			    // view width at draw time so the laid-out size is used; the fifth team number is
			    // passed along.
			    local_shirt_preview.setBackgroundDrawable(new Drawable() {
		                private Paint paint = new Paint();
		            @Override
		            public void draw(Canvas canvas) {
		            	drawShirtPreview(canvas, paint, local_team_style, local_team_color1,local_team_color2, local_team_number_color, local_shirt_preview.getWidth(), local_team_number_5);
		            }
		            @Override
		            public int getOpacity() {
		                return PixelFormat.UNKNOWN;
		            }
		            @Override
		            public void setAlpha(int alpha) {
		            }
		            @Override
		            public void setColorFilter(ColorFilter cf) {
		            }
		        });
		    	
		    	RelativeLayout visiting_container=new RelativeLayout(this);
		    	TextView visiting_name=new TextView(this);
		    	if(visiting_user==user){
		    		visiting_name.setText(visiting_team_name+" ("+getString(R.string.you)+")");
		    		visiting_name.setTypeface(null, Typeface.BOLD);
		    		if(user==match_actual_turn && !match_finished){
		    			visiting_name.setTextColor(Color.WHITE);
		    			visiting_container.setBackgroundColor(Color.parseColor("#80FA951F"));
		    			visiting_container.addView(ActualTurn,ActualTurnParams);
			    		PendingText.setTextColor(Color.WHITE);
			    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));
		    		}
		    	}else{
		    		visiting_name.setText(visiting_team_name);
		    		if(user==match_actual_turn || match_deleted || match_finished){
		    			visiting_container.setPadding(0, 0, 0, getSize(20));
		    		}else{
			    		visiting_name.setTextColor(Color.WHITE);
			    		visiting_container.setBackgroundColor(Color.parseColor("#80FA951F"));
			    		visiting_container.addView(ActualTurn,ActualTurnParams);
		    		}
		    	}
		    	
		    	final LinearLayout visiting_shirt_preview=new LinearLayout(this);
		    	final ImageView VisitingCrownCapMask=new ImageView(this);
		    	VisitingCrownCapMask.setBackgroundResource(R.drawable.cap_pl_mask);
		    	LinearLayout.LayoutParams VisitingCrownCapMaskParams = new LinearLayout.LayoutParams(getSize(50), getSize(50));
		    	visiting_shirt_preview.addView(VisitingCrownCapMask,VisitingCrownCapMaskParams);
			    visiting_shirt_preview.setBackgroundDrawable(new Drawable() {
		                private Paint paint = new Paint();
		            @Override
		            public void draw(Canvas canvas) {
		            	drawShirtPreview(canvas, paint, visiting_team_style, visiting_team_color1, visiting_team_color2, visiting_team_number_color, visiting_shirt_preview.getWidth(), visiting_team_number_5);
		            }
		            @Override
		            public int getOpacity() {
		                return PixelFormat.UNKNOWN;
		            }
		            @Override
		            public void setAlpha(int alpha) {
		            }
		            @Override
		            public void setColorFilter(ColorFilter cf) {
		            }
		        });
		    	
		    	TextView TurnText=new TextView(this);
		    	TurnText.setText(getString(R.string.next_turn));

		    	// PendingText follows a fixed order of checks: deleted, then finished, then
		    	// missing tactics, then moves still being sent, then moves to view, and otherwise
		    	// remaining moves. Only the first case that holds applies.
		    	if(match_deleted){
		    	    PendingText.setText(getString(R.string.match_deleted));
		    		PendingText.setTextColor(Color.WHITE);
		    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));  
		    	}else{
			    	// The side that reached goal_limit wins, and the local side is tested first;
			    	// the label shows win or lose depending on whether that side is this user.
			    	if (match_finished && match_local_goals>=Integer.parseInt(goal_limit)){
			    		if (local_user==user){
			    			PendingText.setText(getString(R.string.online_you_win));
			    			PendingText.setTextColor(Color.parseColor("#AA009900"));
			    			PendingText.setBackgroundColor(Color.parseColor("#60FFFFFF"));
			    			PendingText.setBackgroundResource(R.drawable.you_win_label);
			    		}else{
			    			PendingText.setText(getString(R.string.online_you_lose));
			    			PendingText.setTextColor(Color.parseColor("#AADD0000"));
			    			PendingText.setBackgroundResource(R.drawable.you_lose_label);
			    		}
			    	}else if (match_finished && match_visiting_goals>=Integer.parseInt(goal_limit)){
			    		if (visiting_user==user){
			    			PendingText.setText(getString(R.string.online_you_win));
			    			PendingText.setTextColor(Color.parseColor("#AA009900"));
			    			PendingText.setBackgroundResource(R.drawable.you_win_label);
			    		}else{
			    			PendingText.setText(getString(R.string.online_you_lose));
			    			PendingText.setTextColor(Color.parseColor("#AADD0000"));
			    			PendingText.setBackgroundResource(R.drawable.you_lose_label);
			    		}
			    	}else
				    	if(local_user==user && tactical_1_x==0 && tactical_1_y==0 && actual_movement<1){
				    		// A zero tactic 1 position means the local side has no tactic yet, and
				    		// a zero tactic 6 position the same for the visiting side; these cases
				    		// apply only before movement 1. When neither side has one, the local
				    		// player's card is grey and removed from the pending count; once the
				    		// visiting tactic exists it turns red.
				    		PendingText.setText(getString(R.string.set_your_tactic));
				    		if (tactical_6_x==0 && tactical_6_y==0){
				    			PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    			PendingText.setBackgroundColor(Color.parseColor("#00000000"));
				    			// The guard keeps the header counter from going below zero.
				    			if(matches_pending_count>0){
				    				matches_pending_count--;
				    			}
					    	}else{
					    		PendingText.setTextColor(Color.WHITE);
					    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));
					    	}
				    	}else if(visiting_user==user && tactical_6_x==0 && tactical_6_y==0 && actual_movement<1){
				    		// The visiting player is asked for a tactic as soon as its own is
				    		// missing; the next two cases show waiting while only the opponent's
				    		// tactic is missing.
				    		PendingText.setText(getString(R.string.set_your_tactic));
				    		PendingText.setTextColor(Color.WHITE);
				    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));
				    	}else if(local_user==user && tactical_6_x==0 && tactical_6_y==0 && actual_movement<1){
				    		PendingText.setText(getString(R.string.wait_for_tactic));
				    		PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    		PendingText.setBackgroundColor(Color.parseColor("#00000000"));
				    	}else if(visiting_user==user && tactical_1_x==0 && tactical_1_y==0 && actual_movement<1){
				    		PendingText.setText(getString(R.string.wait_for_tactic));
				    		PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    		PendingText.setBackgroundColor(Color.parseColor("#00000000"));
				    	}else if(CrownCapsSoccer.checkMatchPending(match_id)){
				    		// A match flagged by checkMatchPending or checkMatchPendingToSend
				    		// shows sending_wait and cannot be opened. In the second case each
				    		// refresh also starts an uploadUnfinishedMovement for it, for as long
				    		// as the flag stays.
				    		PendingText.setText(getString(R.string.sending_wait));
				    		PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    		PendingText.setBackgroundColor(Color.parseColor("#00000000"));
				    	}else if(CrownCapsSoccer.checkMatchPendingToSend(match_id)){
				    		PendingText.setText(getString(R.string.sending_wait));
				    		PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    		PendingText.setBackgroundColor(Color.parseColor("#00000000"));
				    		_uploadUnfinishedMovement=new uploadUnfinishedMovement(match_id);
				    		_uploadUnfinishedMovement.execute(this);				    		
				    	}else if(pending_movement_to_view>0){
				    		// The count is the format argument, so 2 gives the moves_to_view text
				    		// for two moves.
				    		PendingText.setText(getString(R.string.moves_to_view,pending_movement_to_view));
				    		PendingText.setTextColor(Color.WHITE);
				    		PendingText.setBackgroundColor(Color.parseColor("#CCDD0000"));	    		
				    	}else{
				    		// Fallback: remaining moves as the format argument, white on the
				    		// player's turn and grey otherwise.
				    		PendingText.setText(getString(R.string.moves_pending,remaining_moves));
				    		if(user==match_actual_turn){
				    			PendingText.setTextColor(Color.WHITE);
				    		}else{
				    			PendingText.setTextColor(Color.parseColor("#AAffffff"));
				    		}
				    	}
		    	}
		    	PendingText.setPadding(getSize(10), 0, getSize(10),0);
		    	
		    	TextView ScoreText=new TextView(this);
		    	ScoreText.setText(match_local_goals+"-"+match_visiting_goals);
		    	ScoreText.setTextSize(56);
		    	
		    	// Copied into finals so the click handler below can read them.
		    	final boolean match_is_finished=match_finished;
		    	final boolean match_is_deleted=match_deleted;
                    MatchLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
                            // A tap does nothing while isAvailable() is false or the match has
                            // moves still waiting to be sent. Otherwise a finished match offers a
                            // rematch, a deleted one offers deletion, and any other opens through
                            // goToMatch.
                            if(isAvailable() && !CrownCapsSoccer.checkMatchPending(match_id) && !CrownCapsSoccer.checkMatchPendingToSend(match_id)){
                                MatchLayout.setBackgroundResource(R.drawable.item_background_selected);
                                MatchLayout.setPadding(getSize(10), getSize(5), getSize(10), getSize(5));
                                if(match_is_finished){
                                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(OnlineMenu.this);
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(getString(R.string.send_request_button))
                                            .setMessage(getString(R.string.match_re_request,match_oponent_username))
                                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MatchLayout.setBackgroundResource(R.drawable.item_background);
                                                    MatchLayout.setPadding(getSize(10), getSize(5), getSize(10), getSize(5));

                                                }
                                            })

                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MatchLayout.setBackgroundResource(R.drawable.item_background);
                                                    MatchLayout.setPadding(getSize(10), getSize(5), getSize(10), getSize(5));

                                                    // The rematch reuses the player's own team from this
                                                    // match and targets the other user id. The stake is
                                                    // halved with integer division, so "25" coins
                                                    // becomes "12"; faults are on only when the field
                                                    // was 1, and type 0 marks a friendly request.
                                                    if(local_user==user){
                                                        _sendRequest=new SendRequest(visiting_user,Integer.parseInt(goal_limit),faults==1?true:false,field,local_team_name,local_team_style,local_team_color1,local_team_color2,local_team_number_color,local_team_number_1,local_team_number_2,local_team_number_3,local_team_number_4,local_team_number_5,String.valueOf(Integer.parseInt(coins)/2),int_myteam,reserve_team, 0);
                                                    }else{
                                                        _sendRequest=new SendRequest(local_user,Integer.parseInt(goal_limit),faults==1?true:false,field,visiting_team_name,visiting_team_style,visiting_team_color1,visiting_team_color2,visiting_team_number_color,visiting_team_number_1,visiting_team_number_2,visiting_team_number_3,visiting_team_number_4,visiting_team_number_5,String.valueOf(Integer.parseInt(coins)/2),int_myteam,reserve_team, 0);
                                                    }
                                                    _sendRequest.execute(OnlineMenu.this);
                                                }
                                            }).show();

                                }else if(match_is_deleted){
                                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(OnlineMenu.this);
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(getString(R.string.delete_match_t))
                                            .setMessage(getString(R.string.delete_match_m))
                                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MatchLayout.setBackgroundResource(R.drawable.item_background);
                                                    MatchLayout.setPadding(getSize(10), getSize(5), getSize(10), getSize(5));
                                                }
                                            })
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    _deleteMatch=new deleteMatch(match_id);
                                                    _deleteMatch.execute(OnlineMenu.this);
                                                }
                                            }).show();

                                }else{
                                    // goToMatch fetches the full match and starts the match screen
                                    // itself once loading succeeds.
                                    _goToMatch=new goToMatch(match_id);
                                    _goToMatch.execute(OnlineMenu.this);
                                }
                            }
				    	}
                    });
		    	
		    	// The card's top strip holds 20-unit icons placed from the left in 25-unit steps
		    	// through their left margins.
		    	LinearLayout.LayoutParams MatchContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	MatchContainer.setPadding(getSize(5), 0, getSize(5), getSize(5));
		    	MatchContainerParams.setMargins(0, 0, 0, getSize(5));
		    	RelativeLayout.LayoutParams MatchInfoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(30));
		    	MatchInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	MatchInfoParams.setMargins(0, 0, 0, 0);
		    	MatchInfo.setPadding(getSize(10), 0, getSize(10), 0);

		    	RelativeLayout.LayoutParams BallParams = new RelativeLayout.LayoutParams(getSize(20), getSize(20));
		    	BallParams.setMargins(0, getSize(5), 0, 0);

		    	RelativeLayout.LayoutParams TrophyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(20));
		    	TrophyParams.setMargins(getSize(25), getSize(5), 0, 0);

		    	RelativeLayout.LayoutParams MatchInfoTrophyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(20));
		    	MatchInfoTrophyParams.setMargins(getSize(50), getSize(5), 0, 0);

		    	RelativeLayout.LayoutParams MyTeamParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(20));
		    	MyTeamParams.setMargins(0, getSize(5), 0, 0);

		    	// In a myteam friendly the myteam icon takes the first slot and the ball moves to
		    	// 25; otherwise the ball is first.
		    	RelativeLayout.LayoutParams MatchInfoTextParams = new RelativeLayout.LayoutParams(getSize(20), getSize(20));	    	
		    	if(!myteam || league || cup){
		    		MatchInfoTextParams.setMargins(getSize(0), getSize(5), 0, 0);	    		
		    	}else{
		    		MatchInfoTextParams.setMargins(getSize(25), getSize(5), 0, 0);	    		
		    	}
		    	match_info_options.setPadding(getSize(6), getSize(0), 0, 0);	    	

		    	// The second text sits at 50 on competition or myteam cards, else at 25.
		    	RelativeLayout.LayoutParams MatchInfoTextParams2 = new RelativeLayout.LayoutParams(getSize(20), getSize(20));
		    	if(myteam || league || cup){
		    		MatchInfoTextParams2.setMargins(getSize(50), getSize(5), 0, 0);    		
		    	}else{
		    		MatchInfoTextParams2.setMargins(getSize(25), getSize(5), 0, 0);    		
		    	}
		    	match_info_options2.setPadding(getSize(5), getSize(0), 0, 0);	    	

		    	// Coins follow at 75 when the myteam icon is present, else at 50.
		    	RelativeLayout.LayoutParams MatchCoinsTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(20));
		    	if(myteam){
		    		MatchCoinsTextParams.setMargins(getSize(75), getSize(5), 0, 0);	    		
		    	}else{
		    		MatchCoinsTextParams.setMargins(getSize(50), getSize(5), 0, 0);	    		
		    	}
		    	match_info_coins.setPadding(getSize(0), getSize(0), 0, 0);	    	

		    	RelativeLayout.LayoutParams DeleteMatchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(30));
		    	DeleteMatchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    	DeleteMatchParams.setMargins(0, 0, getSize(10), 0);
		    	DeleteMatch.setPadding(getSize(0), 0, getSize(0), 0);	    	

		    	RelativeLayout.LayoutParams DeleteIconParams = new RelativeLayout.LayoutParams(getSize(20), getSize(20));
		    	DeleteIconParams.setMargins(0, getSize(5), 0, 0);	    		    	

		    	RelativeLayout.LayoutParams ShareFbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(30));
		    	ShareFbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    	ShareFbParams.setMargins(0, 0, getSize(50), 0);
		    	ShareFb.setPadding(getSize(0), 0, getSize(0), 0);	 
		    	
		    	RelativeLayout.LayoutParams ShareFbIconParams = new RelativeLayout.LayoutParams(getSize(20), getSize(20));
		    	ShareFbIconParams.setMargins(0, getSize(5), 0, 0);	    		    	

		    	RelativeLayout.LayoutParams ShareParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getSize(30));
		    	ShareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    	ShareParams.setMargins(0, 0, getSize(90), 0);
		    	Share.setPadding(getSize(0), 0, getSize(0), 0);	 
		    	
		    	RelativeLayout.LayoutParams ShareIconParams = new RelativeLayout.LayoutParams(getSize(20), getSize(20));
		    	ShareIconParams.setMargins(0, getSize(5), 0, 0);	    		    	
		    	
		    	
		    	// Coins are shown only on friendly cards whose stake is not "0".
		    	if(league||cup){
			    	MatchInfo.addView(Trophy,TrophyParams);
		    		MatchInfo.addView(match_info_options2,MatchInfoTrophyParams);
			    	match_info_options.setBackgroundResource(R.drawable.ball_white_icon_grey);
			    	MatchInfo.addView(match_info_options,MatchInfoTextParams);
		    	}else{
		        	if(myteam){
		            	MatchInfo.addView(MyTeamIcon,MyTeamParams);
		        	}
			    	match_info_options.setBackgroundResource(R.drawable.ball_white_icon_grey);
			    	MatchInfo.addView(match_info_options,MatchInfoTextParams);
			    	match_info_options2.setBackgroundResource(R.drawable.fault_icon_mini);
			    	MatchInfo.addView(match_info_options2,MatchInfoTextParams2);
				    if(!coins.equals("0")){
				    	match_info_coins.setBackgroundResource(R.drawable.coins_icon_grey);
				    	MatchInfo.addView(match_info_coins,MatchCoinsTextParams);	    	
				    }
		    	}
                DeleteMatch.addView(DeleteIcon,DeleteIconParams);
                ShareFb.addView(ShareFbIcon,ShareFbIconParams);
                Share.addView(ShareIcon,ShareIconParams);

		    	MatchContainer.addView(MatchInfo,MatchInfoParams);
		    	// The delete button appears on finished matches and on friendly matches still at
		    	// 0-0.
		    	if(match_finished || (!league && !cup && match_local_goals==0 && match_visiting_goals==0)){
			    	MatchContainer.addView(DeleteMatch,DeleteMatchParams);
		    	}
		    	// Both share buttons are added to every card, right-aligned 50 and 90 units from
		    	// the edge; the delete button uses 10.
		    	MatchContainer.addView(ShareFb,ShareFbParams);
		    	MatchContainer.addView(Share,ShareParams);
		    	
		    	// The 30-unit top margin keeps the match body below the 30-unit icon strip.
		    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		        lp.setMargins(0, getSize(30), 0, 0);
		        
		    	MatchLayout.setPadding(getSize(10), getSize(5), getSize(10), getSize(5));
		    	
		    	RelativeLayout.LayoutParams MatchInfoOponentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	MatchInfoOponentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	MatchInfoOponentParams.setMargins(getSize(20), 0, 0, 0);
		    	
		    	RelativeLayout.LayoutParams AllContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    	AllContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	AllContainerParams.setMargins(0, getSize(20), 0, 0);

		    	// Both team columns are 78 units wide and pinned to the left and right edges; the
		    	// score is centred between them.
		    	RelativeLayout.LayoutParams LocalContainer = new RelativeLayout.LayoutParams(getSize(78), LayoutParams.WRAP_CONTENT);
		    	LocalContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	
		    	RelativeLayout.LayoutParams LocalNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	LocalNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		    	RelativeLayout.LayoutParams LocalPreviewParams = new RelativeLayout.LayoutParams(getSize(50),getSize(50));
		    	LocalPreviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	LocalPreviewParams.setMargins(0,getSize(25), 0, 0);

		    	RelativeLayout.LayoutParams VisitingContainer = new RelativeLayout.LayoutParams(getSize(78), LayoutParams.WRAP_CONTENT);
		    	VisitingContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    	
		    	RelativeLayout.LayoutParams VisitingNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	VisitingNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	
		    	RelativeLayout.LayoutParams VisitingPreviewParams = new RelativeLayout.LayoutParams(getSize(50),getSize(50));
		    	VisitingPreviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	VisitingPreviewParams.setMargins(0,getSize(25), 0, 0);
		    	
		    	RelativeLayout.LayoutParams TurnTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	TurnTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		    	RelativeLayout.LayoutParams PendingTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	PendingTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	PendingTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    	// Centred at the bottom and pushed 85 units down, level with the turn label.
		    	PendingTextParams.setMargins(0,getSize(85), 0, 0);		    	

		    	RelativeLayout.LayoutParams ScoreTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	ScoreTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);	
		    	
		    	RelativeLayout.LayoutParams PendingMovementsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	PendingMovementsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		    	PendingMovementsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);	
		    	
		    	local_container.addView(local_shirt_preview,LocalPreviewParams);
		    	local_container.addView(local_name,LocalNameParams);
		    	visiting_container.addView(visiting_shirt_preview,VisitingPreviewParams);
		    	visiting_container.addView(visiting_name,VisitingNameParams);
		    	        
		    	RelativeLayout.LayoutParams OpponentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	OpponentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	OpponentParams.setMargins(0,0,0,0);

		    	RelativeLayout.LayoutParams OpponentStatusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	OpponentStatusParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		    	OpponentStatusParams.setMargins(0,0,0,0);
		    	
		    	opponent_status.addView(match_info_oponent,MatchInfoOponentParams);
		    	opponent.addView(opponent_status,OpponentStatusParams);
		    	
		    	MatchLayout.addView(opponent,OpponentParams);
		    	
		    	AllContainer.addView(local_container,LocalContainer);
		    	AllContainer.addView(visiting_container,VisitingContainer);
		    	AllContainer.addView(PendingText,PendingTextParams);
		    	AllContainer.addView(ScoreText,ScoreTextParams);	    	
		    	
		    	MatchLayout.addView(AllContainer,AllContainerParams);
		    	
		    	MatchContainer.addView(MatchLayout,lp);
		    	
		    	MatchesLayout.addView(MatchContainer,MatchContainerParams);
		
				}
	      }
	    }
	    // The placeholder appears when matches holds at most one row, which covers a reply with
	    // only the info row; tapping it opens the new-request screen.
	    if(matches.size()<=1){
		    	final RelativeLayout MatchLayout=new RelativeLayout(this);
		    	MatchLayout.setBackgroundResource(R.drawable.item_background);
		    	MatchLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	
		    	TextView RequestText=new TextView(this);
		    	RequestText.setText(getString(R.string.no_matches));
		    	RequestText.setPadding(getSize(20), getSize(20), getSize(20),getSize(20));
		    	RequestText.setPadding(getSize(5), 0, getSize(5), 0);
		    	
		    	MatchLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
			        changeScreen=true;
			        MatchLayout.setBackgroundColor(Color.parseColor("#60ffffff"));
			    	Intent intent=new Intent(OnlineMenu.this,OnlineMenuNewRequest.class);
			    	startActivity(intent);
				}
			    });    
	    	
			    RelativeLayout.LayoutParams RequestTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    RequestTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			    RequestTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        	RequestTextParams.setMargins(0, 0, 0, 0);

			    MatchLayout.addView(RequestText,RequestTextParams); 
			    MatchesLayout.addView(MatchLayout);
	    }
	    // Header counters, and while the requests list is shown, the toggle label offering the
	    // matches with their count.
	    OnlineMatchesCount.setText(Integer.toString(matches_count));
	    OnlineMatchesPendingCount.setText(Integer.toString(matches_pending_count));
	    if(active_list==1){
            final Button changeActiveList = (Button) findViewById(R.id.button_online_change_view);
            final ImageView changeActiveListIconMatches = (ImageView) findViewById(R.id.button_online_change_view_icon_matches);
            final ImageView changeActiveListIconRequests = (ImageView) findViewById(R.id.button_online_change_view_icon_requests);
            changeActiveListIconMatches.setVisibility(View.VISIBLE);
            changeActiveListIconRequests.setVisibility(View.GONE);
            changeActiveList.setText(getString(R.string.matches_actives_button)+" ("+matches_count+")");
        }	    

    }
    
    /**
     * Rebuilds the request cards from requests and zeroes the stored pending_match_requests
     * counter. Each card shows the sender, the proposed team, stake, goal limit and faults, and a
     * tap opens OnlineMenuViewRequest with the parsed fields.
     */
    public void RefreshRequests(){
    	/**
    	 * Real-Time Requests Menu Info
    	 */
    	
    	LinearLayout RequestsLayout=(LinearLayout)findViewById(R.id.online_requests_block);
        LinearLayout RequestsReceivedLayout=(LinearLayout)findViewById(R.id.match_requests_received_layout);
        RequestsReceivedLayout.removeAllViews();
        d.setOption("pending_match_requests","0");
        if(requests.size()>0){
 		    for (final String request : requests) {
 				// Request row layout: 0 id, 1 sender id, 2 sender name, 4 goal limit, 5-9 team
 				// name, style and three colors, 10 faults, 11 coins, 12 myteam flag, then six
 				// fields for each of five players at 13-42 and five countries at 43-47. Field 3 is
 				// not read.
 				String values[]=request.split(";;");
 				final int request_id=Integer.parseInt(values[0]);
				final int request_user=Integer.parseInt(values[1]);
				final String request_username=values[2];
				
				String goal_limit=values[4];
				String local_team_name=values[5];
				final String local_team_style=values[6];
				final String local_team_color1="#"+values[7];
				final String local_team_color2="#"+values[8];
				final String local_team_number_color="#"+values[9];
				int faults=Integer.parseInt(values[10]);
				String request_coins=values[11];
				boolean request_myteam=Integer.parseInt(values[12])==1?true:false;
				
				final String local_player_number1=values[13];
				final String local_player_name1=values[14];
				final String local_player_size1=values[15];
				final String local_player_weight1=values[16];
				final String local_player_strength1=values[17];
				final String local_player_posesion1=values[18];
				final String local_player_number2=values[19];
				final String local_player_name2=values[20];
				final String local_player_size2=values[21];
				final String local_player_weight2=values[22];
				final String local_player_strength2=values[23];
				final String local_player_posesion2=values[24];
				final String local_player_number3=values[25];
				final String local_player_name3=values[26];
				final String local_player_size3=values[27];
				final String local_player_weight3=values[28];
				final String local_player_strength3=values[29];
				final String local_player_posesion3=values[30];
				final String local_player_number4=values[31];
				final String local_player_name4=values[32];
				final String local_player_size4=values[33];
				final String local_player_weight4=values[34];
				final String local_player_strength4=values[35];
				final String local_player_posesion4=values[36];
				final String local_player_number5=values[37];
				final String local_player_name5=values[38];
				final String local_player_size5=values[39];
				final String local_player_weight5=values[40];
				final String local_player_strength5=values[41];
				final String local_player_posesion5=values[42];

				final String local_player_country1=values[43];
				final String local_player_country2=values[44];
				final String local_player_country3=values[45];
				final String local_player_country4=values[46];
				final String local_player_country5=values[47];
				
	        	final RelativeLayout RequestContainer=new RelativeLayout(this);
	        	RequestContainer.setBackgroundResource(R.drawable.rounded_background);
	        	final LinearLayout RequestLayout=new LinearLayout(this);		
	        	RequestLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        	// Copied to a final so the click handler can pass it as an extra.
	        	final boolean is_myteam_request=request_myteam;
	        	
		    	final LinearLayout local_shirt_preview=new LinearLayout(this);
		    	final ImageView LocalCrownCapMask=new ImageView(this);
		    	LocalCrownCapMask.setBackgroundResource(R.drawable.cap_pl_mask);
		    	LinearLayout.LayoutParams LocalCrownCapMaskParams = new LinearLayout.LayoutParams(getSize(50), getSize(50));
		    	local_shirt_preview.addView(LocalCrownCapMask,LocalCrownCapMaskParams);
			    local_shirt_preview.setBackgroundDrawable(new Drawable() {
		                private Paint paint = new Paint();
		            @Override
		            public void draw(Canvas canvas) {
		            	// The preview here calls the drawShirtPreview form without a player
		            	// number.
		            	drawShirtPreview(canvas, paint, local_team_style, local_team_color1,local_team_color2, local_team_number_color, local_shirt_preview.getWidth());
		            }
		            @Override
		            public int getOpacity() {
		                return PixelFormat.UNKNOWN;
		            }
		            @Override
		            public void setAlpha(int alpha) {
		            }
		            @Override
		            public void setColorFilter(ColorFilter cf) {
		            }
		        });
	        	RelativeLayout Text=new RelativeLayout(this);
		    	TextView RequestText=new TextView(this);
		    	RequestText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    	RequestText.setText(request_username);
		    	RequestText.setTextSize(18);
		    	TextView RequestLimitText=new TextView(this);
		    	RequestLimitText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	ImageView MyTeamIcon=new ImageView(this);
		    	if(request_myteam){
			    	MyTeamIcon.setBackgroundResource(R.drawable.myteam_icon_small);
			    	RequestLimitText.setText(local_team_name);	    			    	
		    	}else{
			    	RequestLimitText.setText(getString(R.string.select_teams_local)+": "+local_team_name);
		    	}
		    	
		    	TextView RequestDateText=new TextView(this);
		    	RequestDateText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	
		    	// Summary line, built from coins, goal limit and faults. Example with coins "0",
		    	// goal limit "5" and faults 1: the free-bet text, then "5" with the goals text,
		    	// then the faults label followed by the yes text.
		    	String request_date_text="";
		    	if(request_coins.equals("0")){
		    		request_date_text = request_date_text + getString(R.string.request_your_bet_free) + ", ";
		    	}else{
		    		request_date_text = request_date_text + request_coins + " " + getString(R.string.coins) + ", ";
		    	}
		    	request_date_text = request_date_text + goal_limit + " " + getString(R.string.goals) + ", " + getString(R.string.options_faults) + ": ";
		    	if(faults==0){
		    		request_date_text = request_date_text + getString(R.string.no);
		    	}else{
		    		request_date_text = request_date_text + getString(R.string.yes);
		    	}
		    	RequestDateText.setText(request_date_text);
		    	
		    	RelativeLayout.LayoutParams RTParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	RTParams.setMargins(0, 0, 0, 0);

		    	RelativeLayout.LayoutParams RLIParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	RLIParams.setMargins(0, getSize(25), 0, 0);	    	

		    	RelativeLayout.LayoutParams RLTParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	if(request_myteam){
		    		RLTParams.setMargins(getSize(20), getSize(23), 0, 0);	    		    		
		    	}else{
		    		RLTParams.setMargins(0, getSize(23), 0, 0);	    		    		
		    	}

		    	RelativeLayout.LayoutParams RDTParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	RDTParams.setMargins(0, getSize(40), 0, 0);	    		    	
		    	
		    	Text.addView(RequestText,RTParams);
		    	if(request_myteam){
		    		Text.addView(MyTeamIcon,RLIParams);	
		    	}
		    	Text.addView(RequestLimitText,RLTParams);
		    	Text.addView(RequestDateText,RDTParams);

		    	
		    	// A tap highlights the card and, when isAvailable() is true, passes every parsed
		    	// field as an extra; the color extras keep their "#" prefix, and goal_limit and
		    	// request_coins stay strings.
		    	RequestLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						RequestContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_selected));
				        if(isAvailable()){
				        	RequestContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_selected));
				        	changeScreen=true;
			    	        Intent intent=new Intent(OnlineMenu.this,OnlineMenuViewRequest.class);
			    	        intent.putExtra("request_id", request_id);
							intent.putExtra("request_user", request_user);
							intent.putExtra("request_username", request_username);
							
							intent.putExtra("goal_limit", goal_limit);
							intent.putExtra("faults", faults);
							
							intent.putExtra("local_team_name", local_team_name);
							intent.putExtra("local_team_style", local_team_style);
							intent.putExtra("local_team_color1", local_team_color1);
							intent.putExtra("local_team_color2", local_team_color2);
							intent.putExtra("local_team_number_color", local_team_number_color);
							intent.putExtra("request_coins", request_coins);
							intent.putExtra("request_myteam", is_myteam_request);
							
							intent.putExtra("local_player_number1", local_player_number1);
							intent.putExtra("local_player_name1", local_player_name1);
							intent.putExtra("local_player_size1", local_player_size1);
							intent.putExtra("local_player_weight1", local_player_weight1);
							intent.putExtra("local_player_strength1", local_player_strength1);
							intent.putExtra("local_player_posesion1", local_player_posesion1);
							intent.putExtra("local_player_number2", local_player_number2);
							intent.putExtra("local_player_name2", local_player_name2);
							intent.putExtra("local_player_size2", local_player_size2);
							intent.putExtra("local_player_weight2", local_player_weight2);
							intent.putExtra("local_player_strength2", local_player_strength2);
							intent.putExtra("local_player_posesion2", local_player_posesion2);
							intent.putExtra("local_player_number3", local_player_number3);
							intent.putExtra("local_player_name3", local_player_name3);
							intent.putExtra("local_player_size3", local_player_size3);
							intent.putExtra("local_player_weight3", local_player_weight3);
							intent.putExtra("local_player_strength3", local_player_strength3);
							intent.putExtra("local_player_posesion3", local_player_posesion3);
							intent.putExtra("local_player_number4", local_player_number4);
							intent.putExtra("local_player_name4", local_player_name4);
							intent.putExtra("local_player_size4", local_player_size4);
							intent.putExtra("local_player_weight4", local_player_weight4);
							intent.putExtra("local_player_strength4", local_player_strength4);
							intent.putExtra("local_player_posesion4", local_player_posesion4);
							intent.putExtra("local_player_number5", local_player_number5);
							intent.putExtra("local_player_name5", local_player_name5);
							intent.putExtra("local_player_size5", local_player_size5);
							intent.putExtra("local_player_weight5", local_player_weight5);
							intent.putExtra("local_player_strength5", local_player_strength5);
							intent.putExtra("local_player_posesion5", local_player_posesion5);

							intent.putExtra("local_player_country1", local_player_country1);
							intent.putExtra("local_player_country2", local_player_country2);
							intent.putExtra("local_player_country3", local_player_country3);
							intent.putExtra("local_player_country4", local_player_country4);
							intent.putExtra("local_player_country5", local_player_country5);
							
							startActivity(intent);
				        }
					}
			    });

		    	LinearLayout.LayoutParams RequestContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	RequestContainerParams.setMargins(0,0, 0, getSize(5));
		    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	lp.setMargins(0,0, 0, getSize(10));
		    	RequestLayout.setPadding(getSize(10), getSize(10), getSize(10), getSize(10));
		    	RequestLayout.setLayoutParams(lp);
		    	RequestLayout.setOrientation(LinearLayout.HORIZONTAL);
		    	
		    	LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	TextParams.setMargins(getSize(20),0, 0, 0);

		    	LinearLayout.LayoutParams LocalContainer = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	LocalContainer.setMargins(0,getSize(5), 0, 0);
		    	
		    	RequestLayout.addView(local_shirt_preview,LocalContainer);		    	
		    	RequestLayout.addView(Text,TextParams);
		    	
		    	RequestContainer.addView(RequestLayout,lp);
		    	
		    	RequestsReceivedLayout.addView(RequestContainer,RequestContainerParams);
 		    }
 		    // This visibility lasts only until UpdateInfo.onPostExecute sets both blocks from
 		    // active_list, which runs right after this method returns.
 		    RequestsLayout.setVisibility(View.VISIBLE);
        }else{
 	        RequestsLayout.setVisibility(View.GONE);
        }
	    // While matches are shown, the toggle names the requests list with its count.
	    if(active_list==0){
            final Button changeActiveList = (Button) findViewById(R.id.button_online_change_view);
            final ImageView changeActiveListIconMatches = (ImageView) findViewById(R.id.button_online_change_view_icon_matches);
            final ImageView changeActiveListIconRequests = (ImageView) findViewById(R.id.button_online_change_view_icon_requests);
            changeActiveListIconMatches.setVisibility(View.GONE);
            changeActiveListIconRequests.setVisibility(View.VISIBLE);
            changeActiveList.setText(getString(R.string.matches_requests_button)+" ("+requests.size()+")");
        }	    
    }
    
	/**
	 * Asks the server to close a decided league for this user. "KO" counts as a connection error
	 * and "KO2" as a refusal. Only "OK" shows the sent message and reloads the lists.
	 */
	protected class FinishLeague extends AsyncTask<Context, Integer, String> {

		/**
		 * Only the reply "1" is success. Any other reply becomes KO2 while user is above 0 and KO
		 * when it is 0 or below, so an unset user id reads as a connection error; an IOException
		 * also gives KO.
		 */
		@Override
		protected String  doInBackground(Context... params) {
			String result="";
			try {
				String r=ic.finishLeagueRequest(user);
				if(r.equals("1")){
					result="OK";
				}else{
					if(OnlineMenu.this.user>0){
						result="KO2";
					}else{
						result="KO";	
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				result="KO";
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The busy text here is a literal rather than a string resource.
			activityBusy("Sending request...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			if(result=="KO"){
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
			}else if(result=="KO2"){
				showMessageBar(R.string.something_fails,R.string.try_again,false);
			}else{
				showMessageBar(R.string.match_sended_title,R.string.match_sended_message,true);
				// The lists reload so the closed league shows its new state.
				_UpdateInfo=new UpdateInfo();
		        _UpdateInfo.execute(OnlineMenu.this);
			}
		}
	
	}

	/**
	 * Sends a match request. type 0 is a normal match, 1 a league entry and 2 a cup entry, as used
	 * by the callers in this class. The result codes are as in FinishLeague: "KO" shows a
	 * connection error, and "KO2" shows that the user is already playing.
	 */
	protected class SendRequest extends AsyncTask<Context, Integer, String> {
		/**
		 * Fields mirror the constructor arguments; the color fields arrive with a leading "#".
		 */
		int oponent_id;int match_limit;boolean faults;
		String field;String local_style;String local_color;String local_color2;
		String local_color_number;String req_coins;
		int local_number_1;
		int local_number_2;
		int local_number_3;
		int local_number_4;
		int local_number_5;
		int myteam;
        String localName;
        int type;
		boolean reserve_team;

		/**
		 * Arguments in order: opponent id, goal limit, faults, field, team name, style, first and
		 * second color, number color, five player numbers, coins as a string, myteam flag,
		 * reserve_team and request type.
		 */
		SendRequest(int oi,int ml,boolean f,String ff,String ln,String ls,String lc,String lc2,String lcn,int n1,int n2,int n3,int n4,int n5,String co,int mt,boolean rt,int ty){
			oponent_id=oi;match_limit=ml;faults=f;field=ff;localName=ln;local_style=ls;local_color=lc;local_color2=lc2;local_color_number=lcn;local_number_1=n1;local_number_2=n2;local_number_3=n3;local_number_4=n4;local_number_5=n5;req_coins=co;myteam=mt;reserve_team=rt;
            type=ty;
		}
		
		@Override
		protected String  doInBackground(Context... params) {
			String result="";
			try {
				String tmp_local_color2="";
				// A "Plain" style sends an empty second color; other styles drop the first
				// character, so "#FFFFFF" becomes "FFFFFF". The first color and the number color
				// are trimmed the same way.
				if(local_style.equals("Plain")){
					tmp_local_color2="";
				}else{
					tmp_local_color2=local_color2.substring(1, local_color2.length());
				}
				String r=ic.sendMatchRequest(user, oponent_id, match_limit, faults, field, localName, local_style, local_color.substring(1, local_color.length()), tmp_local_color2, local_color_number.substring(1, local_color_number.length()), local_number_1, local_number_2, local_number_3, local_number_4, local_number_5,req_coins, myteam, reserve_team, type);
				if(r.equals("1")){
					result="OK";
				}else{
					// Same reply mapping as FinishLeague: only "1" is OK, and KO2 depends on user
					// being above 0.
					if(OnlineMenu.this.user>0){
						result="KO2";
					}else{
						result="KO";	
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				result="KO";
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy("Sending request...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			if(result=="KO"){
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
			}else{
				if(result=="KO1"){
					showMessageBar(R.string.user_not_found,R.string.try_with_another_one,false);
				}else{
					if(result=="KO2"){
						showMessageBar(R.string.user_also_play,R.string.try_with_another_one,false);
					}else{
						// On success the lists reload so the new request or match appears.
						showMessageBar(R.string.match_sended_title,R.string.match_sended_message,true);
						_UpdateInfo=new UpdateInfo();
				        _UpdateInfo.execute(OnlineMenu.this);
					}
				}
			}
		}
	
	}
    
	/**
	 * Reloads matches, requests and tip, then redraws everything on the UI thread. It is started
	 * from onResume, the reload button, the list toggle and the successful ends of three other
	 * tasks, each time as a new instance.
	 */
	protected class UpdateInfo extends AsyncTask<Context, Integer, String> {

		@Override
		protected String  doInBackground(Context... params) {
			boolean allReceived=false;
			int intents=0;
			// Up to 5 attempts. An attempt counts as received once both matches and requests have
			// loaded. A failure in the first call leaves the earlier lists in place for that
			// attempt. If all 5 attempts fail, the error bar is shown and the lists are left as
			// they were.
			do{
				intents++;
				try {
		            // matches is replaced before requests is fetched, so a failure in the second
		            // call keeps the new matches with the old requests; the next attempt fetches
		            // both again.
		            OnlineMenu.this.matches=OnlineMenu.this.ic.getMatches(OnlineMenu.this.user,OnlineMenu.this.unique_id);
		            OnlineMenu.this.requests=OnlineMenu.this.ic.getMatchRequests(OnlineMenu.this.user);
		            allReceived=true;
	                // The tip is fetched after allReceived is set, so a failure here still ends
	                // the loop as "OK" and keeps the earlier tip.
	                OnlineMenu.this.tip=ic.getTip();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}while(!allReceived && intents<5);
			// AsyncTask makes the field writes made in doInBackground visible to onPostExecute on
			// the UI thread.
			return allReceived ? "OK" : "KO";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!OnlineMenu.this.busy){
				activityBusy(R.string.connecting_to_server);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Order matters: RefreshMatches posts the runnable that sets competitions_height
			// before the first-load scroll is posted below, and the block visibility set last
			// overrides what RefreshRequests chose.
			if(result=="OK"){
				activityFree();
                RefreshMatches();
		        RefreshRequests();
		        RefreshTip();
                final ScrollView sv = (ScrollView) findViewById(R.id.ScrollView01);
                if(first_load){
                    sv.post(new Runnable() {
                        public void run() {
                            // Scrolls by the league panel height plus 5 pixels, so the first view
                            // opens at the match list; later reloads leave the scroll position
                            // alone.
                            sv.scrollTo(0,competitions_height+5);
                        }
                    });
                    first_load=false;
                }
				OnlineMenu.this.gc();
				LinearLayout RequestsLayout = (LinearLayout) findViewById(R.id.online_requests_block);
				LinearLayout MatchesLayout = (LinearLayout) findViewById(R.id.online_matches_block);
				// active_list 1 shows the requests block and hides the matches block; 0 does the
				// opposite.
				if(active_list==1){
					RequestsLayout.setVisibility(View.VISIBLE);
					MatchesLayout.setVisibility(View.GONE);
				}else{
					RequestsLayout.setVisibility(View.GONE);
					MatchesLayout.setVisibility(View.VISIBLE);
				}
			}else{
				activityFree();
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again_later,false);
			}
		}
	
	}
	


	/**
	 * Fetches one match in full plus its movement list, packs everything into an Intent for Match
	 * and starts it in onPostExecute. Up to 5 attempts are made with no pause between them.
	 */
	protected class goToMatch extends AsyncTask<Context, Integer, String> {
		/**
		 * Built in doInBackground and used in onPostExecute only when the result is "OK".
		 */
		Intent intent;
		int match_id;
		
		public goToMatch(int _match_id) {
			this.match_id=_match_id;
		}
		
		@Override
		protected String  doInBackground(Context... params) {
			boolean allLoaded=false;
			int intents=0;
			while(!allLoaded && intents<5){
				intents++;				
				try {
					String actual_match = ic.getMatch(this.match_id, OnlineMenu.this.user,unique_id);
					// A null or empty reply counts as a failed attempt and the loop tries again.
					if (actual_match != null && !actual_match.equals("")) {
						String values[] = actual_match.split(";;");

						// Global Match Information [0-8]
						final int match_id = Integer.parseInt(values[0]);
						String match_oponent_username = values[1];

						int local_user = Integer.parseInt(values[5]);
						int visiting_user = Integer.parseInt(values[6]);

						// Local Team [9-18]
						String local_team_name = values[9];
						String local_team_style = values[10];
						String local_team_color1 = "#" + values[11];
						String local_team_color2 = "#" + values[12];
						String local_team_number_color = "#" + values[13];
						int local_team_number1 = Integer.parseInt(values[14]);
						int local_team_number2 = Integer.parseInt(values[15]);
						int local_team_number3 = Integer.parseInt(values[16]);
						int local_team_number4 = Integer.parseInt(values[17]);
						int local_team_number5 = Integer.parseInt(values[18]);

						// Visiting Team [19-28]
						String visiting_team_name = values[19];
						String visiting_team_style = values[20];
						String visiting_team_color1 = "#" + values[21];
						String visiting_team_color2 = "#" + values[22];
						String visiting_team_number_color = "#" + values[23];
						int visiting_team_number1 = Integer.parseInt(values[24]);
						int visiting_team_number2 = Integer.parseInt(values[25]);
						int visiting_team_number3 = Integer.parseInt(values[26]);
						int visiting_team_number4 = Integer.parseInt(values[27]);
						int visiting_team_number5 = Integer.parseInt(values[28]);

						// Match settings [29-30]
						String goal_limit = values[29];
						int faults = Integer.parseInt(values[30]);

						// tactical 1 [31-32]
						final Double tactical_1_x = Double.parseDouble(values[31]);
						final Double tactical_1_y = Double.parseDouble(values[32]);

						// tactical 2 [33-34]
						final Double tactical_2_x = Double.parseDouble(values[33]);
						final Double tactical_2_y = Double.parseDouble(values[34]);

						// tactical 3 [35-36]
						final Double tactical_3_x = Double.parseDouble(values[35]);
						final Double tactical_3_y = Double.parseDouble(values[36]);

						// tactical 4 [37-38]
						final Double tactical_4_x = Double.parseDouble(values[37]);
						final Double tactical_4_y = Double.parseDouble(values[38]);

						// tactical 5 [39-40]
						final Double tactical_5_x = Double.parseDouble(values[39]);
						final Double tactical_5_y = Double.parseDouble(values[40]);

						// tactical 6 [41-42]
						final Double tactical_6_x = Double.parseDouble(values[41]);
						final Double tactical_6_y = Double.parseDouble(values[42]);

						// tactical 7 [43-44]
						final Double tactical_7_x = Double.parseDouble(values[43]);
						final Double tactical_7_y = Double.parseDouble(values[44]);

						// tactical 8 [45-46]
						final Double tactical_8_x = Double.parseDouble(values[45]);
						final Double tactical_8_y = Double.parseDouble(values[46]);

						// tactical 9 [47-48]
						final Double tactical_9_x = Double.parseDouble(values[47]);
						final Double tactical_9_y = Double.parseDouble(values[48]);

						// tactical 10 [49-50]
						final Double tactical_10_x = Double.parseDouble(values[49]);
						final Double tactical_10_y = Double.parseDouble(values[50]);

						// Match Information (Movement) [51-57]
						Integer actual_movement = Integer.parseInt(values[51]);
						Integer remaining_movement_time = Integer.parseInt(values[52]);
						boolean match_message_pending = Integer.parseInt(values[53]) == 1 ? true: false;
						String field = values[54];

				    	// Here league comes from field 55 alone.
				    	boolean league=Integer.parseInt(values[55])==1?true:false;
				    	String coins=values[56];
				    	boolean myteam=Integer.parseInt(values[57])==1?true:false;
						
						// Fields 58-97 hold size, weight, strength and posesion for local players
						// 1-5 and then visiting players 1-5, four per player, and 98-107 the ten
						// names. A reply with fewer than 108 fields throws
						// ArrayIndexOutOfBoundsException, which is not caught here.
						int local_player_size1=Integer.parseInt(values[58]);
						int local_player_weight1=Integer.parseInt(values[59]);
						int local_player_strength1=Integer.parseInt(values[60]);
						int local_player_posesion1=Integer.parseInt(values[61]);
						
						int local_player_size2=Integer.parseInt(values[62]);
						int local_player_weight2=Integer.parseInt(values[63]);
						int local_player_strength2=Integer.parseInt(values[64]);
						int local_player_posesion2=Integer.parseInt(values[65]);

						int local_player_size3=Integer.parseInt(values[66]);
						int local_player_weight3=Integer.parseInt(values[67]);
						int local_player_strength3=Integer.parseInt(values[68]);
						int local_player_posesion3=Integer.parseInt(values[69]);

						int local_player_size4=Integer.parseInt(values[70]);
						int local_player_weight4=Integer.parseInt(values[71]);
						int local_player_strength4=Integer.parseInt(values[72]);
						int local_player_posesion4=Integer.parseInt(values[73]);

						int local_player_size5=Integer.parseInt(values[74]);
						int local_player_weight5=Integer.parseInt(values[75]);
						int local_player_strength5=Integer.parseInt(values[76]);
						int local_player_posesion5=Integer.parseInt(values[77]);
						
						int visiting_player_size1=Integer.parseInt(values[78]);
						int visiting_player_weight1=Integer.parseInt(values[79]);
						int visiting_player_strength1=Integer.parseInt(values[80]);
						int visiting_player_posesion1=Integer.parseInt(values[81]);
						
						int visiting_player_size2=Integer.parseInt(values[82]);
						int visiting_player_weight2=Integer.parseInt(values[83]);
						int visiting_player_strength2=Integer.parseInt(values[84]);
						int visiting_player_posesion2=Integer.parseInt(values[85]);

						int visiting_player_size3=Integer.parseInt(values[86]);
						int visiting_player_weight3=Integer.parseInt(values[87]);
						int visiting_player_strength3=Integer.parseInt(values[88]);
						int visiting_player_posesion3=Integer.parseInt(values[89]);

						int visiting_player_size4=Integer.parseInt(values[90]);
						int visiting_player_weight4=Integer.parseInt(values[91]);
						int visiting_player_strength4=Integer.parseInt(values[92]);
						int visiting_player_posesion4=Integer.parseInt(values[93]);

						int visiting_player_size5=Integer.parseInt(values[94]);
						int visiting_player_weight5=Integer.parseInt(values[95]);
						int visiting_player_strength5=Integer.parseInt(values[96]);
						int visiting_player_posesion5=Integer.parseInt(values[97]);

						String local_player_name1=values[98];
						String local_player_name2=values[99];
						String local_player_name3=values[100];
						String local_player_name4=values[101];
						String local_player_name5=values[102];
						
						String visiting_player_name1=values[103];
						String visiting_player_name2=values[104];
						String visiting_player_name3=values[105];
						String visiting_player_name4=values[106];
						String visiting_player_name5=values[107];

						intent = new Intent(OnlineMenu.this, Match.class);
						intent.putExtra("match_limit", goal_limit);
						intent.putExtra("faults", faults);
						// The user's own side gets "false" and the other side "true" in online1
						// and online2, and oponent_id is the other user's id.
						if (local_user == OnlineMenu.this.user) {
							intent.putExtra("online1", "false");
							intent.putExtra("online2", "true");
							intent.putExtra("oponent_id", visiting_user);
						} else {
							intent.putExtra("online1", "true");
							intent.putExtra("online2", "false");
							intent.putExtra("oponent_id", local_user);
						}
						intent.putExtra("online", "true");
						intent.putExtra("match_id", match_id);
						intent.putExtra("user_id", OnlineMenu.this.user);
						intent.putExtra("match_oponent_username", match_oponent_username);

						intent.putExtra("edit_local", local_team_name);
						intent.putExtra("local_style", local_team_style);
						intent.putExtra("local_color", local_team_color1);
						// A "Plain" team passes its first color again as the second one.
						if (!local_team_style.equals("Plain")) {
							intent.putExtra("local_color2", local_team_color2);
						} else {
							intent.putExtra("local_color2", local_team_color1);
						}
						intent.putExtra("local_color_number", local_team_number_color);
						intent.putExtra("local_number_1", local_team_number1);
						intent.putExtra("local_number_2", local_team_number2);
						intent.putExtra("local_number_3", local_team_number3);
						intent.putExtra("local_number_4", local_team_number4);
						intent.putExtra("local_number_5", local_team_number5);

						intent.putExtra("edit_visiting", visiting_team_name);
						intent.putExtra("visiting_style", visiting_team_style);
						intent.putExtra("visiting_color", visiting_team_color1);
						if (!visiting_team_style.equals("Plain")) {
							intent.putExtra("visiting_color2", visiting_team_color2);
						} else {
							intent.putExtra("visiting_color2", visiting_team_color1);
						}
						intent.putExtra("visiting_color_number", visiting_team_number_color);
						intent.putExtra("visiting_number_1", visiting_team_number1);
						intent.putExtra("visiting_number_2", visiting_team_number2);
						intent.putExtra("visiting_number_3", visiting_team_number3);
						intent.putExtra("visiting_number_4", visiting_team_number4);
						intent.putExtra("visiting_number_5", visiting_team_number5);

						intent.putExtra("tactical_1_x", tactical_1_x);
						intent.putExtra("tactical_1_y", tactical_1_y);
						intent.putExtra("tactical_2_x", tactical_2_x);
						intent.putExtra("tactical_2_y", tactical_2_y);
						intent.putExtra("tactical_3_x", tactical_3_x);
						intent.putExtra("tactical_3_y", tactical_3_y);
						intent.putExtra("tactical_4_x", tactical_4_x);
						intent.putExtra("tactical_4_y", tactical_4_y);
						intent.putExtra("tactical_5_x", tactical_5_x);
						intent.putExtra("tactical_5_y", tactical_5_y);
						intent.putExtra("tactical_6_x", tactical_6_x);
						intent.putExtra("tactical_6_y", tactical_6_y);
						intent.putExtra("tactical_7_x", tactical_7_x);
						intent.putExtra("tactical_7_y", tactical_7_y);
						intent.putExtra("tactical_8_x", tactical_8_x);
						intent.putExtra("tactical_8_y", tactical_8_y);
						intent.putExtra("tactical_9_x", tactical_9_x);
						intent.putExtra("tactical_9_y", tactical_9_y);
						intent.putExtra("tactical_10_x", tactical_10_x);
						intent.putExtra("tactical_10_y", tactical_10_y);
						intent.putExtra("field", field);
						
						intent.putExtra("league", league);
						intent.putExtra("coins", coins);

						// myteam reaches Match as the int 1 or 0.
						if(myteam){
							intent.putExtra("myteam", 1);
						}else{
							intent.putExtra("myteam", 0);
						}

						intent.putExtra("local_player_size1", local_player_size1);
						intent.putExtra("local_player_weight1", local_player_weight1);
						intent.putExtra("local_player_strength1", local_player_strength1);
						intent.putExtra("local_player_posesion1", local_player_posesion1);
						intent.putExtra("local_player_size2", local_player_size2);
						intent.putExtra("local_player_weight2", local_player_weight2);
						intent.putExtra("local_player_strength2", local_player_strength2);
						intent.putExtra("local_player_posesion2", local_player_posesion2);
						intent.putExtra("local_player_size3", local_player_size3);
						intent.putExtra("local_player_weight3", local_player_weight3);
						intent.putExtra("local_player_strength3", local_player_strength3);
						intent.putExtra("local_player_posesion3", local_player_posesion3);
						intent.putExtra("local_player_size4", local_player_size4);
						intent.putExtra("local_player_weight4", local_player_weight4);
						intent.putExtra("local_player_strength4", local_player_strength4);
						intent.putExtra("local_player_posesion4", local_player_posesion4);
						intent.putExtra("local_player_size5", local_player_size5);
						intent.putExtra("local_player_weight5", local_player_weight5);
						intent.putExtra("local_player_strength5", local_player_strength5);
						intent.putExtra("local_player_posesion5", local_player_posesion5);
						intent.putExtra("visiting_player_size1", visiting_player_size1);
						intent.putExtra("visiting_player_weight1", visiting_player_weight1);
						intent.putExtra("visiting_player_strength1", visiting_player_strength1);
						intent.putExtra("visiting_player_posesion1", visiting_player_posesion1);
						intent.putExtra("visiting_player_size2", visiting_player_size2);
						intent.putExtra("visiting_player_weight2", visiting_player_weight2);
						intent.putExtra("visiting_player_strength2", visiting_player_strength2);
						intent.putExtra("visiting_player_posesion2", visiting_player_posesion2);
						intent.putExtra("visiting_player_size3", visiting_player_size3);
						intent.putExtra("visiting_player_weight3", visiting_player_weight3);
						intent.putExtra("visiting_player_strength3", visiting_player_strength3);
						intent.putExtra("visiting_player_posesion3", visiting_player_posesion3);
						intent.putExtra("visiting_player_size4", visiting_player_size4);
						intent.putExtra("visiting_player_weight4", visiting_player_weight4);
						intent.putExtra("visiting_player_strength4", visiting_player_strength4);
						intent.putExtra("visiting_player_posesion4", visiting_player_posesion4);
						intent.putExtra("visiting_player_size5", visiting_player_size5);
						intent.putExtra("visiting_player_weight5", visiting_player_weight5);
						intent.putExtra("visiting_player_strength5", visiting_player_strength5);
						intent.putExtra("visiting_player_posesion5", visiting_player_posesion5);
						intent.putExtra("local_player_name1", local_player_name1);
						intent.putExtra("local_player_name2", local_player_name2);
						intent.putExtra("local_player_name3", local_player_name3);
						intent.putExtra("local_player_name4", local_player_name4);
						intent.putExtra("local_player_name5", local_player_name5);
						intent.putExtra("visiting_player_name1", visiting_player_name1);
						intent.putExtra("visiting_player_name2", visiting_player_name2);
						intent.putExtra("visiting_player_name3", visiting_player_name3);
						intent.putExtra("visiting_player_name4", visiting_player_name4);
						intent.putExtra("visiting_player_name5", visiting_player_name5);

						// The movement list is fetched within the same attempt, so an IOException
						// here retries the whole match fetch; it travels as a Serializable
						// ArrayList extra.
						ArrayList<String> match_info = ic.getMovement(match_id, OnlineMenu.this.user);
						intent.putExtra("match_info", match_info);
						
						if(match_info.size()>0){
							int index=match_info.size();
							index--;
					    	String initial_match_info = match_info.get(index);
					    	String values2[] = initial_match_info.split(";;");

					    	while(Integer.parseInt(values2[16])==0 && index>=0){
					    		index--;
					    		if(index>=0){
					    	    	String initial_match_info1 = match_info.get(index);
					    	    	values2 = initial_match_info1.split(";;");									
					    		}
					    	}
						}
						// allLoaded is set only after the movement list was fetched, so a partial
						// load never starts Match.
						allLoaded=true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String result="";
			if(allLoaded){
				result="OK";
			}else{
				result="KO";				
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same busy text as deleteMatch uses.
			activityBusy(R.string.loading_match);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			// Match starts only after activityFree, and only with an Intent built in a completed
			// attempt.
			if(result=="OK"){
				startActivity(intent);
			}else{
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again_later,false);
			}
		}
	
	}
	
	/**
	 * Deletes a match for this user and reloads the lists on success. On "KO" the error bar is
	 * shown.
	 */
	protected class deleteMatch extends AsyncTask<Context, Integer, String> {
		int match_id;
		
		public deleteMatch(int _match_id) {
			this.match_id=_match_id;
		}

		@Override
		protected String  doInBackground(Context... params) {
			String result="";
			try {
				// The reply is not read; any call that returns without IOException counts as "OK".
				ic.deleteMatch(OnlineMenu.this.user, match_id);
				result="OK";
			} catch (IOException e) {
				e.printStackTrace();
				result="KO";
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy(R.string.loading_match);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			// A fresh reload removes the deleted card and updates the counters.
			if(result=="OK"){
		        _UpdateInfo=new UpdateInfo();
		        _UpdateInfo.execute(OnlineMenu.this);
			}else{
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again,false);
			}
		}
	
	}	
	
	/**
	 * Restores the saved token and expiry, then shares when the session is valid, or else
	 * authorizes and calls itself again with the same arguments. winner 1 picks the win texts, -1
	 * the lose texts and anything else the tie texts, each in a finished and an ongoing form
	 * except the tie.
	 */
	public void FacebookShare(final int winner, boolean match_finished1,final String match_oponent_username, final String local_name,final int local_goles, final String visiting_name,final int visiting_goles,final int match_id){
        mAsyncRunner = new AsyncFacebookRunner(facebook);
        
        // Read from this activity's preferences; a missing token or an expiry of 0 leaves the
        // Facebook object as it was.
        mPrefs = getPreferences(MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        
        if(access_token != null) {
            facebook.setAccessToken(access_token);

        }
        if(expires != 0) {
            facebook.setAccessExpires(expires);
        }
        
        if(facebook.isSessionValid()) {
        	activityBusy(R.string.connecting_to_server);
            // The "me" request runs asynchronously and passes the returned email and id to
            // loginFacebook; the post below does not wait for it.
            mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onComplete(String response, Object state) {
                    try {
                        // A response without "email" or "id" makes getString throw JSONException,
                        // which shows the login problem bar.
                        JSONObject json = new JSONObject(response);
                        email = json.getString("email");
                        facebook_id = json.getString("id");
                        ic.loginFacebook(email,facebook_id);
                    } catch (JSONException e) {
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
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
            		showMessageBar(R.string.logging_problem,R.string.try_again,false);
				}
				@Override
				public void onMalformedURLException(MalformedURLException e,Object state) {
            		showMessageBar(R.string.logging_problem,R.string.try_again,false);
				}
				@Override
				public void onFacebookError(FacebookError e, Object state) {
            		showMessageBar(R.string.logging_problem,R.string.try_again,false);
				}
          });
            Bundle parameters = new Bundle();
         
            if(winner==1){
            	if(match_finished1){
		            parameters.putString("name",getString(R.string.online_iwin,match_oponent_username));
		            parameters.putString("description",getString(R.string.online_iwin_m,match_oponent_username,local_goles,visiting_goles));
            	}else{
		            parameters.putString("name",getString(R.string.online_iwinning,match_oponent_username));
		            parameters.putString("description",getString(R.string.online_iwinning_m,match_oponent_username,local_goles,visiting_goles));
            	}
            }else if(winner==-1){
            	if(match_finished1){
		            parameters.putString("name",getString(R.string.online_ilost,match_oponent_username));
		            parameters.putString("description",getString(R.string.online_ilost_m,match_oponent_username,local_goles,visiting_goles));
            	}else{
		            parameters.putString("name",getString(R.string.online_ilosing,match_oponent_username));
		            parameters.putString("description",getString(R.string.online_ilosing_m,match_oponent_username,local_goles,visiting_goles));
            	}      
            }else{
	            parameters.putString("name",getString(R.string.online_itying,match_oponent_username));
	            parameters.putString("description",getString(R.string.online_itying_m,match_oponent_username,local_goles,visiting_goles));
            }
            // Caption example: local "Reds", score 2-1, visiting "Blues" gives "Reds 2-1 Blues".
            parameters.putString("caption",local_name+" "+local_goles+"-"+visiting_goles+" "+visiting_name);
 
            parameters.putString("picture","http://www.gamestudio.example/images/logo.png");
            
            // The link carries the match id in base 36, as the share sheet does.
            parameters.putString("link","http://www.sharedgames.example/partido/"+Integer.toString(match_id, 36));
            activityFree();
    		showMessageBar(R.string.action_ok,R.string.action_ok_message,true);
            // The success bar is shown before the post, and a failed post replaces it with the
            // login problem.
            postToFacebookWall(parameters);
        }else{
    		// Authorization asks for facebookPerms. On success the share runs again and now takes
    		// the valid-session path; an error, a Facebook error or a cancel shows the login
    		// problem bar.
    		facebook.authorize(this, facebookPerms, new Facebook.DialogListener() {
    			@Override
    			public void onComplete(Bundle values) {
    				FacebookShare(winner, match_finished1,match_oponent_username, local_name, local_goles, visiting_name, visiting_goles,match_id);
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

    /**
     * Passes results to facebook.authorizeCallback so the authorize flow started in FacebookShare
     * can complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
      }    
	
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Releases the service binding held by the base activity, and the banner.
    	doUnbindService();
    	if(adView!=null) adView.destroy();
    }

	/**
	 * Back and the home key stop the music and finish the activity; the event is still passed to
	 * super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			stopMusic();
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			stopMusic();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends a movement still marked to send for one match, with no busy indicator or message. Only
	 * a reply "1" clears the mark through removeMatchToSend; any other reply or an IOException
	 * leaves it, so the next RefreshMatches starts another upload.
	 */
	protected class uploadUnfinishedMovement extends AsyncTask<Context, Integer, String> {
		int match_id;
		uploadUnfinishedMovement(int mid){
			this.match_id=mid;
		}

		@Override
		protected String doInBackground(Context... params) {
			try {
				String r=ic.uploadUnfinishedMovement(OnlineMenu.this.user, match_id);
				if(r.equals("1")){
					CrownCapsSoccer.removeMatchToSend(match_id);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The result is never read, so onPostExecute only calls super.
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	
	
}
