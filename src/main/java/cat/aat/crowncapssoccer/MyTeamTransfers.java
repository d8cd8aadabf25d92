/*
 * Shows the online user's transfer list and lets them buy a listed player with coins. onCreate
 * shows the stored username and coin count, starts a getMyTeamTransfers task and may add a banner
 * ad. That task parses the server rows into pl on the UI thread and calls updatePlayers, which
 * rebuilds one row per player. The buy icon appears only when the cached coins cover the price;
 * confirming stores the price in temp_value and runs transferPlayerOffert. On success the stored
 * coins drop by temp_value and the activity finishes; on failure buy_error is set and the list
 * reloads, so the next updatePlayers reports the failure.
 */
package cat.aat.crowncapssoccer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

// Download (buy) player from online server ---------------------------------------------------------------
public class MyTeamTransfers extends CCSActivity {
	
	/**
	 * Hold the most recently started tasks; each refresh or purchase replaces the reference with a
	 * new task, because an AsyncTask instance can only be executed once.
	 */
	protected getMyTeamTransfers _getMyTeamTransfers;
	protected transferPlayerOffert _transferPlayerOffert;
	
	private TextView OnlineCoins;
	/**
	 * Starts null and is assigned only in getMyTeamTransfers.onPostExecute, so updatePlayers must
	 * not run before that task has finished once.
	 */
	private ArrayList<Player> pl;
	
	/**
	 * Copied from online_user_id right after validateOnlineUser; transferPlayerOffert sends this
	 * copy, while the listing task reads online_user_id directly.
	 */
	int user = 0;
	/**
	 * Read once in onCreate and used only to decide which rows get a buy icon; it is not lowered
	 * on this screen after a purchase.
	 */
	private int int_mycoins = 0;
	/**
	 * Price of the purchase in flight, set from the confirm dialog and subtracted from the stored
	 * coins when transferPlayerOffert succeeds.
	 */
	private int temp_value = 0;
	/**
	 * Set by a failed purchase and consumed by the next updatePlayers, which shows the error once
	 * and clears it.
	 */
	private boolean buy_error = false;
	
    private AdView adView;
    private ScrollView sv;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteam_transfers);
		
		// Validate user as online user
		validateOnlineUser();
		// Read after validateOnlineUser so it picks up whatever id that call leaves in
		// online_user_id.
		user = online_user_id;

		// The first load runs only when isAvailable returns true; the update button below starts a
		// load without that check.
		if (this.isAvailable())
		{
			_getMyTeamTransfers = new getMyTeamTransfers();
			_getMyTeamTransfers.execute(MyTeamTransfers.this);
		}
		
		// Update button
		Button TransfersUpdate = (Button)this.findViewById(R.id.button_transfers_update);
		TransfersUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_getMyTeamTransfers = new getMyTeamTransfers();
				_getMyTeamTransfers.execute(MyTeamTransfers.this);
			}
		});
		
		// Update user and coins if any
		TextView OnlineUsername = (TextView)findViewById(R.id.online_username);
		OnlineCoins = (TextView)findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername", "-"));
		// The default "0" covers a missing option, but a stored value that is not a plain integer
		// makes parseInt throw here.
		int_mycoins = Integer.parseInt(d.getOption("mycoins", "0"));
		OnlineCoins.setText(Integer.toString(int_mycoins));
		
		Button OnlineCoinsAdd = (Button)findViewById(R.id.online_coins_add);
		OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyTeamTransfers.this.isAvailable())
				{
					Intent InAppPurchaseIntent = new Intent(MyTeamTransfers.this, InAppPurchase.class);
					changeScreen = true;
					startActivity(InAppPurchaseIntent);
				}
			}
		});
		    
		// Show ads if ads free period is expired
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		// date_ads_free is compared in seconds, so currentTimeMillis is divided by 1000; a stored
		// 0 means no ad-free period, and ads also show once that moment has passed.
		if (dateAdsFree == 0 || System.currentTimeMillis()/1000 > dateAdsFree)
		{
			// Create ad object
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			// Add the ad view to our layout
			LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);
			layout.addView(adView);
			// Generate a generic ad request
			AdRequest adRequest = new AdRequest();
			// Start loading the ad
			adView.loadAd(adRequest);
		}
	}
	
	public void updatePlayers()
	{
		TextView view = (TextView)findViewById(R.id.all_players_label);
		TextView myteam_players_empty = (TextView)findViewById(R.id.myteam_transfers_players_empty); 
		LinearLayout myteam_players = (LinearLayout)this.findViewById(R.id.myteam_transfers_players);
		
		// Clear all childs if we are updating elements
		myteam_players.removeAllViews();
		
		// Preview size
		final double preview_ratio = 1.3d; //relative to default size, 1 = size
		// With the 1.3 ratio this is (int) 45.5 = 45, the side of the square each cap preview is
		// centred in.
		final int preview_size = (int) (35 * preview_ratio);
		
		// Create layout params objects used to add elements to team layout
		final LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		playerParams.setMargins(0, getSize(5), 0, 0);
		final LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(getSize(16), getSize(16));
		player_iconParams.setMargins(0, getSize(2), getSize(10), 0);
		final LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(getSize(16), getSize(11));
		player_flagParams.setMargins(0, getSize(6), getSize(10), 0); //flags 16x11
		final LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		player_statParams.setMargins(0, 0, getSize(10), 0);
		
		// When the list is empty only the empty label is shown; this includes a failed load,
		// because pl was just reset.
		if (pl.size() > 0)
		{
			myteam_players_empty.setVisibility(View.GONE);
			
			// Loop players and add them to myteam screen
			for (final Player player : pl)
			{
				RelativeLayout player1 = new RelativeLayout(this);
				player1.setBackgroundResource(R.drawable.item_background_element);
				player1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
				
				// Add player preview
				final LinearLayout player1Preview = new LinearLayout(this);
				
				ImageView player1Mask = new ImageView(this);
				// Only the exact Type "PL" gets the cap_pl_mask; any other value falls back to
				// cap_gk_mask.
				if (player.Type.equals("PL"))
					player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				else
					player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
					
				// The cap is scaled by the same ratio as the preview box; for example stat_size 30
				// gives (int) 39.0 = 39.
				int int_local_player_size1 = (int) (player.stat_size*preview_ratio);
				RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
				
				RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				player1PreviewMask.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				// Centres the smaller cap inside the 45-unit box: with cap size 39, (45 - 39) / 2
				// = 3, so the margins are getSize(5)+getSize(3) on the left and getSize(3) on top.
				player1PreviewMask.setMargins(getSize(5)+getSize((preview_size-int_local_player_size1)/2), getSize((preview_size-int_local_player_size1)/2), 0, 0);

				player1Preview.addView(player1Mask, player1MaskParams);
				// The shirt is painted at draw time through drawShirtPreview, using the preview's
				// current width so it follows the laid-out size; alpha and colour filters are
				// ignored.
				player1Preview.setBackgroundDrawable(new Drawable() {
					private Paint paint = new Paint();
					
		        	@Override
		        	public int getOpacity() {
		        		return PixelFormat.UNKNOWN;
		        	}
		        	
		        	@Override
		        	public void setColorFilter(ColorFilter cf) { }
		        	
		        	@Override
		        	public void setAlpha(int alpha) { }
		        	
		        	@Override
		        	public void draw(Canvas canvas) {
		        		// Draw Shirt (depending of preview size)
		        		drawShirtPreview(canvas, paint, player.team_style, player.team_color1, player.team_color2, 
		        				player.team_color_number, player1Preview.getWidth(), player.Number);
		        	}
				});

				final LinearLayout player1Info = new LinearLayout(this);
				player1Info.setOrientation(LinearLayout.VERTICAL);

				    LinearLayout player1InfoName = new LinearLayout(this);
				    player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
				    
				        ImageView player1_flag = new ImageView(this);
				        // The flag drawable is looked up by name at runtime from the country code,
				        // so a code without a matching zflag_ drawable yields resource id 0.
				        player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+player.country, "drawable", getPackageName()));
				        
				        TextView player1Name = new TextView(this);
				        player1Name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        player1Name.setText(player.Name+" | "+getString(R.string.myteam_transfers_price)+": "+Integer.toString(player.value));
				        player1Name.setTextSize(16);
				    
				    LinearLayout player1Stats = new LinearLayout(this);
				    player1Stats.setOrientation(LinearLayout.HORIZONTAL);
				    
				        ImageView player1_size_icon = new ImageView(this);
				        player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
				        TextView player1size = new TextView(this);
				        // Shows the two-digit size as a decimal by its first two digits, so
				        // stat_size 18 is displayed as "1.8".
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

				        // Add buy button at the right of player1 if coins >= buying value
						ImageView buyPlayer = new ImageView(this);
						buyPlayer.setBackgroundResource(R.drawable.transfer_cc);
						RelativeLayout.LayoutParams buyPlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
						buyPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						buyPlayerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						buyPlayerParams.setMargins(0, getSize(5), getSize(5), 0);
						buyPlayer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 new AlertDialog.Builder(MyTeamTransfers.this)
						         .setIcon(android.R.drawable.ic_dialog_alert)
						         .setTitle(getString(R.string.buy_player_t))
						         .setMessage(player.Name+": "+getString(R.string.buy_player_m, player.value))
						         .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						             public void onClick(DialogInterface dialog, int which) {
						            	// Transfer player to new user offert
						     			_transferPlayerOffert = new transferPlayerOffert(player.Id);
						     			_transferPlayerOffert.execute(MyTeamTransfers.this);
						     			
						            	// Keep offert price
						     			temp_value = player.value;
						             }
						         })
						        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						             public void onClick(DialogInterface dialog, int which) {
						             }
						         })
						         .show();
							}});
			
				        TextView player1statistics = new TextView(this);
				        player1statistics.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        player1statistics.setText(getString(R.string.myteam_transfers_by)+" "+player.username+" | "+player.statistics);
				        player1statistics.setTextSize(10);

				player1Stats.addView(player1_size_icon, player_iconParams);
				player1Stats.addView(player1size, player_statParams);
				player1Stats.addView(player1_weight_icon, player_iconParams);
				player1Stats.addView(player1weight, player_statParams);
				player1Stats.addView(player1_strength_icon, player_iconParams);
				player1Stats.addView(player1strength, player_statParams);
				player1Stats.addView(player1_posesion_icon, player_iconParams);
				// The last stat text is added without player_statParams, so it gets no trailing
				// margin.
				player1Stats.addView(player1posesion);
				LinearLayout.LayoutParams playerInfoElementParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				playerInfoElementParams.setMargins(0, 0, 0, getSize(5));
				player1InfoName.addView(player1_flag, player_flagParams);
				player1InfoName.addView(player1Name);
			    
			player1Info.addView(player1InfoName);
			player1Info.addView(player1Stats, playerInfoElementParams);
			player1Info.addView(player1statistics, playerInfoElementParams);
			
			RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Pushes the info block right of the preview: getSize(5) + getSize(45) + getSize(10)
			// with the ratio above.
			playerInfoParams.setMargins(getSize(5)+getSize(preview_size)+getSize(10), 0, 0, 0);
		    
			player1.addView(player1Preview, player1PreviewMask);
			player1.addView(player1Info, playerInfoParams);
			// Compares against the coin count read in onCreate; a player priced exactly at the
			// user's coins can still be bought.
			if (int_mycoins >= player.value)
				player1.addView(buyPlayer, buyPlayerParams);
			myteam_players.addView(player1, playerParams);
			}
		}
		else
		{
			myteam_players_empty.setVisibility(View.VISIBLE);
		}
		
		// A purchase failure is reported only after the reloaded list is drawn, then cleared so
		// later refreshes stay silent.
		if (buy_error)
			this.showMessageBar(R.string.buy_player_ko_t, R.string.buy_player_ko_m, false);
		buy_error = false;
	}
	
	// :: INTERNET CONNECTION TASK ----------------------------------------------------------------------------------
	// Get team players array list from online server
	protected class getMyTeamTransfers extends AsyncTask<Context, Integer, String>
	{
		/**
		 * Raw rows returned by the server, one string per player; a first row of "0" means there
		 * are no players.
		 */
		ArrayList<String> myteam_transfers;

		@Override
	    protected String doInBackground(Context... params) {
	    	String request_status;
		    // Get players from online server
	    	try {
	    		myteam_transfers = ic.getMyTeamTransfers(online_user_id);
	    		// A null reply counts as a failure just like an IOException.
	    		request_status = (myteam_transfers != null ? "OK" : "KO");
			} catch (IOException e) {
				e.printStackTrace();
				request_status = "KO";
			}
			
	    	return request_status;
	    }
		
	    protected void onProgressUpdate(Integer... progress) {
	    	super.onProgressUpdate(progress);
	    }

	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	MyTeamTransfers.this.activityBusy(R.string.connecting_to_server);
	    }
	    
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	MyTeamTransfers.this.activityFree();
	    	// pl is reset even on failure, so updatePlayers shows the empty label rather than
	    	// stale rows.
	    	pl = new ArrayList<Player>();
		    
	    	if (result == "KO")
	    	{
	    		// Prompt error message
	    		MyTeamTransfers.this.showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
	    	}
	    	else if (result == "OK")
	    	{
		    	// The list is assumed non-empty whenever the request succeeded; get(0) would throw
		    	// on an empty list.
		    	if (!myteam_transfers.get(0).equals("0"))
		    	{
		    		pl = new ArrayList<Player>();
		    		
		    		// Get players (;; separator between player fields)
		    		for (String s_player : myteam_transfers)
		    		{
		    			// Each row needs at least 16 ";;" fields (indexes 0 to 15), otherwise the
		    			// indexing below throws.
		    			String[] values = s_player.split(";;");
		    			// Index 0 is parsed as the Id used for the transfer request, index 2 is
		    			// the name and index 1 is passed as an integer constructor argument.
		    			Player player = new Player(Integer.parseInt(values[0]), values[2], values[7], Integer.parseInt(values[1]), 0, 0, null);
		    			player.stat_size = Integer.parseInt(values[3]);
		    			player.stat_weight = Integer.parseInt(values[4]);
		    			player.stat_strength = Integer.parseInt(values[5]);
		    			player.stat_posesion = Integer.parseInt(values[6]);
		    			// Type is taken from index 7, the same field given to the constructor, and
		    			// decides the cap mask in updatePlayers.
		    			player.Type = values[7];
		    			player.statistics = values[8];
		    			player.username = values[9];
		    			player.team_style = values[10];
		    			// Colours arrive without a leading "#", which is added here for each of
		    			// the three colour fields.
		    			player.team_color1 = "#"+values[11];
		    			player.team_color2 = "#"+values[12];
		    			player.team_color_number = "#"+values[13];
		    			// value is the price compared with the user's coins and shown in the row
		    			// and dialog.
		    			player.value = Integer.parseInt(values[14]);
		    			player.country = values[15];
		    			pl.add(player);
		    		}
		    	}
	    	}
	    	updatePlayers();
		}
	}

	// Move player to offert online tab
	protected class transferPlayerOffert extends AsyncTask<Context, Integer, String>
	{
		int player_id;
		
		public transferPlayerOffert(int _player_id)
		{
			player_id = _player_id;
		}
		
		@Override
	    protected String doInBackground(Context... params) {
			String request_transfer_status;
	    	String request_status;
		    // Request player transfer on online server
	    	try {
	    		request_transfer_status = ic.transferPlayerOffert(user, player_id);
	    		// Only an exact "1" reply is a successful transfer; null or anything else is
	    		// treated as a failure.
	    		if (request_transfer_status != null && request_transfer_status.equals("1"))
		    		request_status = "OK";
	    		else
	    			request_status = "KO";
			} catch (IOException e) {
				e.printStackTrace();
				request_status = "KO";
			}
	    	return request_status;
	    }

		@Override
	    protected void onProgressUpdate(Integer... progress) {
	    	super.onProgressUpdate(progress);
	    }

	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	MyTeamTransfers.this.activityBusy(R.string.connecting_to_server);
	    }

	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	MyTeamTransfers.this.activityFree();

	    	// On failure the list is reloaded; buy_error is set after execute but before that
	    	// reload's onPostExecute, which runs later on the UI thread and shows the error.
	    	if (result == "KO")
			{
	    		// Update my team players
		    	_getMyTeamTransfers = new getMyTeamTransfers();
		    	_getMyTeamTransfers.execute(MyTeamTransfers.this);
		    	
		    	// Store on reload to tell user
		    	buy_error = true;
			}
	    	else if (result == "OK")
	    	{
				// Subtract offert price from local coins value
				d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0"))-temp_value));
				
				// Prompt screen message
				MyTeamTransfers.this.showMessageBar(R.string.buy_player_ok_t, R.string.buy_player_ok_m, true);
		
		        changeScreen = true;
		        
		        // Exit activity
		        MyTeamTransfers.this.finish();
	    	}
		}
	}
}
