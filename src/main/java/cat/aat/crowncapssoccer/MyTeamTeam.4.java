package cat.aat.crowncapssoccer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen listing the user's goalkeepers and field players, each with a shirt preview, stats and
 * per-player delete and transfer actions that also adjust the locally stored "mycoins" balance.
 */
public class MyTeamTeam extends CCSActivity {
	private String statistics;
    private ArrayList<Player> gk, pl;
    private String local_style = "Plain";
    private String local_color = "#FFFFFF";
    private String local_color2 = "#FFFFFF";
    private String local_color_number = "#000000";
    private int local_player_id1 = 0;
    private int local_player_id2 = 0;
    private int local_player_id3 = 0;
    private int local_player_id4 = 0;
    private int local_player_id5 = 0;
    private int local_player_id1b = 0;
    private int local_player_id2b = 0;
    private int local_player_id3b = 0;
    private int local_player_id4b = 0;
    private int local_player_id5b = 0;
    private int int_mycoins = 0;
    private TextView OnlineCoins;
    private String match_coins = "100";
    
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;


    protected deletePlayer _deletePlayer;
    protected transferPlayer _transferPlayer;
    
    /**
     * Fills the list view with one row per goalkeeper, then one per field player, in list order;
     * gk and pl must be non-null. Empty lists leave the list blank with a total of 0.
     */
    public void updateAllPlayers()
    {	
    	final TextView all_players_label = (TextView) findViewById(R.id.all_players_label);
		// The total counts both lists: goalkeepers and field players.
		all_players_label.setText(getString(R.string.your_players) + " (Total: " + (pl.size() + gk.size()) + ")");
        final LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_all_players);
        // The list is rebuilt from scratch on every call, so calling this again after a delete or
        // transfer does not duplicate rows.
        myteam_players.removeAllViews();
        
        // The preview box is 35 scaled by 1.3, cast down to 45; each cap mask is scaled by the
        // same ratio.
        double preview_ratio = 1.3;
		int preview_size = (int)(35*preview_ratio);
    	LinearLayout.LayoutParams player2Params = new LinearLayout.LayoutParams(FP, WC);
    	player2Params.setMargins(0, getSize(10), 0, 0);
       	LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(getSize(16), getSize(16));
       	player_iconParams.setMargins(0, getSize(2), getSize(10), 0);
       	LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(getSize(16), getSize(11));
       	player_flagParams.setMargins(0, getSize(6), getSize(10), 0);
       	LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(WC, WC));
       	player_statParams.setMargins(0, 0, getSize(10), 0);
       	for (Iterator<Player> it = gk.iterator(); it.hasNext();)
       	{
           	final Player player = it.next();
               	
			final RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_background_element));
			player1.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
			player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
			
			// Team Preview
			final LinearLayout player1Preview = new LinearLayout(this);
			ImageView player1Mask = new ImageView(this);
			player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
			// The mask side grows with the player's size stat: stat_size 30 gives 39, so it is
			// centred with an offset of (45 - 39) / 2 = 3. A stat_size above 34 makes the mask
			// wider than the box and the offset negative.
			int int_local_player_size1 = (int)(player.stat_size*preview_ratio); 
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
			RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(WC, WC);
            player1PreviewMask.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            player1PreviewMask.setMargins(getSize(5) + getSize((preview_size - int_local_player_size1)/2) , getSize((preview_size - int_local_player_size1)/2), 0, 0);
			player1Preview.addView(player1Mask, player1MaskParams);
	    	player1Preview.setBackgroundDrawable(new Drawable() {
	        	private Paint paint = new Paint();
	        	@Override
	        	public void draw(Canvas canvas)
	        	{
	        		// Shirt style, colours and width are read on every draw, so changes to the
	        		// local_* fields show on the next redraw without rebuilding the row.
	        		drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, player1Preview.getWidth(), player.Number);
	        	}
	        	@Override
	            public void setAlpha(int alpha) {}
	            @Override
	            public void setColorFilter(ColorFilter cf) {}
	            @Override
	            public int getOpacity() { return PixelFormat.UNKNOWN; }
	        });
				
			LinearLayout player1Info = new LinearLayout(this);
			player1Info.setOrientation(LinearLayout.VERTICAL);
			LinearLayout player1InfoName = new LinearLayout(this);
			player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_flag = new ImageView(this);
			// getIdentifier returns 0 when no drawable matches the country code, and a background
			// resource of 0 leaves the flag blank instead of failing.
			player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + player.country, "drawable", getPackageName()));
			TextView player1Name = new TextView(this);
			player1Name.setLayoutParams(new ViewGroup.LayoutParams(WC, WC));
			player1Name.setText(player.Name);
			player1Name.setTextSize(16);
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			// stat_size must have at least two digits or substring throws; only the first two are
			// shown, with a dot between them, so 18 shows as "1.8" and 185 also as "1.8".
			player1size.setText(Integer.toString(player.stat_size).substring(0, 1) + "." + Integer.toString(player.stat_size).substring(1, 2) );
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
   			
			final ImageView sellPlayer = new ImageView(this);
			sellPlayer.setBackgroundResource(R.drawable.delete);
			// The delete button sits top right, the transfer button bottom right and the coins
			// icon vertically centred, so all three can share the right edge.
			RelativeLayout.LayoutParams sellPlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            sellPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            sellPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            sellPlayerParams.setMargins(0, getSize(5), getSize(5), 0);
            sellPlayer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//Building the alert box
					new AlertDialog.Builder(MyTeamTeam.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.delete_player_t))
						.setMessage(player.Name + ": " + getString(R.string.delete_player_m))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							 	_deletePlayer = new deletePlayer(player.Id);
							 	_deletePlayer.execute(new Context[]{MyTeamTeam.this});
								// The stored balance goes up by 100 as soon as the task is
								// started; this line does not wait on or look at the task's
								// outcome.
								d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0")) + 100));
								OnlineCoins.setText(d.getOption("mycoins", "0"));
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
				}});
            
			final ImageView transferPlayer = new ImageView(this);
            transferPlayer.setBackgroundResource(R.drawable.transfer_cc);
            RelativeLayout.LayoutParams transferPlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            transferPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            transferPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            transferPlayerParams.setMargins(0, 0, getSize(5), getSize(5));
            transferPlayer.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTeamTeam.this);
					View trasnferDialogView = getLayoutInflater().inflate(R.layout.transfer_value, null);
					
					// The asking price resets to 100 each time a dialog opens, so a value from an
					// earlier dialog never carries over.
					match_coins = "100";
					final TextView MatchCoinsText = (TextView) trasnferDialogView.findViewById(R.id.match_coins_text);
					MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
					
					final Button MatchCoinsLeft = (Button) trasnferDialogView.findViewById(R.id.match_coins_left);
					MatchCoinsLeft.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						Integer int_match_coins = Integer.parseInt(match_coins);
						// Stepping down only happens above 100, so the price never drops below
						// 100. Step size depends on the current value: 150 goes to 100, 500 to
						// 400, 1000 to 750, 10000 to 9000.
						if (int_match_coins > 100)
						{
							if (int_match_coins < 500) 		{ int_match_coins = int_match_coins - 50; }
							else if (int_match_coins < 1000)	{ int_match_coins = int_match_coins - 100; }
							else if (int_match_coins < 5000)	{ int_match_coins = int_match_coins - 250; }
							else if (int_match_coins < 10000)	{ int_match_coins = int_match_coins - 500; }
							else  								{ int_match_coins = int_match_coins - 1000;}
							match_coins = int_match_coins.toString();
						}
						// Shows the "free" text only when the price is 0 or less; otherwise it
						// shows the price in coins.
						if (int_match_coins > 0)
						{ MatchCoinsText.setText(match_coins + " " + getString(R.string.coins)); }
						else
						{ MatchCoinsText.setText(getString(R.string.request_your_bet_free)); }
					}});
					
					final Button MatchCoinsRight = (Button) trasnferDialogView.findViewById(R.id.match_coins_right);
					MatchCoinsRight.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						Integer int_match_coins = Integer.parseInt(match_coins);
						// Stepping up stops once the price reaches 100000; 99000 plus 1000 lands
						// exactly on it. Step sizes: 100 goes to 150, 500 to 600, 1000 to 1250,
						// 5000 to 5500.
						if (int_match_coins < 100000)
						{
							// Only reached if match_coins is below 100, which the down stepper
							// never produces, since it stops at 100.
							if (int_match_coins < 100) 		{ int_match_coins = int_match_coins + 25; }
							else if (int_match_coins < 500) 	{ int_match_coins = int_match_coins + 50; }
							else if (int_match_coins < 1000)	{ int_match_coins = int_match_coins + 100; }
							else if (int_match_coins < 5000)	{ int_match_coins = int_match_coins + 250; }
							else if (int_match_coins < 10000)	{ int_match_coins = int_match_coins + 500; }
							else  								{ int_match_coins = int_match_coins + 1000;}
							match_coins = int_match_coins.toString();
							MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
						}
					}});

					alertDialog
							.setTitle(getString(R.string.transfer_player_t, player.Name))
							.setView(trasnferDialogView)
							.setPositiveButton(R.string.myteam_transfers_add, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
                        	// match_coins is one field shared by every row's dialog, so the price
                        	// sent is whatever the steppers last left in it.
                        	_transferPlayer = new transferPlayer(player.Id, match_coins);
                        	_transferPlayer.execute(new Context[]{MyTeamTeam.this});
							// Confirming always takes a flat 100 from the stored balance, whatever
							// asking price was picked; like the delete path, it does not wait on
							// the transfer task.
							d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0")) - 100));
							OnlineCoins.setText(d.getOption("mycoins", "0"));
						}})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
				}});

			final ImageView transferiblePlayer = new ImageView(this);
			transferiblePlayer.setBackgroundResource(R.drawable.coins_icon);
            RelativeLayout.LayoutParams transferiblePlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            transferiblePlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            transferiblePlayerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            transferiblePlayerParams.setMargins(0, 0, getSize(5), 0);
            
            final TextView player1statistics = new TextView(this);
			player1statistics.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
			player1statistics.setText(player.statistics);
			// A priced player gets the price ahead of its statistics, e.g. "<price label>: 250 |
			// <statistics>".
			if (player.value > 0)
			{ player1statistics.setText(getString(R.string.myteam_transfers_price) + ": " + player.value + " | " + player1statistics.getText()); }
			player1statistics.setTextSize(10);
			
			player1Stats.addView(player1_size_icon, player_iconParams);
			player1Stats.addView(player1size, player_statParams);
			player1Stats.addView(player1_weight_icon, player_iconParams);
			player1Stats.addView(player1weight, player_statParams);
			player1Stats.addView(player1_strength_icon, player_iconParams);
			player1Stats.addView(player1strength, player_statParams);
			player1Stats.addView(player1_posesion_icon, player_iconParams);
			// Added without player_statParams, so the last stat has no trailing right margin.
			player1Stats.addView(player1posesion);
			
	        LinearLayout.LayoutParams playerInfoElementParams = new LinearLayout.LayoutParams(FP, WC);
	        playerInfoElementParams.setMargins(0, 0, 0, getSize(5));
			player1InfoName.addView(player1_flag, player_flagParams);
			player1InfoName.addView(player1Name);
			player1Info.addView(player1InfoName);
			player1Info.addView(player1Stats, playerInfoElementParams);
			player1Info.addView(player1statistics);
			
			RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(FP, WC);
			// The left margin of 5 + 45 + 10 places the info column past the preview and its 5
			// margin, with a gap of 10.
			playerInfoParams.setMargins(getSize(5) + getSize(preview_size) + getSize(10), 0, 0, 0);
			player1.addView(player1Preview, player1PreviewMask);
		    player1.addView(player1Info, playerInfoParams);
			// Goalkeepers get delete and transfer buttons only when unpriced (value 0) and their
			// Id is neither local_player_id1 nor local_player_id1b. Since those fields start at 0,
			// a player with Id 0 is also held back until they are set.
			if (player.value == 0 && player.Id != local_player_id1 && player.Id != local_player_id1b)
			{ 
				player1.addView(sellPlayer, sellPlayerParams);
				// This reads the int_mycoins field, not the stored "mycoins" option, and nothing
				// in this method refreshes it, so a balance change from the dialogs below does not
				// show or hide this button until the field is set again.
				if (int_mycoins >= 100)
				{ player1.addView(transferPlayer, transferPlayerParams); } 
			}
			// value above 0 marks the player as already listed: it gets the coins icon centred on
			// the right edge and never the delete or transfer buttons, since those need value 0.
			if (player.value > 0)
			{ player1.addView(transferiblePlayer, transferiblePlayerParams); }
			myteam_players.addView(player1, player2Params);
       	}

       	// Field players are built exactly like goalkeepers, except for the player mask and the set
       	// of Ids that hold back the delete and transfer buttons.
       	for (Iterator<Player> it = pl.iterator(); it.hasNext();)
       	{
           	final Player player = it.next();
               	
			final RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_background_element));
			player1.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
			player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
			
			// Team Preview
			final LinearLayout player1Preview = new LinearLayout(this);
			ImageView player1Mask = new ImageView(this);
			player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
			int int_local_player_size1 = (int)(player.stat_size*preview_ratio); 
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
			RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(WC, WC);
            player1PreviewMask.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            player1PreviewMask.setMargins(getSize(5) + getSize((preview_size - int_local_player_size1)/2) , getSize((preview_size - int_local_player_size1)/2), 0, 0);
			player1Preview.addView(player1Mask, player1MaskParams);
	    	player1Preview.setBackgroundDrawable(new Drawable() {
	        	private Paint paint = new Paint();
	        	@Override
	        	public void draw(Canvas canvas)
	        	{
	        		drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, player1Preview.getWidth(), player.Number);
	        	}

	        	@Override
	        	public void setAlpha(int alpha) {}

	        	@Override
	        	public void setColorFilter(ColorFilter cf) {}

	        	@Override
	        	public int getOpacity() { return PixelFormat.UNKNOWN; }
	        });
				
			LinearLayout player1Info = new LinearLayout(this);
			player1Info.setOrientation(LinearLayout.VERTICAL);
			LinearLayout player1InfoName = new LinearLayout(this);
			player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_flag = new ImageView(this);
			player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + player.country, "drawable", getPackageName()));
			TextView player1Name = new TextView(this);
			player1Name.setLayoutParams(new ViewGroup.LayoutParams(WC, WC));
			player1Name.setText(player.Name);
			player1Name.setTextSize(16);
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			player1size.setText(Integer.toString(player.stat_size).substring(0, 1) + "." + Integer.toString(player.stat_size).substring(1, 2) );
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
   			
			final ImageView sellPlayer = new ImageView(this);
			sellPlayer.setBackgroundResource(R.drawable.delete);
			RelativeLayout.LayoutParams sellPlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            sellPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            sellPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            sellPlayerParams.setMargins(0, getSize(5), getSize(5), 0);
            sellPlayer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//Building the alert box
					new AlertDialog.Builder(MyTeamTeam.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.delete_player_t))
						.setMessage(player.Name + ": " + getString(R.string.delete_player_m))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							 	_deletePlayer = new deletePlayer(player.Id);
							 	_deletePlayer.execute(new Context[]{MyTeamTeam.this});
								d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0")) + 100));
								OnlineCoins.setText(d.getOption("mycoins", "0"));
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
				}});

            final ImageView transferPlayer = new ImageView(this);
            transferPlayer.setBackgroundResource(R.drawable.transfer_cc);
            RelativeLayout.LayoutParams transferPlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            transferPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            transferPlayerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            transferPlayerParams.setMargins(0, 0, getSize(5), getSize(5));
            transferPlayer.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTeamTeam.this);
					View trasnferDialogView = getLayoutInflater().inflate(R.layout.transfer_value, null);
					
					match_coins = "100";
					final TextView MatchCoinsText = (TextView) trasnferDialogView.findViewById(R.id.match_coins_text);
					MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
					
					final Button MatchCoinsLeft = (Button) trasnferDialogView.findViewById(R.id.match_coins_left);
					MatchCoinsLeft.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						Integer int_match_coins = Integer.parseInt(match_coins);
						if (int_match_coins > 100)
						{
							if (int_match_coins < 500) 		{ int_match_coins = int_match_coins - 50; }
							else if (int_match_coins < 1000)	{ int_match_coins = int_match_coins - 100; }
							else if (int_match_coins < 5000)	{ int_match_coins = int_match_coins - 250; }
							else if (int_match_coins < 10000)	{ int_match_coins = int_match_coins - 500; }
							else  								{ int_match_coins = int_match_coins - 1000;}
							match_coins = int_match_coins.toString();
						}
						if (int_match_coins > 0)
						{ MatchCoinsText.setText(match_coins + " " + getString(R.string.coins)); }
						else
						{ MatchCoinsText.setText(getString(R.string.request_your_bet_free)); }
					}});
					
					final Button MatchCoinsRight = (Button) trasnferDialogView.findViewById(R.id.match_coins_right);
					MatchCoinsRight.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						Integer int_match_coins = Integer.parseInt(match_coins);
						if (int_match_coins < 100000)
						{
							if (int_match_coins < 100) 		{ int_match_coins = int_match_coins + 25; }
							else if (int_match_coins < 500) 	{ int_match_coins = int_match_coins + 50; }
							else if (int_match_coins < 1000)	{ int_match_coins = int_match_coins + 100; }
							else if (int_match_coins < 5000)	{ int_match_coins = int_match_coins + 250; }
							else if (int_match_coins < 10000)	{ int_match_coins = int_match_coins + 500; }
							else  								{ int_match_coins = int_match_coins + 1000;}
							match_coins = int_match_coins.toString();
							MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
						}
					}});

					alertDialog
							.setTitle(getString(R.string.transfer_player_t, player.Name))
							.setView(trasnferDialogView)
							.setPositiveButton(R.string.myteam_transfers_add, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
                        	_transferPlayer = new transferPlayer(player.Id, match_coins);
                        	_transferPlayer.execute(new Context[]{MyTeamTeam.this});
							d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins", "0")) - 100));
							OnlineCoins.setText(d.getOption("mycoins", "0"));
						}})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
				}});

			final ImageView transferiblePlayer = new ImageView(this);
			transferiblePlayer.setBackgroundResource(R.drawable.coins_icon);
            RelativeLayout.LayoutParams transferiblePlayerParams = new RelativeLayout.LayoutParams(getSize(25), getSize(25));
            transferiblePlayerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            transferiblePlayerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            transferiblePlayerParams.setMargins(0, 0, getSize(5), 0);
            
            final TextView player1statistics = new TextView(this);
			player1statistics.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
			player1statistics.setText(player.statistics);
			if (player.value > 0)
			{ player1statistics.setText(getString(R.string.myteam_transfers_price) + ": " + player.value + " | " + player1statistics.getText()); }
			player1statistics.setTextSize(10);
			
			player1Stats.addView(player1_size_icon, player_iconParams);
			player1Stats.addView(player1size, player_statParams);
			player1Stats.addView(player1_weight_icon, player_iconParams);
			player1Stats.addView(player1weight, player_statParams);
			player1Stats.addView(player1_strength_icon, player_iconParams);
			player1Stats.addView(player1strength, player_statParams);
			player1Stats.addView(player1_posesion_icon, player_iconParams);
			player1Stats.addView(player1posesion);
			
	        LinearLayout.LayoutParams playerInfoElementParams = new LinearLayout.LayoutParams(FP, WC);
	        playerInfoElementParams.setMargins(0, 0, 0, getSize(5));
			player1InfoName.addView(player1_flag, player_flagParams);
			player1InfoName.addView(player1Name);
			player1Info.addView(player1InfoName);
			player1Info.addView(player1Stats, playerInfoElementParams);
			player1Info.addView(player1statistics);
			
			RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(FP, WC);
			playerInfoParams.setMargins(getSize(5) + getSize(preview_size) + getSize(10), 0, 0, 0);
			player1.addView(player1Preview, player1PreviewMask);
		    player1.addView(player1Info, playerInfoParams);
			// Field players get delete and transfer buttons only when unpriced and their Id
			// matches none of the ids 2 to 5 and 2b to 5b; while those fields are still 0, a
			// player with Id 0 is held back too.
			if (player.value == 0 && player.Id != local_player_id2 && player.Id != local_player_id3 && player.Id != local_player_id4 && player.Id != local_player_id5 &&
					player.Id != local_player_id2b && player.Id != local_player_id3b && player.Id != local_player_id4b && player.Id != local_player_id5b)
			{ 
				player1.addView(sellPlayer, sellPlayerParams);
				if (int_mycoins >= 100)
				{ player1.addView(transferPlayer, transferPlayerParams); }
			}
			if (player.value > 0)
			{ player1.addView(transferiblePlayer, transferiblePlayerParams); }
			myteam_players.addView(player1, player2Params);
       	}
    }
}
