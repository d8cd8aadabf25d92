/*
 * Shows the signed-in user's recent player transfers and the user's stored coin balance. onCreate
 * starts a getMyTeamTransfersHistory task. That task fetches one text record per transfer on a
 * background thread, parses each record into a Player in onPostExecute, stores the list in pl and
 * calls updatePlayers, which rebuilds every row. transferPlayerOffert sends an offer for one
 * player. When the offer fails, it reloads the history and sets buy_error, so the next
 * updatePlayers shows an error bar once. All result handling and view building run on the UI
 * thread.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

public class MyTeamTransfersHistory extends CCSActivity {
	
	/**
	 * Id sent with transfer offers; copied from online_user_id once in onCreate.
	 */
	int user = 0;
	
	private ScrollView sv;	
	
	protected getMyTeamTransfersHistory	_getMyTeamTransfersHistory;
	protected transferPlayerOffert _transferPlayerOffert;
	
	private TextView OnlineCoins;	
	/**
	 * Balance parsed from the stored "mycoins" option at creation and shown in the header.
	 */
	private int int_mycoins = 0;
	/**
	 * Amount subtracted from the stored coin balance after a successful offer.
	 */
	private int temp_value = 0;
	/**
	 * Set by a failed offer and read then cleared by updatePlayers, so the error bar appears once
	 * per failure.
	 */
	private boolean buy_error = false;
	/**
	 * Replaced by every history task's onPostExecute before updatePlayers reads it; updatePlayers
	 * must not run before the first assignment or it dereferences null.
	 */
	private ArrayList<Player> pl;
	private AdView adView;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myteam_transfers);
		
		// user is copied right after this call, so it takes whatever id validateOnlineUser leaves
		// in online_user_id.
		validateOnlineUser();
		user = online_user_id;
		
		// The first load is skipped without a connection; the update button below starts a load
		// without this check.
		if(isAvailable()) {
			_getMyTeamTransfersHistory = new getMyTeamTransfersHistory();
			_getMyTeamTransfersHistory.execute(this);
		}
		
		Button TransfersUpdate = (Button)findViewById(R.id.button_transfers_update);
		TransfersUpdate.setOnClickListener(new View.OnClickListener() {   
		     public void onClick(View v) {
		    	 
		    	 // A new task is created on each click because an AsyncTask instance can be
		    	 // executed only once.
		    	 _getMyTeamTransfersHistory = new getMyTeamTransfersHistory();
		    	 _getMyTeamTransfersHistory.execute(MyTeamTransfersHistory.this); 
		     }
		});
		
		
		

		TextView TransfersTitle = (TextView)findViewById(R.id.myteam_transfers_title);
		TransfersTitle.setText(MyTeamTransfersHistory.this.getString(R.string.myteam_transfers_recents));
		
		TextView TransfersEmpty = (TextView)findViewById(R.id.myteam_transfers_players_empty);
		TransfersEmpty.setText(MyTeamTransfersHistory.this.getString(R.string.myteam_transfers_recents_empty));
		
		TextView OnlineUsername = (TextView)findViewById(R.id.online_username);
		OnlineCoins = (TextView)findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername", "-"));
		// Falls back to "0" when the option is absent; a stored value that is not an integer makes
		// parseInt throw.
		int_mycoins = Integer.parseInt(d.getOption("mycoins", "0"));
		OnlineCoins.setText(Integer.toString(int_mycoins));
		
		Button OnlineCoinsAdd = (Button)findViewById(R.id.online_coins_add);
		OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {   
		     public void onClick(View v) {
		     
		    	if(isAvailable()) {    		
		    		Intent InAppPurchaseIntent = new Intent(MyTeamTransfersHistory.this, InAppPurchase.class);
		    		changeScreen = true;				
		    		startActivity(InAppPurchaseIntent);	
		    	}
		    	
		     }
		});
		
		// The option holds epoch seconds: 0 means never ad-free, so the banner shows. A stored
		// 1000 with a current time of 1500 s has expired and also shows the banner.
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		if(dateAdsFree == 0 || System.currentTimeMillis()/1000 > dateAdsFree) {
			// Create the adView		    
		    adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		    LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);

		    // Add the adView to it
		    layout.addView(adView);

		    // Initiate a generic request to load it with an ad
		    AdRequest adRequest = new AdRequest();
		    adView.loadAd(adRequest);	    
		}			
		
		
	}
	
	
	public void updatePlayers() {
		
		TextView view = (TextView)findViewById(R.id.all_players_label);		
		TextView myteam_players_empty = (TextView)findViewById(R.id.myteam_transfers_players_empty);
		LinearLayout all_players = (LinearLayout)findViewById(R.id.myteam_transfers_players);
		// Rows are rebuilt from scratch on each call, so repeated refreshes do not duplicate
		// entries.
		all_players.removeAllViews();
		
		double preview_ratio = 1.3;
		
		// Width of the shirt preview column: 35 × 1.3 = 45.5, truncated to 45 before getSize
		// scales it.
		int preview_size = (int) (35 * preview_ratio);
		
		LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		playerParams.setMargins(0, getSize(5), 0, 0);  	

		LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(getSize(16), getSize(16));
		player_iconParams.setMargins(0, getSize(2), getSize(10), 0);
		
		LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(getSize(16), getSize(11));
		player_flagParams.setMargins(0, getSize(6), getSize(10), 0);
		
		LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(
				new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		player_statParams.setMargins(0, 0, getSize(10), 0);
		
		
		// An empty list, including after a failed fetch, shows the empty-history label instead of
		// rows.
		if(pl.size() > 0) {
			
			myteam_players_empty.setVisibility(View.GONE);				
			
			

			for (final Player player : pl) {
				
				final RelativeLayout player1 = new RelativeLayout(this);
				player1.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_element));
				player1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
				
				final LinearLayout player1Preview = new LinearLayout(this);
				
		    	ImageView player1Mask = new ImageView(this);
				
				// Only Type "PL" gets the field-player cap mask; any other value gets the
				// goalkeeper mask.
				if(player.Type.equals("PL")) player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				else player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
				
				// The cap scales with the player's size stat, for example stat_size 30 gives 39.
				int int_local_player_size1 = (int) (player.stat_size * preview_ratio);
								
				RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
				
				RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				player1PreviewMask.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				// Centres the cap inside the preview box. With preview_size 45 and a cap of 39,
				// the top margin is 3 and the left margin is 5 + 3.
				player1PreviewMask.setMargins(getSize(5)+getSize((preview_size-int_local_player_size1)/2), getSize((preview_size-int_local_player_size1)/2), 0, 0);
				
				
				player1Preview.addView(player1Mask, player1MaskParams);
				// The shirt is painted on every draw from the team style and colours, sized to the
				// preview's current width, so it follows layout changes.
				player1Preview.setBackgroundDrawable(new Drawable() {
			            private Paint paint = new Paint(); // don’t alloc in onDraw()
			            public void draw(Canvas canvas) {
			            	drawShirtPreview(canvas, paint, player.team_style, player.team_color1,	player.team_color2, player.team_color_number, player1Preview.getWidth(), player.Number);
			            }
			            public int getOpacity() { return PixelFormat.UNKNOWN; }
			            public void setAlpha(int alpha) {}
			            public void setColorFilter(ColorFilter cf) {}
			    });
				
				
				LinearLayout player1Info = new LinearLayout(this);
				player1Info.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout player1InfoName = new LinearLayout(this);
				player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
				
				ImageView player1_flag = new ImageView(this);
				// The flag is looked up by resource name "zflag_" plus the country code; an
				// unknown code yields id 0, which leaves the view without a background.
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + player.country, "drawable", getPackageName()));				
				
				TextView player1Name = new TextView(this);
				player1Name.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				
				// The sign of value encodes direction and its magnitude is the price: -250 shows
				// price 250 as an incoming transfer.
				int tmp_value = player.value;
				if(player.value < 0) tmp_value = (player.value * -1);
				
				String str_tmp_value = MyTeamTransfersHistory.this.getString(R.string.myteam_transfers_price)+": "+Integer.toString(tmp_value);
				// A zero value means the player retired, so the retired label replaces the price.
				if(tmp_value == 0) str_tmp_value = MyTeamTransfersHistory.this.getString(R.string.retired);				
				
				player1Name.setText(player.Name+" | "+str_tmp_value);				
				player1Name.setTextSize(16);
				
				LinearLayout player1Stats = new LinearLayout(this);
				player1Stats.setOrientation(LinearLayout.HORIZONTAL);
				
				ImageView player1_size_icon = new ImageView(this);
				player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
				
				TextView player1size = new TextView(this);
				// Shows the size stat as digit, dot, digit: 18 becomes "1.8". stat_size needs at
				// least two digits, or substring throws.
				player1size.setText(Integer.toString(player.stat_size).substring(0, 1)+"."+Integer.toString(player.stat_size).substring(1, 2));
				
				ImageView player1_weight_icon = new ImageView(this);
				player1_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);
				
				TextView player1weight = new TextView(this);
				player1weight.setText(Integer.toString(player.stat_weight));
				
				ImageView player1_strength_icon = new ImageView(this);
				player1_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);
				
				TextView player1strength = new TextView(this);
				player1strength.setText(Integer.toString(player.stat_strength));
				
				ImageView player1_posesion_icon = new ImageView(this);
				player1_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);				
				
				TextView player1posesion = new TextView(this);
				player1posesion.setText(Integer.toString(player.stat_posesion));
				
				ImageView buyPlayer = new ImageView(this);
				
				// Negative shows the incoming icon and positive the outgoing one; zero leaves the
				// icon empty.
				if(player.value < 0) {
					buyPlayer.setBackgroundResource(R.drawable.transfer_in);
				}else if(player.value > 0) {
					buyPlayer.setBackgroundResource(R.drawable.transfer_out);
				}
				
				RelativeLayout.LayoutParams buyPlayerParams =  new RelativeLayout.LayoutParams(getSize(25), getSize(25));
				buyPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				buyPlayerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				
				
				
				TextView player1statistics = new TextView(this);
				player1statistics.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				// The prefix follows the same sign rule: none for retired, "from" the other user
				// for incoming, "to" them for outgoing.
				if(player.value == 0) {								
					player1statistics.setText(player.statistics);
				}else if(player.value < 0) {
					player1statistics.setText(MyTeamTransfersHistory.this.getString(R.string.myteam_transfers_from)+" "+player.username+" | "+player.statistics);
				}else {
					player1statistics.setText(MyTeamTransfersHistory.this.getString(R.string.myteam_transfers_to)+" "+player.username+" | "+player.statistics);
				}
				
				player1statistics.setTextSize(10);
				
				
				player1Stats.addView(player1_size_icon, player_iconParams);
				player1Stats.addView(player1size, player_statParams);
				
				player1Stats.addView(player1_weight_icon, player_iconParams);
				player1Stats.addView(player1weight, player_statParams);
				
				player1Stats.addView(player1_strength_icon, player_iconParams);
				player1Stats.addView(player1strength, player_statParams);
				
				player1Stats.addView(player1_posesion_icon, player_iconParams);
				// The last stat is added without the margin params, so no trailing right margin
				// follows it.
				player1Stats.addView(player1posesion);
				
				LinearLayout.LayoutParams playerInfoElementParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				playerInfoElementParams.setMargins(0, 0, 0, getSize(5));
				
				
				player1InfoName.addView(player1_flag, player_flagParams);
				player1InfoName.addView(player1Name);			
				
				player1Info.addView(player1InfoName);
				player1Info.addView(player1Stats, playerInfoElementParams);
				player1Info.addView(player1statistics, playerInfoElementParams);
				
				
				RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// The info column starts after the preview: 5 left padding, then the 45-unit
				// preview, then a 10-unit gap.
				playerInfoParams.setMargins(getSize(5)+getSize(preview_size)+getSize(10), 0, 0, 0);
				
				player1.addView(player1Preview, player1PreviewMask);
				player1.addView(player1Info, playerInfoParams);
				player1.addView(buyPlayer, buyPlayerParams);
				
				all_players.addView(player1, playerParams);
			}
			
			
			
			}else {
			
			myteam_players_empty.setVisibility(View.VISIBLE);
			
		}
		
		// The error is shown after the rebuild triggered by a failed offer, then cleared so later
		// refreshes stay quiet.
		if(buy_error==true) {
			showMessageBar(R.string.buy_player_ko_t, R.string.buy_player_ko_m, false);
		}
		
		buy_error = false;
	}
	
	
	
	/**
	 * Sends an offer for player_id on behalf of user; the result is "OK" only when the server
	 * replies exactly "1", and any other reply or an IOException gives "KO".
	 */
	protected class transferPlayerOffert extends AsyncTask<Context, Integer, String> {
    	
    	int player_id = 0;
    	
    	public transferPlayerOffert(int _player_id) {
    		player_id = _player_id;
    	}    	
    	
		@Override
        protected String doInBackground(Context... params) {
                
        	String s = "KO";
	        	        
	        try {

	        	String _isGiven = ic.transferPlayerOffert(MyTeamTransfersHistory.this.user, player_id);
	        	if(_isGiven != null && _isGiven.equals("1")) {
	        		s = "OK";
	        	}        	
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
        	// Blocks the screen while the request runs; onPostExecute releases it.
        	activityBusy(R.string.connecting_to_server);
        	
        }
 
        @Override
        protected void onPostExecute(final String result) {
        	
        	super.onPostExecute(result);
        	activityFree();
        	
        	// Comparison is by reference; it matches because doInBackground returns these same
        	// interned literals.
        	if(result == "KO") {        
        		// The reload's onPostExecute runs only after this method returns on the UI thread,
        		// so buy_error is already set when its updatePlayers checks it.
        		_getMyTeamTransfersHistory = new getMyTeamTransfersHistory();
				_getMyTeamTransfersHistory.execute(MyTeamTransfersHistory.this);
				buy_error = true;
        	}else if(result == "OK") {
        		
        		// Deducts temp_value from the stored balance before closing the screen.
        		d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0"))-temp_value));
        		showMessageBar(R.string.buy_player_ok_t, R.string.buy_player_ok_m, true);
        		changeScreen = true;
        		MyTeamTransfersHistory.this.finish();
        	}
        }
        	
	}
	
	
	/**
	 * Fetches the user's transfer records. "OK" means the server returned a list and "KO" means
	 * null or an IOException; either way onPostExecute rebuilds the view.
	 */
	protected class getMyTeamTransfersHistory extends AsyncTask<Context, Integer, String> {
    	
		/**
		 * Written on the background thread and read only in onPostExecute, after doInBackground
		 * finishes.
		 */
		ArrayList<String> myteam_transfers;
    	
		@Override
        protected String doInBackground(Context... params) {
                
        	String s = "KO";
	        	        
	        try {
	        	myteam_transfers = ic.getMyTeamTransfersHistory(online_user_id);
	        	if(myteam_transfers != null) s = "OK"; 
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
        	
        	// pl is reset first so that a failed fetch still renders the empty state instead of
        	// stale rows.
        	pl = new ArrayList<Player>();
        	
        	if(result == "KO") {        		
        		
        		showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
        		
        	}else if(result == "OK") {
        		
        		// A first element of "0" signals no transfers; the list must be non-empty here or
        		// get(0) throws.
        		if(!myteam_transfers.get(0).equals("0")) {
	        		
	        		pl = new ArrayList<Player>();
	        		
	        		for (String temp_team : myteam_transfers) {
	
	        			// Each record holds at least 16 fields split by ";;": indices 0, 1, 2 and
	        			// 7 feed the constructor, 3–6 are stats, 8 the text, 9 the other user,
	        			// 10–13 style and colours without '#', 14 the signed value and 15 the
	        			// country. Shorter records throw.
	        			String[] _team = temp_team.split(";;");
	        			
	        			Player new_player = new Player(Integer.parseInt(_team[0]), _team[2], _team[7], Integer.parseInt(_team[1]), 0d, 0d, null);	        			
	        			new_player.stat_size = Integer.parseInt(_team[3]);
	        			new_player.stat_weight = Integer.parseInt(_team[4]);
	        			new_player.stat_strength = Integer.parseInt(_team[5]);
	        			new_player.stat_posesion = Integer.parseInt(_team[6]);
	        			new_player.Type = _team[7];
	        			new_player.statistics = _team[8];
	        			new_player.username = _team[9];
	        			new_player.team_style = _team[10];
	    				new_player.team_color1 = "#"+_team[11];
	    				new_player.team_color2 = "#"+_team[12];
	    				new_player.team_color_number = "#"+_team[13];
	    				new_player.value = Integer.parseInt(_team[14]);
	    				new_player.country = _team[15];
	        			
	        			pl.add(new_player);	            
	        		}	            
        		}
        	}
        	
        	// Called on both outcomes so the list and the empty label always reflect the latest
        	// fetch.
        	updatePlayers();
        	
		}
        	
	}

}
