/*
 * Shows an online match request passed in through Intent extras and lets the user either accept it
 * with a visiting team set up on this screen or reject it. onCreate builds the request card, plus
 * five player rows when request_myteam is true. It then wires the style, colour, shirt-number and
 * team-browsing controls, which write into the visiting_* fields. The four spinner listeners store
 * each selection and call updatePreviews, which installs a Drawable that reads those fields
 * whenever the visiting shirt preview draws. The accept and reject buttons each start a new
 * ActionRequest; its background step calls ic.createGame or ic.rejectGameRequest, and its result
 * string decides the message shown and whether the screen finishes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;

/**
 * Helpers such as validateOnlineUser, getSize, drawShirtPreview, showMessageBar, activityBusy and
 * activityFree, and the fields d, ic, online_user_id and changeScreen, are not declared here, so
 * they come from CCSActivity.
 */
public class OnlineMenuViewRequest extends CCSActivity{
	
	/**
	 * Holds the most recently started task; each button press assigns a new ActionRequest because
	 * an AsyncTask instance can be executed only once.
	 */
	protected ActionRequest _ActionRequest;
	/**
	 * Set only by the four spinner listeners and read by updatePreviews and
	 * ActionRequest.doInBackground, so they stay null until a listener has fired for the matching
	 * spinner.
	 */
	private String visiting_style, visiting_color, visiting_color2, visiting_color_number;

	/**
	 * Both come from the Intent extras; request_id is passed to ic.createGame and
	 * ic.rejectGameRequest, and request_user only to ic.createGame.
	 */
	int request_id, request_user;

	private com.google.ads.AdView adView;

	/**
	 * Shirt numbers for the five visiting players. These start values apply only when no stored
	 * team is loaded at the end of onCreate; the arrow buttons keep each one in the range 0 to 99.
	 */
	private int visiting_number_1 = 1;
	private int visiting_number_2 = 3;
	private int visiting_number_3 = 6;
	private int visiting_number_4 = 8;
	private int visiting_number_5 = 10;
	
	/**
	 * Parsed from d's mycoins option in onCreate and compared against the request's coin stake to
	 * decide whether the accept button is shown.
	 */
	private int int_mycoins = 0;
	
	private TextView visitanteName;

	/**
	 * Toggled by the two team-choice arrows and sent as the last argument of ic.createGame; its
	 * starting value comes from the stored default_request_reserve_team option.
	 */
	boolean reserve_team = false;
	
	String username = "";
	String visiting_username = "";
	/**
	 * Copied from online_user_id after validateOnlineUser runs and passed to ic.createGame as the
	 * accepting user.
	 */
	int user = 0;
	int visiting_user = 0;
	
	/**
	 * One-based position handed to d.getTeamByOrder; the two team arrows move it between 1 and the
	 * team count read in onCreate.
	 */
	int visitante_i;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The superclass runs first so that anything it sets up, including the inherited fields
		// used below, exists before this method reads them.
		super.onCreate(savedInstanceState);
	
		// Must come before every findViewById call below, since those look up views in this
		// layout.
		setContentView(R.layout.online_menu_view_request);
		// get params from sender
		Intent sender = getIntent();
		// Bundle.getInt yields 0 when the key is absent; getExtras returns null when the Intent
		// carries no extras, which would throw here before anything is shown.
		request_id = sender.getExtras().getInt("request_id");
		request_user = sender.getExtras().getInt("request_user");

		// get user data and coins preview
		validateOnlineUser();
		// Read right after validateOnlineUser; moving this copy above that call would take
		// whatever online_user_id held before it ran.
		user = online_user_id;
		TextView OnlineUsername = (TextView) findViewById(R.id.online_username);
		TextView OnlineCoins = (TextView) findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername","-"));
		OnlineCoins.setText(d.getOption("mycoins","0"));
		// Integer.parseInt throws NumberFormatException if the stored mycoins value is not a plain
		// integer, stopping onCreate here.
		int_mycoins = Integer.parseInt(d.getOption("mycoins","0"));

		// Boolean.parseBoolean returns true only for "true" in any letter case, so the "0"
		// argument and anything else yield false; the toggle handlers below store exactly "true"
		// or "false".
		reserve_team = Boolean.parseBoolean(d.getOption("default_request_reserve_team","0"));
		
		Button OnlineCoinsAdd = (Button) findViewById(R.id.online_coins_add);

		// Opens the purchase screen only when isAvailable() is true; otherwise the tap does
		// nothing.
		OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				if(isAvailable()){
					Intent InAppPurchaseIntent = new Intent(OnlineMenuViewRequest.this, InAppPurchase.class);
					// changeScreen is set before leaving the activity, as on the two finish()
					// paths in ActionRequest.onPostExecute.
					changeScreen = true;
					startActivity(InAppPurchaseIntent);
				}
			}
		});

		// Every card and player row built below is appended to this container in order: the
		// request card first, then, in the my-team case, the "Players:" header and rows 1 to 5.
		LinearLayout oponent = (LinearLayout) findViewById(R.id.oponent_preview);

		// load local team preview
		final String local_team_color1 = sender.getExtras().getString("local_team_color1");
		// These final locals are captured by every shirt-preview Drawable below, so the local
		// team's colours are fixed for the life of the screen.
		final String local_team_color2 = sender.getExtras().getString("local_team_color2");
		final String local_team_number_color = sender.getExtras().getString("local_team_number_color");		

		// Kept as a String: compared with "0" for the free-bet text and parsed with
		// Integer.parseInt for the coin check further down.
		final String request_coins = sender.getExtras().getString("request_coins");
		// getBoolean yields false when the key is missing, which selects the branch that shows the
		// team selector instead of the player list.
		final boolean request_myteam = sender.getExtras().getBoolean("request_myteam");
		
		// load local player data
		final String local_player_number1 = sender.getExtras().getString("local_player_number1");
		// Player data arrive as five fixed slots of strings; the size and number values are parsed
		// as integers later, and they are used only in the request_myteam branch.
		final String local_player_name1 = sender.getExtras().getString("local_player_name1");
		final String local_player_size1 = sender.getExtras().getString("local_player_size1");
		final String local_player_weight1 = sender.getExtras().getString("local_player_weight1");
		final String local_player_strength1 = sender.getExtras().getString("local_player_strength1");
		final String local_player_posesion1 = sender.getExtras().getString("local_player_posesion1");

		final String local_player_number2 = sender.getExtras().getString("local_player_number2");
		final String local_player_name2 = sender.getExtras().getString("local_player_name2");
		final String local_player_size2 = sender.getExtras().getString("local_player_size2");
		final String local_player_weight2 = sender.getExtras().getString("local_player_weight2");
		final String local_player_strength2 = sender.getExtras().getString("local_player_strength2");
		final String local_player_posesion2 = sender.getExtras().getString("local_player_posesion2");

		final String local_player_number3 = sender.getExtras().getString("local_player_number3");
		final String local_player_name3 = sender.getExtras().getString("local_player_name3");
		final String local_player_size3 = sender.getExtras().getString("local_player_size3");
		final String local_player_weight3 = sender.getExtras().getString("local_player_weight3");
		final String local_player_strength3 = sender.getExtras().getString("local_player_strength3");
		final String local_player_posesion3 = sender.getExtras().getString("local_player_posesion3");

		final String local_player_number4 = sender.getExtras().getString("local_player_number4");
		final String local_player_name4 = sender.getExtras().getString("local_player_name4");
		final String local_player_size4 = sender.getExtras().getString("local_player_size4");
		final String local_player_weight4 = sender.getExtras().getString("local_player_weight4");
		final String local_player_strength4 = sender.getExtras().getString("local_player_strength4");
		final String local_player_posesion4 = sender.getExtras().getString("local_player_posesion4");

		final String local_player_number5 = sender.getExtras().getString("local_player_number5");
		final String local_player_name5 = sender.getExtras().getString("local_player_name5");
		final String local_player_size5 = sender.getExtras().getString("local_player_size5");
		final String local_player_weight5 = sender.getExtras().getString("local_player_weight5");
		final String local_player_strength5 = sender.getExtras().getString("local_player_strength5");
		final String local_player_posesion5 = sender.getExtras().getString("local_player_posesion5");

		// Each country string is turned into a drawable name of the form "zflag_" + country when
		// the player rows are built.
		final String local_player_country1 = sender.getExtras().getString("local_player_country1");
		final String local_player_country2 = sender.getExtras().getString("local_player_country2");
		final String local_player_country3 = sender.getExtras().getString("local_player_country3");
		final String local_player_country4 = sender.getExtras().getString("local_player_country4");
		final String local_player_country5 = sender.getExtras().getString("local_player_country5");
		
		// Exactly one of these two containers is visible, depending on request_myteam.
		LinearLayout selectTeam = (LinearLayout) findViewById(R.id.online_request_select_team);
		LinearLayout MyTeamContainer = (LinearLayout) findViewById(R.id.online_request_myteam_container);

		// Without request_myteam the card shows the local team's shirt next to the request text;
		// with it the card has only text, followed by the player list.
		if(!request_myteam){
			selectTeam.setVisibility(android.view.View.VISIBLE);
			MyTeamContainer.setVisibility(android.view.View.GONE);

			// Built piece by piece into a line of the form stake, goals, faults, for example "50
			// coins, 5 goals, Faults: yes", using the localised strings.
			String request_date_text = "";

			LinearLayout RequestLayout = new LinearLayout(OnlineMenuViewRequest.this);
			
			// item_background gives the card its look; the same drawable is reused for every
			// player row.
			RequestLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
			RequestLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			// create local shirt preview
			LinearLayout local_shirt_preview = new LinearLayout(this);
			// The cap mask ImageView sits on top of the container, while the container's custom
			// background Drawable paints the shirt underneath it at the container's width.
			ImageView LocalCrownCapMask = new ImageView(this);
			LocalCrownCapMask.setBackgroundResource(R.drawable.cap_pl_mask);
			LinearLayout.LayoutParams LocalCrownCapMaskParams = new LinearLayout.LayoutParams(getSize(50),getSize(50));
			local_shirt_preview.addView(LocalCrownCapMask,LocalCrownCapMaskParams);
			// Anonymous Drawable whose only real work is draw(); alpha and colour filters are
			// ignored, and getOpacity reports UNKNOWN.
			local_shirt_preview.setBackgroundDrawable(new Drawable() {
				private Paint paint = new Paint();
				@Override
				public void draw(Canvas canvas){
					// The shirt style is read from the extras on every draw, unlike the colours,
					// which were captured once as final locals.
					String shirtStyle = sender.getExtras().getString("local_team_style");
					// getWidth() is read at draw time, after layout, so the shirt is painted at
					// the container's real width rather than a width known in onCreate.
					drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,local_shirt_preview.getWidth());
				}
				@Override
				public void setAlpha(int alpha){}
				@Override
				public void setColorFilter(ColorFilter cf){}
				@Override
				public int getOpacity(){
					return PixelFormat.UNKNOWN;
				}
			});

			// Vertical column holding the requester's name above the stake, goals and faults line.
			LinearLayout Text = new LinearLayout(OnlineMenuViewRequest.this);
			Text.setOrientation(LinearLayout.VERTICAL);

			TextView RequestText = new TextView(OnlineMenuViewRequest.this);
			RequestText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			RequestText.setText(sender.getExtras().getString("request_username"));
			RequestText.setTextSize(18);
			TextView RequestOpText = new TextView(OnlineMenuViewRequest.this);
			RequestOpText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			RequestOpText.setText(getString(R.string.select_teams_local)+": "+sender.getExtras().getString("local_team_name"));
			TextView RequestLimitText = new TextView(OnlineMenuViewRequest.this);
			// A stake of "0" shows the free-bet string; any other value is shown as given, e.g.
			// "50" becomes "50 coins, ".
			if(request_coins.equals("0"))request_date_text += getString(R.string.request_your_bet_free)+", ";
			else request_date_text += request_coins + " " + getString(R.string.coins)+", ";
			// goal_limit is read as a String and inserted as is; a missing key gives the text
			// "null".
			request_date_text += sender.getExtras().getString("goal_limit")+" "+getString(R.string.goals)+", "+getString(R.string.options_faults)+": ";
			// faults is an int extra, so a missing key reads as 0 and shows "no".
			if(sender.getExtras().getInt("faults")==0)request_date_text += getString(R.string.no);
			else request_date_text += getString(R.string.yes);
			RequestLimitText.setText(request_date_text);
			// Only RequestText and RequestLimitText are attached to the column, so RequestOpText
			// is never shown.
			Text.addView(RequestText);
			Text.addView(RequestLimitText);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Top margin of getSize(10) separates this card from whatever the layout already holds
			// above oponent_preview.
			lp.setMargins(0,getSize(10),0,0);
			RequestLayout.setPadding(getSize(10),getSize(10),getSize(10),getSize(10));
			RequestLayout.setLayoutParams(lp);
			RequestLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextParams.setMargins(getSize(20),0,0,0);
			LinearLayout.LayoutParams LocalContainer = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			LocalContainer.setMargins(0,0,0,0);
			// The shirt goes first so that, in this horizontal row, it sits left of the text
			// column, which gets a getSize(20) left margin.
			RequestLayout.addView(local_shirt_preview,LocalContainer);
			RequestLayout.addView(Text,TextParams);
			oponent.addView(RequestLayout);

		} else {
			// My-team branch: the team selector is hidden and the starting/reserve chooser is
			// shown instead.
			selectTeam.setVisibility(android.view.View.GONE);
			MyTeamContainer.setVisibility(android.view.View.VISIBLE);
			
			TextView MyTeamTeamText = (TextView) findViewById(R.id.select_myteam_team);
			// The label starts from the stored default read into reserve_team.
			if(reserve_team)MyTeamTeamText.setText(getString(R.string.reserve_players));
			else MyTeamTeamText.setText(getString(R.string.starting_players_league));

			Button MyTeamTeamLeft = (Button) findViewById(R.id.change_myteam_team_left);
			// There are only two choices, so the left and right arrows both just flip the flag.
			MyTeamTeamLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					
					// The new choice is stored straight away as "true" or "false", so onCreate
					// starts from it on the next request screen.
					reserve_team = !reserve_team;
					if(reserve_team)d.setOption("default_request_reserve_team","true");
					else d.setOption("default_request_reserve_team","false");
					if(reserve_team)MyTeamTeamText.setText(getString(R.string.reserve_players));
					else MyTeamTeamText.setText(getString(R.string.starting_players_league));					
					
				}
			});
			Button MyTeamTeamRight = (Button) findViewById(R.id.change_myteam_team_right);
			// Same toggle as the left arrow; either button cycles starting players and reserves.
			MyTeamTeamRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					
					reserve_team = !reserve_team;
					if(reserve_team)d.setOption("default_request_reserve_team","true");
					else d.setOption("default_request_reserve_team","false");
					if(reserve_team)MyTeamTeamText.setText(getString(R.string.reserve_players));
					else MyTeamTeamText.setText(getString(R.string.starting_players_league));					
					
				}
			});
			
			// Header placed between the request card and the five player rows.
			TextView players_text = new TextView(OnlineMenuViewRequest.this);
			players_text.setText(getString(R.string.players)+":");
			players_text.setPadding(getSize(5),getSize(5),0,getSize(5));

			double preview_ratio = 1.3; 
			// 35 * 1.3 = 45.5, truncated to 45; each row's preview is centred inside this 45-unit
			// box.
			int preview_size = (int) (35*preview_ratio);

			String request_date_text = "";

			// Same card as in the other branch but without the shirt preview, because each player
			// row below carries its own shirt.
			LinearLayout RequestLayout = new LinearLayout(OnlineMenuViewRequest.this);
			RequestLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
			RequestLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout Text = new LinearLayout(OnlineMenuViewRequest.this);
			Text.setOrientation(LinearLayout.VERTICAL);
			TextView RequestText = new TextView(OnlineMenuViewRequest.this);
			RequestText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			RequestText.setText(sender.getExtras().getString("request_username"));
			RequestText.setTextSize(18);
			TextView RequestOpText = new TextView(OnlineMenuViewRequest.this);
			RequestOpText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			RequestOpText.setText(getString(R.string.select_teams_local)+": "+sender.getExtras().getString("local_team_name"));
			TextView RequestLimitText = new TextView(OnlineMenuViewRequest.this);
			if(request_coins.equals("0"))request_date_text += getString(R.string.request_your_bet_free)+", ";
			else request_date_text += request_coins + " " + getString(R.string.coins)+", ";
			request_date_text += sender.getExtras().getString("goal_limit")+" "+getString(R.string.goals)+", "+getString(R.string.options_faults)+": ";
			if(sender.getExtras().getInt("faults")==0)request_date_text += getString(R.string.no);
			else request_date_text += getString(R.string.yes);
			RequestLimitText.setText(request_date_text);
			Text.addView(RequestText);
			Text.addView(RequestLimitText);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0,getSize(10),0,0);
			RequestLayout.setPadding(getSize(10),getSize(10),getSize(10),getSize(10));
			RequestLayout.setLayoutParams(lp);
			RequestLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextParams.setMargins(getSize(20),0,0,0);
			LinearLayout.LayoutParams LocalContainer = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			LocalContainer.setMargins(0,0,0,0);
			// Only the text column is added here; LocalContainer and RequestOpText are built but
			// left out of the row.
			RequestLayout.addView(Text,TextParams);
			oponent.addView(RequestLayout);

			// The header is appended after the request card, so the order inside oponent is card,
			// header, players 1 to 5.
			oponent.addView(players_text);
			{
				// These parameter objects are created once and passed to all five rows: a
				// getSize(5) gap above each row and a getSize(20) indent for the info column.
				LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				playerParams.setMargins(0,getSize(5),0,0);
				
				LinearLayout.LayoutParams playerInfoParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				playerInfoParams.setMargins(getSize(20),0,0,0);

				// Stat icons are 16 by 16 and flags 16 by 11; the flag's larger top margin of
				// getSize(6) against getSize(2) offsets it vertically within its row.
				LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(getSize(16),getSize(16));
				player_iconParams.setMargins(0,getSize(2),getSize(10),0);
				
				LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(getSize(16),getSize(11));
				player_flagParams.setMargins(0,getSize(6),getSize(10),0);

				LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				player_statParams.setMargins(0,0,getSize(10),0);

				{ // PLAYER 1
				// Each slot builds a row of the shirt preview on the left and a column with flag
				// plus name above the four stats on the right.
				LinearLayout player1 = new LinearLayout(OnlineMenuViewRequest.this); 
				player1.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
				player1.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				player1.setPadding(getSize(10),getSize(5),getSize(10),getSize(5));

				LinearLayout player1Preview = new LinearLayout(this);
				ImageView player1Mask = new ImageView(this);
				// Slot 1 uses cap_gk_mask while slots 2 to 5 use cap_pl_mask, so the first player
				// is always drawn with the different mask.
				player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
				// Cap size scaled by 1.3 and truncated: a size of "18" gives (int) 23.4 = 23; a
				// non-numeric size throws NumberFormatException while the screen is being built.
				final int int_local_player_size1 = (int) (Integer.parseInt(local_player_size1)*preview_ratio);
				LinearLayout.LayoutParams player1MaskParams = new LinearLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
				LinearLayout.LayoutParams player1PreviewMask = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// Centres the cap in the 45-unit preview box: for size 23 both the left and top
				// margins are (45 - 23) / 2 = 11, passed through getSize.
				player1PreviewMask.setMargins(getSize((preview_size-int_local_player_size1)/2),getSize((preview_size-int_local_player_size1)/2),0,0);
				player1Preview.addView(player1Mask,player1MaskParams);
				player1Preview.setBackgroundDrawable(new Drawable() {
					private Paint paint = new Paint();
					@Override
					public void draw(Canvas canvas){
						String shirtStyle = sender.getExtras().getString("local_team_style");
						// The shirt number is parsed on every draw, so a non-numeric number string
						// fails during drawing rather than in onCreate.
						drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,player1Preview.getWidth(),Integer.parseInt(local_player_number1));
					}
					@Override
					public void setAlpha(int alpha){}
					@Override
					public void setColorFilter(ColorFilter cf){}
					@Override
					public int getOpacity(){
						return PixelFormat.UNKNOWN;
					}
				});


				LinearLayout player1Info = new LinearLayout(this);
				player1Info.setOrientation(LinearLayout.VERTICAL);

				LinearLayout player1InfoName = new LinearLayout(this);
				player1InfoName.setOrientation(LinearLayout.HORIZONTAL);

				ImageView player1_flag = new ImageView(this);
				// getIdentifier returns 0 when no drawable with that name exists, and
				// setBackgroundResource(0) just leaves the flag view without a background.
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+local_player_country1, "drawable", getPackageName()));

				TextView player1Name = new TextView(OnlineMenuViewRequest.this);
				player1Name.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				player1Name.setText(local_player_name1);
				player1Name.setTextSize(16);

				LinearLayout player1Stats = new LinearLayout(this);
				player1Stats.setOrientation(LinearLayout.HORIZONTAL);

				ImageView player1_size_icon = new ImageView(this);
				player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);

				TextView player1size = new TextView(OnlineMenuViewRequest.this);
				// Size shown as its first two characters with a dot between them: "18" becomes
				// "1.8" and "175" becomes "1.7". A size string shorter than two characters makes
				// substring(1,2) throw.
				player1size.setText(local_player_size1.substring(0,1)+"."+local_player_size1.substring(1,2));

				ImageView player1_weight_icon = new ImageView(this);
				player1_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);

				TextView player1weight = new TextView(OnlineMenuViewRequest.this);
				player1weight.setText(local_player_weight1);

				ImageView player1_strength_icon = new ImageView(this);
				player1_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);

				TextView player1strength = new TextView(OnlineMenuViewRequest.this);
				player1strength.setText(local_player_strength1);

				ImageView player1_posesion_icon = new ImageView(this);
				player1_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);

				TextView player1posesion = new TextView(OnlineMenuViewRequest.this);
				player1posesion.setText(local_player_posesion1);
				
				// Icon and value pairs run in the order size, weight, strength, possession; the
				// last value is added without player_statParams, so it has no trailing right
				// margin.
				player1Stats.addView(player1_size_icon,player_iconParams);
				player1Stats.addView(player1size,player_statParams);
				player1Stats.addView(player1_weight_icon,player_iconParams);
				player1Stats.addView(player1weight,player_statParams);
				player1Stats.addView(player1_strength_icon,player_iconParams);
				player1Stats.addView(player1strength,player_statParams);
				player1Stats.addView(player1_posesion_icon,player_iconParams);
				player1Stats.addView(player1posesion);
				
				// The flag goes left of the name on one line, and that line sits above the stats
				// line.
				player1InfoName.addView(player1_flag,player_flagParams);
				player1InfoName.addView(player1Name);

				player1Info.addView(player1InfoName);
				player1Info.addView(player1Stats);
				
				// Preview first, so it is on the left of the horizontal row; the info column takes
				// the remaining width with its indent.
				player1.addView(player1Preview,player1PreviewMask);
				player1.addView(player1Info,playerInfoParams);
				// Rows are appended after the header, keeping the slot order 1 to 5.
				oponent.addView(player1,playerParams);
				}
				{ // PLAYER 2
					// Slots 2 to 5 repeat slot 1 with their own extras; the only other difference
					// is the cap_pl_mask drawable.
					LinearLayout player2 = new LinearLayout(OnlineMenuViewRequest.this); 
					player2.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
					player2.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player2.setPadding(getSize(10),getSize(5),getSize(10),getSize(5));

					LinearLayout player2Preview = new LinearLayout(this);
					ImageView player2Mask = new ImageView(this);
					player2Mask.setBackgroundResource(R.drawable.cap_pl_mask);
					// Same scaling as slot 1: a size of "20" gives (int) 26.0 = 26 and a centring
					// margin of (45 - 26) / 2 = 9.
					final int int_local_player_size2 = (int) (Integer.parseInt(local_player_size2)*preview_ratio);
					LinearLayout.LayoutParams player2MaskParams = new LinearLayout.LayoutParams(getSize(int_local_player_size2), getSize(int_local_player_size2));
					LinearLayout.LayoutParams player2PreviewMask = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					player2PreviewMask.setMargins(getSize((preview_size-int_local_player_size2)/2),getSize((preview_size-int_local_player_size2)/2),0,0);
					player2Preview.addView(player2Mask,player2MaskParams);
					player2Preview.setBackgroundDrawable(new Drawable() {
						private Paint paint = new Paint();
						@Override
						public void draw(Canvas canvas){
							String shirtStyle = sender.getExtras().getString("local_team_style");
							// Each Drawable captures its own playerNPreview and
							// local_player_numberN, so rows never share a shirt number even though
							// they share the team colours.
							drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,player2Preview.getWidth(),Integer.parseInt(local_player_number2));
						}
						@Override
						public void setAlpha(int alpha){}
						@Override
						public void setColorFilter(ColorFilter cf){}
						@Override
						public int getOpacity(){
							return PixelFormat.UNKNOWN;
						}
					});


					LinearLayout player2Info = new LinearLayout(this);
					player2Info.setOrientation(LinearLayout.VERTICAL);

					LinearLayout player2InfoName = new LinearLayout(this);
					player2InfoName.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player2_flag = new ImageView(this);
					// A country value with no matching "zflag_" drawable leaves this slot's flag
					// view empty rather than failing.
					player2_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+local_player_country2, "drawable", getPackageName()));

					TextView player2Name = new TextView(OnlineMenuViewRequest.this);
					player2Name.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player2Name.setText(local_player_name2);
					player2Name.setTextSize(16);

					LinearLayout player2Stats = new LinearLayout(this);
					player2Stats.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player2_size_icon = new ImageView(this);
					player2_size_icon.setBackgroundResource(R.drawable.player_size_icon);

					TextView player2size = new TextView(OnlineMenuViewRequest.this);
					player2size.setText(local_player_size2.substring(0,1)+"."+local_player_size2.substring(1,2));

					ImageView player2_weight_icon = new ImageView(this);
					player2_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);

					TextView player2weight = new TextView(OnlineMenuViewRequest.this);
					player2weight.setText(local_player_weight2);

					ImageView player2_strength_icon = new ImageView(this);
					player2_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);

					TextView player2strength = new TextView(OnlineMenuViewRequest.this);
					player2strength.setText(local_player_strength2);

					ImageView player2_posesion_icon = new ImageView(this);
					player2_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);

					TextView player2posesion = new TextView(OnlineMenuViewRequest.this);
					player2posesion.setText(local_player_posesion2);
					
					player2Stats.addView(player2_size_icon,player_iconParams);
					player2Stats.addView(player2size,player_statParams);
					player2Stats.addView(player2_weight_icon,player_iconParams);
					player2Stats.addView(player2weight,player_statParams);
					player2Stats.addView(player2_strength_icon,player_iconParams);
					player2Stats.addView(player2strength,player_statParams);
					player2Stats.addView(player2_posesion_icon,player_iconParams);
					player2Stats.addView(player2posesion);
					
					player2InfoName.addView(player2_flag,player_flagParams);
					player2InfoName.addView(player2Name);

					player2Info.addView(player2InfoName);
					player2Info.addView(player2Stats);
					
					player2.addView(player2Preview,player2PreviewMask);
					player2.addView(player2Info,playerInfoParams);
					oponent.addView(player2,playerParams);
				}
				{ // PLAYER 3
					LinearLayout player3 = new LinearLayout(OnlineMenuViewRequest.this); 
					player3.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
					player3.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player3.setPadding(getSize(10),getSize(5),getSize(10),getSize(5));

					LinearLayout player3Preview = new LinearLayout(this);
					ImageView player3Mask = new ImageView(this);
					player3Mask.setBackgroundResource(R.drawable.cap_pl_mask);
					// Sizes above 34 scale past 45 here, e.g. "40" gives 52, making (45 - 52) / 2
					// = -3 and a negative centring margin.
					final int int_local_player_size3 = (int) (Integer.parseInt(local_player_size3)*preview_ratio);
					LinearLayout.LayoutParams player3MaskParams = new LinearLayout.LayoutParams(getSize(int_local_player_size3), getSize(int_local_player_size3));
					LinearLayout.LayoutParams player3PreviewMask = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					player3PreviewMask.setMargins(getSize((preview_size-int_local_player_size3)/2),getSize((preview_size-int_local_player_size3)/2),0,0);
					player3Preview.addView(player3Mask,player3MaskParams);
					player3Preview.setBackgroundDrawable(new Drawable() {
						private Paint paint = new Paint();
						@Override
						public void draw(Canvas canvas){
							String shirtStyle = sender.getExtras().getString("local_team_style");
							drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,player3Preview.getWidth(),Integer.parseInt(local_player_number3));
						}
						@Override
						public void setAlpha(int alpha){}
						@Override
						public void setColorFilter(ColorFilter cf){}
						@Override
						public int getOpacity(){
							return PixelFormat.UNKNOWN;
						}
					});


					LinearLayout player3Info = new LinearLayout(this);
					player3Info.setOrientation(LinearLayout.VERTICAL);

					LinearLayout player3InfoName = new LinearLayout(this);
					player3InfoName.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player3_flag = new ImageView(this);
					player3_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+local_player_country3, "drawable", getPackageName()));

					TextView player3Name = new TextView(OnlineMenuViewRequest.this);
					player3Name.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player3Name.setText(local_player_name3);
					player3Name.setTextSize(16);

					LinearLayout player3Stats = new LinearLayout(this);
					player3Stats.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player3_size_icon = new ImageView(this);
					player3_size_icon.setBackgroundResource(R.drawable.player_size_icon);

					TextView player3size = new TextView(OnlineMenuViewRequest.this);
					// Same two-character formatting as slot 1: "19" is shown as "1.9".
					player3size.setText(local_player_size3.substring(0,1)+"."+local_player_size3.substring(1,2));

					ImageView player3_weight_icon = new ImageView(this);
					player3_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);

					TextView player3weight = new TextView(OnlineMenuViewRequest.this);
					player3weight.setText(local_player_weight3);

					ImageView player3_strength_icon = new ImageView(this);
					player3_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);

					TextView player3strength = new TextView(OnlineMenuViewRequest.this);
					player3strength.setText(local_player_strength3);

					ImageView player3_posesion_icon = new ImageView(this);
					player3_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);

					TextView player3posesion = new TextView(OnlineMenuViewRequest.this);
					player3posesion.setText(local_player_posesion3);
					
					player3Stats.addView(player3_size_icon,player_iconParams);
					player3Stats.addView(player3size,player_statParams);
					player3Stats.addView(player3_weight_icon,player_iconParams);
					player3Stats.addView(player3weight,player_statParams);
					player3Stats.addView(player3_strength_icon,player_iconParams);
					player3Stats.addView(player3strength,player_statParams);
					player3Stats.addView(player3_posesion_icon,player_iconParams);
					player3Stats.addView(player3posesion);
					
					player3InfoName.addView(player3_flag,player_flagParams);
					player3InfoName.addView(player3Name);

					player3Info.addView(player3InfoName);
					player3Info.addView(player3Stats);
					
					player3.addView(player3Preview,player3PreviewMask);
					player3.addView(player3Info,playerInfoParams);
					oponent.addView(player3,playerParams);
				}
				{ // PLAYER 4
					LinearLayout player4 = new LinearLayout(OnlineMenuViewRequest.this); 
					player4.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
					player4.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player4.setPadding(getSize(10),getSize(5),getSize(10),getSize(5));

					LinearLayout player4Preview = new LinearLayout(this);
					ImageView player4Mask = new ImageView(this);
					player4Mask.setBackgroundResource(R.drawable.cap_pl_mask);
					// Slot 4 follows the same parse-and-scale step; this is where a malformed
					// size4 extra would stop onCreate.
					final int int_local_player_size4 = (int) (Integer.parseInt(local_player_size4)*preview_ratio);
					LinearLayout.LayoutParams player4MaskParams = new LinearLayout.LayoutParams(getSize(int_local_player_size4), getSize(int_local_player_size4));
					LinearLayout.LayoutParams player4PreviewMask = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					player4PreviewMask.setMargins(getSize((preview_size-int_local_player_size4)/2),getSize((preview_size-int_local_player_size4)/2),0,0);
					player4Preview.addView(player4Mask,player4MaskParams);
					player4Preview.setBackgroundDrawable(new Drawable() {
						private Paint paint = new Paint();
						@Override
						public void draw(Canvas canvas){
							String shirtStyle = sender.getExtras().getString("local_team_style");
							drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,player4Preview.getWidth(),Integer.parseInt(local_player_number4));
						}
						@Override
						public void setAlpha(int alpha){}
						@Override
						public void setColorFilter(ColorFilter cf){}
						@Override
						public int getOpacity(){
							return PixelFormat.UNKNOWN;
						}
					});


					LinearLayout player4Info = new LinearLayout(this);
					player4Info.setOrientation(LinearLayout.VERTICAL);

					LinearLayout player4InfoName = new LinearLayout(this);
					player4InfoName.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player4_flag = new ImageView(this);
					player4_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+local_player_country4, "drawable", getPackageName()));

					TextView player4Name = new TextView(OnlineMenuViewRequest.this);
					player4Name.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player4Name.setText(local_player_name4);
					player4Name.setTextSize(16);

					LinearLayout player4Stats = new LinearLayout(this);
					player4Stats.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player4_size_icon = new ImageView(this);
					player4_size_icon.setBackgroundResource(R.drawable.player_size_icon);

					TextView player4size = new TextView(OnlineMenuViewRequest.this);
					// Only the first two characters of the size are shown; any remaining digits
					// are dropped from the text.
					player4size.setText(local_player_size4.substring(0,1)+"."+local_player_size4.substring(1,2));

					ImageView player4_weight_icon = new ImageView(this);
					player4_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);

					TextView player4weight = new TextView(OnlineMenuViewRequest.this);
					player4weight.setText(local_player_weight4);

					ImageView player4_strength_icon = new ImageView(this);
					player4_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);

					TextView player4strength = new TextView(OnlineMenuViewRequest.this);
					player4strength.setText(local_player_strength4);

					ImageView player4_posesion_icon = new ImageView(this);
					player4_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);

					TextView player4posesion = new TextView(OnlineMenuViewRequest.this);
					player4posesion.setText(local_player_posesion4);
					
					player4Stats.addView(player4_size_icon,player_iconParams);
					player4Stats.addView(player4size,player_statParams);
					player4Stats.addView(player4_weight_icon,player_iconParams);
					player4Stats.addView(player4weight,player_statParams);
					player4Stats.addView(player4_strength_icon,player_iconParams);
					player4Stats.addView(player4strength,player_statParams);
					player4Stats.addView(player4_posesion_icon,player_iconParams);
					player4Stats.addView(player4posesion);
					
					player4InfoName.addView(player4_flag,player_flagParams);
					player4InfoName.addView(player4Name);

					player4Info.addView(player4InfoName);
					player4Info.addView(player4Stats);
					
					player4.addView(player4Preview,player4PreviewMask);
					player4.addView(player4Info,playerInfoParams);
					oponent.addView(player4,playerParams);
				}
				{ // PLAYER 5
					LinearLayout player5 = new LinearLayout(OnlineMenuViewRequest.this); 
					player5.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background));
					player5.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player5.setPadding(getSize(10),getSize(5),getSize(10),getSize(5));

					LinearLayout player5Preview = new LinearLayout(this);
					ImageView player5Mask = new ImageView(this);
					player5Mask.setBackgroundResource(R.drawable.cap_pl_mask);
					// Last slot; after it oponent holds the card, the header and five rows.
					final int int_local_player_size5 = (int) (Integer.parseInt(local_player_size5)*preview_ratio);
					LinearLayout.LayoutParams player5MaskParams = new LinearLayout.LayoutParams(getSize(int_local_player_size5), getSize(int_local_player_size5));
					LinearLayout.LayoutParams player5PreviewMask = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					player5PreviewMask.setMargins(getSize((preview_size-int_local_player_size5)/2),getSize((preview_size-int_local_player_size5)/2),0,0);
					player5Preview.addView(player5Mask,player5MaskParams);
					player5Preview.setBackgroundDrawable(new Drawable() {
						private Paint paint = new Paint();
						@Override
						public void draw(Canvas canvas){
							String shirtStyle = sender.getExtras().getString("local_team_style");
							drawShirtPreview(canvas,paint,shirtStyle,local_team_color1,local_team_color2,local_team_number_color,player5Preview.getWidth(),Integer.parseInt(local_player_number5));
						}
						@Override
						public void setAlpha(int alpha){}
						@Override
						public void setColorFilter(ColorFilter cf){}
						@Override
						public int getOpacity(){
							return PixelFormat.UNKNOWN;
						}
					});


					LinearLayout player5Info = new LinearLayout(this);
					player5Info.setOrientation(LinearLayout.VERTICAL);

					LinearLayout player5InfoName = new LinearLayout(this);
					player5InfoName.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player5_flag = new ImageView(this);
					player5_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+local_player_country5, "drawable", getPackageName()));

					TextView player5Name = new TextView(OnlineMenuViewRequest.this);
					player5Name.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					player5Name.setText(local_player_name5);
					player5Name.setTextSize(16);

					LinearLayout player5Stats = new LinearLayout(this);
					player5Stats.setOrientation(LinearLayout.HORIZONTAL);

					ImageView player5_size_icon = new ImageView(this);
					player5_size_icon.setBackgroundResource(R.drawable.player_size_icon);

					TextView player5size = new TextView(OnlineMenuViewRequest.this);
					// Same formatting as slots 1 to 4.
					player5size.setText(local_player_size5.substring(0,1)+"."+local_player_size5.substring(1,2));

					ImageView player5_weight_icon = new ImageView(this);
					player5_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);

					TextView player5weight = new TextView(OnlineMenuViewRequest.this);
					player5weight.setText(local_player_weight5);

					ImageView player5_strength_icon = new ImageView(this);
					player5_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);

					TextView player5strength = new TextView(OnlineMenuViewRequest.this);
					player5strength.setText(local_player_strength5);

					ImageView player5_posesion_icon = new ImageView(this);
					player5_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);

					TextView player5posesion = new TextView(OnlineMenuViewRequest.this);
					player5posesion.setText(local_player_posesion5);
					
					player5Stats.addView(player5_size_icon,player_iconParams);
					player5Stats.addView(player5size,player_statParams);
					player5Stats.addView(player5_weight_icon,player_iconParams);
					player5Stats.addView(player5weight,player_statParams);
					player5Stats.addView(player5_strength_icon,player_iconParams);
					player5Stats.addView(player5strength,player_statParams);
					player5Stats.addView(player5_posesion_icon,player_iconParams);
					player5Stats.addView(player5posesion);
					
					player5InfoName.addView(player5_flag,player_flagParams);
					player5InfoName.addView(player5Name);

					player5Info.addView(player5InfoName);
					player5Info.addView(player5Stats);
					
					player5.addView(player5Preview,player5PreviewMask);
					player5.addView(player5Info,playerInfoParams);
					// Appended last, so this row ends the list.
					oponent.addView(player5,playerParams);
				}
			}
		}
		
		// The visiting team shown at start is the one at order 1; d.getTeamByOrder can return
		// null, in which case the default shirt numbers and spinner positions stay.
		visitante_i = 1;
		// Read once; teams added or removed while this screen is open do not change the upper
		// bound used by the left arrow.
		final int totalTeams = d.getTeamsCount();
		Team visiting = d.getTeamByOrder(visitante_i);

		// The text in this view is the visiting team name: validated on accept, sent to
		// ic.createGame and used for the saved Team.
		visitanteName = (TextView) findViewById(R.id.edit_visiting);
		Button RequestMatch = (Button) findViewById(R.id.button_request_match);
		// With 20 coins and a stake of "50", 20 < 50 hides the accept button and shows the
		// no-coins notice, so no listener is attached; with a stake of "0" the button is always
		// active.
		if(int_mycoins<Integer.parseInt(request_coins)){
			RequestMatch.setVisibility(android.view.View.GONE);
			TextView online_no_coins = (TextView) findViewById(R.id.online_no_coins);
			online_no_coins.setVisibility(android.view.View.VISIBLE);
		} else {
			RequestMatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// One or more ASCII letters or digits only: "Team1" passes, while "Team 1", an
					// empty name or accented letters show the invalid-name message instead of
					// sending.
					if(visitanteName.getText().toString().matches("[a-zA-Z0-9]+")){
						// A fresh task per tap, since one AsyncTask cannot be executed twice; the
						// Context passed in is not read by doInBackground.
						_ActionRequest = new ActionRequest(true);
						_ActionRequest.execute(OnlineMenuViewRequest.this);	
					} else {
						showMessageBar(R.string.invalid_team_name,R.string.try_with_only_numbers_and_letters,false);
					}
				}
			});
		}

		Button RejectRequestMatch = (Button) findViewById(R.id.button_reject_request_match);
		RejectRequestMatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Rejecting needs neither a valid team name nor enough coins; the task is created
				// with accept false.
				_ActionRequest = new ActionRequest(false);
				_ActionRequest.execute(OnlineMenuViewRequest.this);	
			}
		});

		
		// Row holding the second colour controls; it is hidden with INVISIBLE, which keeps its
		// space in the layout, whenever the selected style is at position 0.
		final RelativeLayout visitingColor2 = (RelativeLayout) findViewById(R.id.visiting_color2_layout);
		
		final Spinner spinnerVisitingStyle = (Spinner) findViewById(R.id.visiting_style_spinner);
		// The spinner items are the strings from style_array; the selected string is what is
		// stored in visiting_style and what a stored team's shirtStyle is compared against.
		ArrayAdapter<CharSequence> adapterVisitingStyle = ArrayAdapter.createFromResource(this, R.array.style_array, android.R.layout.simple_spinner_item);
		adapterVisitingStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingStyle.setAdapter(adapterVisitingStyle);

		Button VisitingStyleLeft = (Button) findViewById(R.id.visiting_style_left);
		VisitingStyleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Steps back with wrap-around: from position 0 with 4 items the selection becomes
				// 3.
				int selected = spinnerVisitingStyle.getSelectedItemPosition()-1;
				if(selected<0)selected = spinnerVisitingStyle.getCount()-1;
				spinnerVisitingStyle.setSelection(selected);
				// Visibility is set here as well as in the listener path because only position 0
				// hides the second colour row.
				if(selected==0)visitingColor2.setVisibility(android.view.View.INVISIBLE);
				else visitingColor2.setVisibility(android.view.View.VISIBLE);
			}
		});
		Button VisitingStyleRight = (Button) findViewById(R.id.visiting_style_right);
		VisitingStyleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Steps forward with wrap-around: from the last position the selection returns to
				// 0.
				int selected = spinnerVisitingStyle.getSelectedItemPosition()+1;
				if(selected>=spinnerVisitingStyle.getCount())selected = 0;
				spinnerVisitingStyle.setSelection(selected);
				if(selected==0)visitingColor2.setVisibility(android.view.View.INVISIBLE);
				else visitingColor2.setVisibility(android.view.View.VISIBLE);
			}
		});
		// The listener, not the arrow buttons, writes visiting_style and refreshes the preview, so
		// a selection made through the spinner itself has the same effect.
		spinnerVisitingStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingStyle());

		final Spinner spinnerVisitingColor = (Spinner) findViewById(R.id.visiting_color_spinner);
		ArrayAdapter<CharSequence> adapterVisitingColor = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The shirt colour, second colour and number colour spinners are all filled from
		// color_array, so stored colour strings are matched against the same list.
		spinnerVisitingColor.setAdapter(adapterVisitingColor);
		Button VisitingColorLeft = (Button) findViewById(R.id.visiting_color_left);
		VisitingColorLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Same wrap-around stepping as the style arrows, without any visibility change.
				int selected = spinnerVisitingColor.getSelectedItemPosition()-1;
				if(selected<0)selected = spinnerVisitingColor.getCount()-1;
				spinnerVisitingColor.setSelection(selected);
			}
		});
		Button VisitingColorRight = (Button) findViewById(R.id.visiting_color_right);
		VisitingColorRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				int selected = spinnerVisitingColor.getSelectedItemPosition()+1;
				if(selected>=spinnerVisitingColor.getCount())selected = 0;
				spinnerVisitingColor.setSelection(selected);
			}
		});
		// Stores the selection in visiting_color and redraws the preview.
		spinnerVisitingColor.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor());
		
		final Spinner spinnerVisitingColor2 = (Spinner) findViewById(R.id.visiting_color2_spinner);
		ArrayAdapter<CharSequence> adapterVisitingColor2 = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingColor2.setAdapter(adapterVisitingColor2);
		Button VisitingColor2Left = (Button) findViewById(R.id.visiting_color2_left);
		VisitingColor2Left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Wraps from the first to the last colour.
				int selected = spinnerVisitingColor2.getSelectedItemPosition()-1;
				if(selected<0)selected = spinnerVisitingColor2.getCount()-1;
				spinnerVisitingColor2.setSelection(selected);
			}
		});
		Button VisitingColor2Right = (Button) findViewById(R.id.visiting_color2_right);
		VisitingColor2Right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				int selected = spinnerVisitingColor2.getSelectedItemPosition()+1;
				if(selected>=spinnerVisitingColor2.getCount())selected = 0;
				spinnerVisitingColor2.setSelection(selected);
			}
		});
		// Stores the selection in visiting_color2, which is dropped when the request is sent with
		// the Plain style.
		spinnerVisitingColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor2());

		// The number colour uses color_array too; its selection goes into visiting_color_number.
		final Spinner spinnerVisitingNumber = (Spinner) findViewById(R.id.visiting_number_color_spinner);
		ArrayAdapter<CharSequence> adapterVisitingNumber = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingNumber.setAdapter(adapterVisitingNumber);
		Button VisitingColorNumberLeft = (Button) findViewById(R.id.visiting_number_color_left);
		VisitingColorNumberLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Same wrap-around rule as the other colour arrows.
				int selected = spinnerVisitingNumber.getSelectedItemPosition()-1;
				if(selected<0)selected = spinnerVisitingNumber.getCount()-1;
				spinnerVisitingNumber.setSelection(selected);
			}
		});
		Button VisitingColorNumberRight = (Button) findViewById(R.id.visiting_number_color_right);
		VisitingColorNumberRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				int selected = spinnerVisitingNumber.getSelectedItemPosition()+1;
				if(selected>=spinnerVisitingNumber.getCount())selected = 0;
				spinnerVisitingNumber.setSelection(selected);
			}
		});
		spinnerVisitingNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingNumber());

		// After every shirt-number change focus is requested on this image view.
		final ImageView banner = (ImageView) findViewById(R.id.online_username_icon);
		final TextView tv_visiting_number_1 = (TextView) findViewById(R.id.visiting_number_1);
		Button vn1l = (Button) findViewById(R.id.visiting_number_1_left);
		vn1l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Counts down with wrap-around: 0 becomes 99, 5 becomes 4.
				if(visiting_number_1>0)visiting_number_1-=1;
				else visiting_number_1 = 99;
				tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
				banner.requestFocus();
			}
		});

		Button vn1r = (Button) findViewById(R.id.visiting_number_1_right);
		vn1r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Counts up with wrap-around: 99 becomes 0.
				if(visiting_number_1<99)visiting_number_1+=1;
				else visiting_number_1 = 0;
				tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
				banner.requestFocus();
			}
		});

		// Slots 2 to 5 use the same 0 to 99 wrap as slot 1, each on its own field and TextView.
		final TextView tv_visiting_number_2 = (TextView) findViewById(R.id.visiting_number_2);
		Button vn2l = (Button) findViewById(R.id.visiting_number_2_left);
		vn2l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(visiting_number_2>0)visiting_number_2-=1;
				else visiting_number_2 = 99;
				tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
				banner.requestFocus();
			}
		});
		Button vn2r = (Button) findViewById(R.id.visiting_number_2_right);
		vn2r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(visiting_number_2<99)visiting_number_2+=1;
				else visiting_number_2 = 0;
				tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
				banner.requestFocus();
			}
		});
		final TextView tv_visiting_number_3 = (TextView) findViewById(R.id.visiting_number_3);
		Button vn3l = (Button) findViewById(R.id.visiting_number_3_left);
		vn3l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Slot 3 starts at 6 when no team is loaded.
				if(visiting_number_3>0)visiting_number_3-=1;
				else visiting_number_3 = 99;
				tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
				banner.requestFocus();
			}
		});
		Button vn3r = (Button) findViewById(R.id.visiting_number_3_right);
		vn3r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(visiting_number_3<99)visiting_number_3+=1;
				else visiting_number_3 = 0;
				tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
				banner.requestFocus();
			}
		});

		final TextView tv_visiting_number_4 = (TextView) findViewById(R.id.visiting_number_4);
		Button vn4l = (Button) findViewById(R.id.visiting_number_4_left);
		vn4l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Slot 4 starts at 8 when no team is loaded.
				if(visiting_number_4>0)visiting_number_4-=1;
				else visiting_number_4 = 99;
				tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
				banner.requestFocus();
			}
		});
		Button vn4r = (Button) findViewById(R.id.visiting_number_4_right);
		vn4r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(visiting_number_4<99)visiting_number_4+=1;
				else visiting_number_4 = 0;
				tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
				banner.requestFocus();
			}
		});

		final TextView tv_visiting_number_5 = (TextView) findViewById(R.id.visiting_number_5);
		Button vn5l = (Button) findViewById(R.id.visiting_number_5_left);
		vn5l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Slot 5 starts at 10 when no team is loaded.
				if(visiting_number_5>0)visiting_number_5-=1;
				else visiting_number_5 = 99;
				tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
				banner.requestFocus();
			}
		});
		Button vn5r = (Button) findViewById(R.id.visiting_number_5_right);
		vn5r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Values set by these buttons are sent only when the request is accepted; loading
				// a stored team with the team arrows overwrites them.
				if(visiting_number_5<99)visiting_number_5+=1;
				else visiting_number_5 = 0;
				tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
				banner.requestFocus();
			}
		});

		// The left arrow moves forward through the order: with 3 teams it goes 1, 2, 3 and then
		// stops, since 3 < 3 fails.
		Button VisitingTeamLeft = (Button) findViewById(R.id.change_visiting_left);
		VisitingTeamLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(visitante_i < totalTeams){
					visitante_i++;
					// A null result leaves every control as it was, although visitante_i has
					// already moved.
					Team visiting = d.getTeamByOrder(visitante_i);
					
					if (visiting != null) {
						visitanteName.setText(visiting.name);
						String temp;
						// The loop has no break, so if the same string appears twice the last
						// match wins; if none matches, the previous selection stays.
						for (int i = 0; i<spinnerVisitingStyle.getCount(); i++){
							temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
							if(temp.equals(visiting.shirtStyle)){
								spinnerVisitingStyle.setSelection(i);
							}
						}
						for (int i = 0; i<spinnerVisitingColor.getCount(); i++){
							temp = (String) spinnerVisitingColor.getItemAtPosition(i);
							if(temp.equals(visiting.shirtColor)){
								spinnerVisitingColor.setSelection(i);
							}
						}
						// Here the second colour row is hidden by the style name "Plain", while
						// the arrow buttons and the end of onCreate hide it by spinner position 0.
						if(visiting.shirtStyle.equals("Plain"))visitingColor2.setVisibility(android.view.View.INVISIBLE);
						else {
							visitingColor2.setVisibility(android.view.View.VISIBLE);
							for (int i = 0; i<spinnerVisitingColor2.getCount(); i++){
								temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
								if(temp.equals(visiting.shirtColor2)){
									spinnerVisitingColor2.setSelection(i);
								}
							}						
						}
						for (int i = 0; i<spinnerVisitingNumber.getCount(); i++){
							temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
							if(temp.equals(visiting.numberColor)){
								spinnerVisitingNumber.setSelection(i);
							}
						}
						// A loaded team replaces all five numbers, including any the user changed
						// with the number arrows.
						visiting_number_1 = visiting.number_1;
						tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
						visiting_number_2 = visiting.number_2;
						tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
						visiting_number_3 = visiting.number_3;
						tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
						visiting_number_4 = visiting.number_4;
						tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
						visiting_number_5 = visiting.number_5;
						tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
					}
				}
			}
		});
		Button VisitingTeamRight = (Button) findViewById(R.id.change_visiting_right);
		VisitingTeamRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The right arrow moves backward and stops at order 1.
				if(visitante_i > 1){
					visitante_i--;
					// Same null handling as the left arrow: the index changes even when no team is
					// returned.
					Team visiting = d.getTeamByOrder(visitante_i);
					
					if (visiting != null) {
						visitanteName.setText(visiting.name);
						String temp;
						for (int i = 0; i<spinnerVisitingStyle.getCount(); i++){
							temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
							if(temp.equals(visiting.shirtStyle)){
								spinnerVisitingStyle.setSelection(i);
							}
						}
						for (int i = 0; i<spinnerVisitingColor.getCount(); i++){
							temp = (String) spinnerVisitingColor.getItemAtPosition(i);
							if(temp.equals(visiting.shirtColor)){
								spinnerVisitingColor.setSelection(i);
							}
						}
						if(visiting.shirtStyle.equals("Plain"))visitingColor2.setVisibility(android.view.View.INVISIBLE);
						else {
							visitingColor2.setVisibility(android.view.View.VISIBLE);
							for (int i = 0; i<spinnerVisitingColor2.getCount(); i++){
								temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
								if(temp.equals(visiting.shirtColor2)){
									spinnerVisitingColor2.setSelection(i);
								}
							}						
						}
						for (int i = 0; i<spinnerVisitingNumber.getCount(); i++){
							temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
							if(temp.equals(visiting.numberColor)){
								spinnerVisitingNumber.setSelection(i);
							}
						}
						visiting_number_1 = visiting.number_1;
						tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
						visiting_number_2 = visiting.number_2;
						tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
						visiting_number_3 = visiting.number_3;
						tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
						visiting_number_4 = visiting.number_4;
						tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
						visiting_number_5 = visiting.number_5;
						tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
					}
				}
			}
		});

		// Initial fill from the team at order 1. Unlike the arrow handlers it sets the second
		// colour without looking at the style, and visibility is decided just below.
		if(visiting != null) {
			visitanteName.setText(visiting.name);
			String temp;
			for (int i = 0; i<spinnerVisitingStyle.getCount(); i++){
				temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
				if(temp.equals(visiting.shirtStyle)){
					spinnerVisitingStyle.setSelection(i);
				}
			}
			for (int i = 0; i<spinnerVisitingColor.getCount(); i++){
				temp = (String) spinnerVisitingColor.getItemAtPosition(i);
				if(temp.equals(visiting.shirtColor)){
					spinnerVisitingColor.setSelection(i);
				}
			}
			// The second colour is selected even for a Plain team, so it is ready if the user
			// later picks another style.
			for (int i = 0; i<spinnerVisitingColor2.getCount(); i++){
				temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
				if(temp.equals(visiting.shirtColor2)){
					spinnerVisitingColor2.setSelection(i);
				}
			}
			for (int i = 0; i<spinnerVisitingNumber.getCount(); i++){
				temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
				if(temp.equals(visiting.numberColor)){
					spinnerVisitingNumber.setSelection(i);
				}
			}
			// These assignments replace the field start values 1, 3, 6, 8 and 10.
			visiting_number_1 = visiting.number_1;
			tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
			visiting_number_2 = visiting.number_2;
			tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
			visiting_number_3 = visiting.number_3;
			tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
			visiting_number_4 = visiting.number_4;
			tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
			visiting_number_5 = visiting.number_5;
			tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
		}

		// Visibility follows the spinner position after any initial team fill, so a team whose
		// style string is at position 0 starts with the second colour row hidden.
		if(spinnerVisitingStyle.getSelectedItemPosition()==0)visitingColor2.setVisibility(android.view.View.INVISIBLE);
		else visitingColor2.setVisibility(android.view.View.VISIBLE);

		// ads are shown unless the ads-free period is still running
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		// The option is compared in seconds because currentTimeMillis is divided by 1000; a stored
		// 0 or a time already passed shows ads, and a future time suppresses them.
		if(dateAdsFree == 0 || System.currentTimeMillis()/1000 > dateAdsFree){
			// The banner is created in code and added to online_match_ads before loadAd is called.
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.online_match_ads);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Runs one accept or reject call off the UI thread and returns "OK", "OK2" or "KO", which
	 * onPostExecute turns into a message and, on success, finish().
	 */
	protected class ActionRequest extends AsyncTask<Context, Integer, String> {

		/**
		 * Chooses between the create-game path and the reject path for this single run.
		 */
		private boolean accept;
		
		protected ActionRequest(boolean _accept) {
			accept = _accept;
		}

		@Override
		protected String doInBackground(Context... params){
			// Every path below overwrites this value, so the returned string is always one of the
			// three codes.
			String response = "";
			try {
				if(accept) {

					String tmp_visiting_color2;
					// With the Plain style no second colour is sent; otherwise its first character
					// is dropped, as for the other colours, so a five-character value is sent as
					// its last four.
					if(visiting_style.equals("Plain")) tmp_visiting_color2 = "";
					else tmp_visiting_color2 = visiting_color2.substring(1, visiting_color2.length());
					
					// Sends the request ids, the accepting user, the typed team name, the style,
					// the three colours each without their first character, the five shirt numbers
					// and the reserve flag.
					String create = ic.createGame(request_id, request_user, user, visitanteName.getText().toString(), visiting_style, visiting_color.substring(1, visiting_color.length()), tmp_visiting_color2, visiting_color_number.substring(1, visiting_color_number.length()), visiting_number_1, visiting_number_2, visiting_number_3, visiting_number_4, visiting_number_5, reserve_team);
					// Only the exact reply "1" counts as success; any other reply becomes "KO".
					if(create.equals("1")){
						// On success the visiting team is stored with the full colour strings,
						// first character included, unlike the trimmed ones sent above.
						Team visitante = new Team(1,visitanteName.getText().toString(),false,false);
						visitante.setShirt(visiting_style,visiting_color,visiting_color2,visiting_color_number);
						visitante.number_1 = visiting_number_1;
						visitante.number_2 = visiting_number_2;
						visitante.number_3 = visiting_number_3;
						visitante.number_4 = visiting_number_4;
						visitante.number_5 = visiting_number_5;

						// deleteTeam runs before saveTeam with the same Team object.
						d.deleteTeam(visitante);
						d.saveTeam(visitante);
						
						response = "OK";
					} else {
						response = "KO";
					}					
				} else {
					// Rejection sends only the request id; the reply "1" maps to "OK2".
					String ret = ic.rejectGameRequest(request_id);
					if(ret.equals("1"))response = "OK2";
					else response = "KO";			
				}				
			} catch (IOException e) {
				e.printStackTrace();
				response = "KO";
			}
			return response;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {  
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks the screen busy before the network call; activityFree in onPostExecute is its
			// counterpart on every result.
			activityBusy("Sending request...");
		}
		@Override 
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "KO" keeps the screen open for another try, "OK2" reports the rejection and closes
			// it, and any other result is treated as an accepted request.
			if(result == "KO") {
				showMessageBar(R.string.connecting_to_server_error,R.string.try_again_later,false);
			} else if(result == "OK2") {
				showMessageBar(R.string.request_rejected,R.string.request_rejected_message,false);
				// changeScreen is set before finish(), as on the accept path below.
				changeScreen = true;
				finish();
			} else {
				showMessageBar(R.string.request_accepted,R.string.request_accepted_message,true);
				changeScreen = true;
				finish();
			}
			// Runs after finish() as well, because finish() does not end this method.
			activityFree();
		}
	}
	
	/**
	 * Each of the four listeners stores the selected item's text in its own field and redraws the
	 * visiting shirt; nothing is done when the selection is cleared.
	 */
	public class MyOnItemSelectedListenerVisitingStyle implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visiting_style = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	public class MyOnItemSelectedListenerVisitingColor implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the shirt colour string used by the preview and, without its first character,
			// by ic.createGame.
			visiting_color = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	public class MyOnItemSelectedListenerVisitingColor2 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stored even when the style is Plain; doInBackground then ignores it.
			visiting_color2 = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	public class MyOnItemSelectedListenerVisitingNumber implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the number colour, read by the preview and by ic.createGame.
			visiting_color_number = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * Installs a new background Drawable on each call instead of updating an existing one.
	 */
	public void updatePreviews(){
		LinearLayout visiting_shirt_preview = (LinearLayout) findViewById(R.id.visiting_shirt_preview);
		visiting_shirt_preview.setBackgroundDrawable(new Drawable() {
			private Paint paint = new Paint();
			@Override
			public void draw(Canvas canvas){
				// The four visiting fields are read when the preview draws, not when the Drawable
				// is made, so it always shows the latest selections even if only some listeners
				// have fired.
				drawShirtPreview(canvas,paint,visiting_style,visiting_color,visiting_color2,visiting_color_number,visiting_shirt_preview.getWidth());
			}
			@Override
			public void setAlpha(int alpha){}
			@Override
			public void setColorFilter(ColorFilter cf){}
			@Override
			public int getOpacity(){
				// Same opacity answer as the other shirt preview drawables.
				return PixelFormat.UNKNOWN;
			}
		});
	}
}
