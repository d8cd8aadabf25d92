/*
 * Builds a match screen from the launching Intent's extras. It reads toggles and CPU level through
 * d, builds two Team objects with shirts, numbers and scaled cap bitmaps, and, when the myteam
 * extra is 1, per-player names and stats, then wraps everything in a MatchOptions handed to a new
 * GameView. Online matches force turns on and take faults, ids, opponent data and ten tactical
 * coordinate pairs from the extras, and they add a chat menu; offline matches instead store the
 * limit, field and both teams. The key and pause handlers then toggle the chat menu, hold Back and
 * Home while data is being sent, and close an unfinished online match.
 */
package cat.aat.crowncapssoccer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * onlineMatch, gameView and Menu are set in onCreate and read by onPause and onKeyDown, so those
 * handlers depend on onCreate having run first.
 */
public class Match extends CCSActivity {
	public RelativeLayout AdLayout;
	private AdView adView;
	public ImageView banner;

	public LinearLayout Menu;
	public TextView Share;
	public LinearLayout ChatLayout;
	GameView gameView;
	GameFieldView gameFieldView;
	GameFieldBackgroundView gameFieldBackgroundView;
	/**
	 * Cap radii before scaling; the bitmaps are built at twice these, 40 and 44, before going
	 * through px with ratio.
	 */
	public int playerRadius = 20;
	public int gkRadius = 22;
	/**
	 * Replaced by getRatio() in onCreate before any bitmap is scaled.
	 */
	public double ratio = 1;

	boolean onlineMatch = false;
	public int online_match_id;
	String match_oponent_username = "";
	String unique_id = "";
	/**
	 * Filled only for online matches; offline they keep their initial values.
	 */
	ArrayList<String> match_info;
	
	/**
	 * Set in onCreate when no ads-free time is stored or that time has already passed.
	 */
	boolean AdAvailable = false;

	/**
	 * Ten online tactical positions, index 0 holding tactical_1; both lists stay empty offline.
	 */
	ArrayList<Double> tactical_x = new ArrayList<Double>();
	ArrayList<Double> tactical_y = new ArrayList<Double>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game);

		Intent sender = getIntent();
		
		// Only the exact string "true" in the online extra enables online mode; a missing or
		// different value leaves it off.
		if ( (sender.getExtras().getString("online") != null && sender.getExtras().getString("online").equals("true") ) )
			onlineMatch = true;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ratio = getRatio();
		
		// Each toggle is on only when its stored value is exactly "true", which is also the
		// fallback; cpu_level falls back to "2" and must parse as an integer or Integer.parseInt
		// throws.
		boolean sounds = d.getOption("sounds","true").equals("true");
		boolean turns = d.getOption("turns","true").equals("true");
		boolean faults = d.getOption("faults","true").equals("true");
		boolean vibration = d.getOption("vibration","true").equals("true");
		int cpu_level = Integer.parseInt(d.getOption("cpu_level", "2"));
		Field field;
		// A null or empty field extra falls back to the Wood field.
		if (sender.getExtras().getString("field") != null && !sender.getExtras().getString("field").equals(""))
			field = new Field(sender.getExtras().getString("field") , "14");
		else
			field = new Field("Wood" , "14");
		String match_limit = "3";
		if (sender.getExtras().getString("match_limit") != null)
			match_limit = sender.getExtras().getString("match_limit");
		
		// Save options for New Match
		if (!onlineMatch){
			// Online matches skip this block, so their limit and field are never written.
			d.setOption("match_limit", match_limit);
			if (sender.getExtras().getString("field") != null && !sender.getExtras().getString("field").equals(""))
				d.setOption("field", sender.getExtras().getString("field"));
		}
		// LOC and VIS are used only when the name extras are absent; an empty string is kept as
		// given.
		String local_name = "LOC";
		String visiting_name = "VIS";
		if (sender.getExtras().getString("edit_local") != null)
			local_name = sender.getExtras().getString("edit_local");
		if (sender.getExtras().getString("edit_visiting") != null)
			visiting_name = sender.getExtras().getString("edit_visiting");
		
		boolean cpu1;
		// Online matches never put either team under CPU control; offline the cpu1 extra decides.
		if (onlineMatch) cpu1 = false;
		else cpu1 = sender.getExtras().getString("cpu1").equals("true") ;
		Team local = new Team(1, local_name, cpu1 , sender.getExtras().getString("online1").equals("true"));
		// Each team gets its own scaled player and goalkeeper mask, sized to the cap diameter,
		// e.g. px(40, ratio) square for players and px(44, ratio) for goalkeepers.
		local.setBitmaps(
				Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(),R.drawable.cap_pl_mask),
						px(playerRadius * 2, ratio), px(playerRadius * 2,ratio),
						true),
				Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(),R.drawable.cap_gk_mask),
						px(gkRadius * 2, ratio), px(gkRadius * 2,ratio),
						true));
		local.setShirt(sender.getExtras().getString("local_style"),sender.getExtras().getString("local_color"),sender.getExtras().getString("local_color2"),sender.getExtras().getString("local_color_number"));
		// Shirt numbers fall back to 1 through 5 when not supplied.
		local.number_1 = sender.getExtras().getInt("local_number_1",1);
		local.number_2 = sender.getExtras().getInt("local_number_2",2);
		local.number_3 = sender.getExtras().getInt("local_number_3",3);
		local.number_4 = sender.getExtras().getInt("local_number_4",4);
		local.number_5 = sender.getExtras().getInt("local_number_5",5);

		boolean cpu2;
		if (onlineMatch) cpu2 = false;
		else cpu2 = sender.getExtras().getString("cpu2").equals("true") ;
		Team visitante = new Team(2, visiting_name, cpu2, sender.getExtras().getString("online2").equals("true"));
		visitante.setBitmaps(
				Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(),R.drawable.cap_pl_mask),
						px(playerRadius * 2, ratio), px(playerRadius * 2,ratio),
						true),
				Bitmap.createScaledBitmap(
						BitmapFactory.decodeResource(getResources(),R.drawable.cap_gk_mask),
						px(gkRadius * 2, ratio), px(gkRadius * 2,ratio),
						true));
		visitante.setShirt(sender.getExtras().getString("visiting_style"),sender.getExtras().getString("visiting_color"),sender.getExtras().getString("visiting_color2"),sender.getExtras().getString("visiting_color_number") );
		visitante.number_1 = sender.getExtras().getInt("visiting_number_1",1);
		visitante.number_2 = sender.getExtras().getInt("visiting_number_2",2);
		visitante.number_3 = sender.getExtras().getInt("visiting_number_3",3);
		visitante.number_4 = sender.getExtras().getInt("visiting_number_4",4);
		visitante.number_5 = sender.getExtras().getInt("visiting_number_5",5);

		boolean myteam;
		// Squad data is applied only when myteam is exactly 1; otherwise none of the name, stat,
		// radius, weight or power fields below are set here.
		if (sender.getExtras().getInt("myteam",0) == 1 ) myteam = true;
		else myteam = false;
		
		if (myteam){
			
			local.name_1 = sender.getExtras().getString("local_player_name1");
			local.name_2 = sender.getExtras().getString("local_player_name2");
			local.name_3 = sender.getExtras().getString("local_player_name3");
			local.name_4 = sender.getExtras().getString("local_player_name4");
			local.name_5 = sender.getExtras().getString("local_player_name5");
			
			// The stat_ fields keep the raw values as passed, while radius, weight and power below
			// are derived from the same extras.
			local.stat_weight_1 = sender.getExtras().getInt("local_player_weight1",4);
			local.stat_strength_1 = sender.getExtras().getInt("local_player_strength1",4);
			local.stat_posesion_1 = sender.getExtras().getInt("local_player_posesion1",3);
			local.stat_weight_2 = sender.getExtras().getInt("local_player_weight2",4);
			local.stat_strength_2 = sender.getExtras().getInt("local_player_strength2",4);
			local.stat_posesion_2 = sender.getExtras().getInt("local_player_posesion2",3);
			local.stat_weight_3 = sender.getExtras().getInt("local_player_weight3",4);
			local.stat_strength_3 = sender.getExtras().getInt("local_player_strength3",4);
			local.stat_posesion_3 = sender.getExtras().getInt("local_player_posesion3",3);
			local.stat_weight_4 = sender.getExtras().getInt("local_player_weight4",4);
			local.stat_strength_4 = sender.getExtras().getInt("local_player_strength4",4);
			local.stat_posesion_4 = sender.getExtras().getInt("local_player_posesion4",3);
			local.stat_weight_5 = sender.getExtras().getInt("local_player_weight5",4);
			local.stat_strength_5 = sender.getExtras().getInt("local_player_strength5",4);
			local.stat_posesion_5 = sender.getExtras().getInt("local_player_posesion5",3);
			
		// Derived values: radius is size times 0.66, weight is weight times 10 times strength,
		// power is weight times 10. With every extra absent, player 1 gets radius 34 * 0.66 =
		// 22.44, weight 4 * 10 * 4 = 160 and power 40.
		local.radius_1 = sender.getExtras().getInt("local_player_size1",34) * 0.66;
		local.posesion_1 = sender.getExtras().getInt("local_player_posesion1",3);
		local.weight_1 = sender.getExtras().getInt("local_player_weight1",4) * 10 * sender.getExtras().getInt("local_player_strength1",4);
		local.power_1 =  sender.getExtras().getInt("local_player_weight1",4) * 10;
		
		local.posesion_2 = sender.getExtras().getInt("local_player_posesion2",3);
		local.radius_2 = sender.getExtras().getInt("local_player_size2",30)* 0.66;
		// For players 2 to 5 the derived values fall back to weight and strength 3 and size 30,
		// giving radius 19.8, weight 90 and power 30 when nothing is passed, while their stat_
		// fields above fall back to 4.
		local.weight_2 = sender.getExtras().getInt("local_player_weight2",3) * 10 * sender.getExtras().getInt("local_player_strength2",3);
		local.power_2 =  sender.getExtras().getInt("local_player_weight2",3) * 10;
		
		local.radius_3 = sender.getExtras().getInt("local_player_size3",30)* 0.66;
		local.posesion_3 = sender.getExtras().getInt("local_player_posesion3",3);
		local.weight_3 = sender.getExtras().getInt("local_player_weight3",3) * 10 * sender.getExtras().getInt("local_player_strength3",3);
		local.power_3 =  sender.getExtras().getInt("local_player_weight3",3) * 10;
		
		local.radius_4 = sender.getExtras().getInt("local_player_size4",30)* 0.66;
		local.posesion_4 = sender.getExtras().getInt("local_player_posesion4",3);
		local.weight_4 = sender.getExtras().getInt("local_player_weight4",3) * 10 * sender.getExtras().getInt("local_player_strength4",3);
		local.power_4 =  sender.getExtras().getInt("local_player_weight4",3) * 10;
		
		local.radius_5 = sender.getExtras().getInt("local_player_size5",30)* 0.66;
		local.posesion_5 = sender.getExtras().getInt("local_player_posesion5",3);
		local.weight_5 = sender.getExtras().getInt("local_player_weight5",3) * 10 * sender.getExtras().getInt("local_player_strength5",3);
		local.power_5 =  sender.getExtras().getInt("local_player_weight5",3) * 10;
		
		
		// The visiting team repeats the same pattern with visiting_ keys and is still inside the
		// myteam branch.
		visitante.name_1 = sender.getExtras().getString("visiting_player_name1");
		visitante.name_2 = sender.getExtras().getString("visiting_player_name2");
		visitante.name_3 = sender.getExtras().getString("visiting_player_name3");
		visitante.name_4 = sender.getExtras().getString("visiting_player_name4");
		visitante.name_5 = sender.getExtras().getString("visiting_player_name5");
		
		visitante.stat_weight_1 = sender.getExtras().getInt("visiting_player_weight1",4);
		visitante.stat_strength_1 = sender.getExtras().getInt("visiting_player_strength1",4);
		visitante.stat_posesion_1 = sender.getExtras().getInt("visiting_player_posesion1",3);
		visitante.stat_weight_2 = sender.getExtras().getInt("visiting_player_weight2",4);
		visitante.stat_strength_2 = sender.getExtras().getInt("visiting_player_strength2",4);
		visitante.stat_posesion_2 = sender.getExtras().getInt("visiting_player_posesion2",3);
		visitante.stat_weight_3 = sender.getExtras().getInt("visiting_player_weight3",4);
		visitante.stat_strength_3 = sender.getExtras().getInt("visiting_player_strength3",4);
		visitante.stat_posesion_3 = sender.getExtras().getInt("visiting_player_posesion3",3);
		visitante.stat_weight_4 = sender.getExtras().getInt("visiting_player_weight4",4);
		visitante.stat_strength_4 = sender.getExtras().getInt("visiting_player_strength4",4);
		visitante.stat_posesion_4 = sender.getExtras().getInt("visiting_player_posesion4",3);
		visitante.stat_weight_5 = sender.getExtras().getInt("visiting_player_weight5",4);
		visitante.stat_strength_5 = sender.getExtras().getInt("visiting_player_strength5",4);
		visitante.stat_posesion_5 = sender.getExtras().getInt("visiting_player_posesion5",3);
		
		visitante.radius_1 = sender.getExtras().getInt("visiting_player_size1",34) * 0.66;
		visitante.posesion_1 = sender.getExtras().getInt("visiting_player_posesion1",3);
		visitante.weight_1 = sender.getExtras().getInt("visiting_player_weight1",4) * 10 * sender.getExtras().getInt("visiting_player_strength1",4);
		visitante.power_1 =  sender.getExtras().getInt("visiting_player_weight1",4) * 10;
		
		visitante.radius_2 = sender.getExtras().getInt("visiting_player_size2",30)* 0.66;
		visitante.posesion_2 = sender.getExtras().getInt("visiting_player_posesion2",3);
		visitante.weight_2 = sender.getExtras().getInt("visiting_player_weight2",3) * 10 * sender.getExtras().getInt("visiting_player_strength2",3);
		visitante.power_2 =  sender.getExtras().getInt("visiting_player_weight2",3) * 10;
		
		visitante.radius_3 = sender.getExtras().getInt("visiting_player_size3",30)* 0.66;
		visitante.posesion_3 = sender.getExtras().getInt("visiting_player_posesion3",3);
		visitante.weight_3 = sender.getExtras().getInt("visiting_player_weight3",3) * 10 * sender.getExtras().getInt("visiting_player_strength3",3);
		visitante.power_3 =  sender.getExtras().getInt("visiting_player_weight3",3) * 10;
		
		
		visitante.radius_4 = sender.getExtras().getInt("visiting_player_size4",30)* 0.66;
		visitante.posesion_4 = sender.getExtras().getInt("visiting_player_posesion4",3);
		visitante.weight_4 = sender.getExtras().getInt("visiting_player_weight4",3) * 10 * sender.getExtras().getInt("visiting_player_strength4",3);
		visitante.power_4 =  sender.getExtras().getInt("visiting_player_weight4",3) * 10;
		
		visitante.radius_5 = sender.getExtras().getInt("visiting_player_size5",30)* 0.66;
		visitante.posesion_5 = sender.getExtras().getInt("visiting_player_posesion5",3);
		visitante.weight_5 = sender.getExtras().getInt("visiting_player_weight5",3) * 10 * sender.getExtras().getInt("visiting_player_strength5",3);
		visitante.power_5 =  sender.getExtras().getInt("visiting_player_weight5",3) * 10;
		
		}

		// Online matches always use turns; faults come from an int extra, and a missing one reads
		// as 0 and turns faults off.
		if (onlineMatch){
			turns = true;
			if (sender.getExtras().getInt("faults") == 0) faults = false;
			else faults = true;
		}
		
		// MatchOptions parses match_limit with Integer.parseInt, so a non-numeric limit throws
		// there.
		MatchOptions matchOptions = new MatchOptions(turns , match_limit, faults, sounds ,
				vibration , cpu_level , field , "Traditional white");
		
		if (myteam) matchOptions.myteam = true;
		else matchOptions.myteam = false;

		if (onlineMatch){
			// Ids come from int extras; any absent id reads as 0.
			online_match_id = sender.getExtras().getInt("match_id");
			matchOptions.online = true;
			matchOptions.online_match_id = online_match_id;
			// Also kept in the inherited online_user_id because the chat listener below tags each
			// message with it.
			online_user_id = sender.getExtras().getInt("user_id");
			matchOptions.online_user_id = online_user_id;
			matchOptions.online_oponent_id = sender.getExtras().getInt("oponent_id");
			
			match_oponent_username = sender.getExtras().getString("match_oponent_username");
			match_info = sender.getExtras().getStringArrayList("match_info");
			
			// Reads tactical_1_x/y through tactical_10_x/y in order; absent keys give 0.0.
			for (int i=1;i<=10;i++){
				tactical_x.add(sender.getExtras().getDouble("tactical_"+ i +"_x"));
				tactical_y.add(sender.getExtras().getDouble("tactical_"+ i +"_y"));
			}
			
			// The device's ANDROID_ID setting.
			unique_id = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} else{	// Saving Teams data before the game
		    d.deleteTeam(local);
		    d.deleteTeam(visitante);
		    d.saveTeam(local);
		    d.saveTeam(visitante);
		}
		
	    // Root overlay that later goes into game_main: the centered game container, the banner,
	    // and for online play the chat menu.
	    RelativeLayout layout = new RelativeLayout(this);
	    
	    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	    
	    AdLayout = new RelativeLayout(this);
	    
	    // AdLayout is given full width, content height and a rule pinning it to the parent's
	    // bottom edge.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
	    RelativeLayout.LayoutParams.WRAP_CONTENT); 
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    AdLayout.setLayoutParams(params);

	    // Header Title on Top
	    banner = new ImageView(this);
	    banner.setAdjustViewBounds(true);
	    banner.setScaleType(ImageView.ScaleType.FIT_START);
	    banner.setBackgroundResource(R.drawable.banner_title_bg);
	    banner.setImageResource(R.drawable.banner_title);
	    // Tapping the banner opens ContentScreen with the page extra coming_features.
	    banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ComingFeaturesIntent = new Intent(Match.this , ContentScreen.class);
				ComingFeaturesIntent.putExtra("page", "coming_features");
				startActivity(ComingFeaturesIntent);
			}
		});
	    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.FILL_PARENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);

	    RelativeLayout gameViewContainer = new RelativeLayout(this);
	    // This same params object later sizes the field and background views too, so all three are
	    // centered at px(ccsWidth) by px(ccsHeight).
	    RelativeLayout.LayoutParams gameViewParams = new RelativeLayout.LayoutParams(
	    		px(ccsWidth) ,
	    		px(ccsHeight));
		gameViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		gameViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);


	    // The myteam flag is set on matchOptions before this call, and for online play so are the
	    // match, user and opponent ids.
	    gameView = new GameView(this,  matchOptions , local , visitante);
	    gameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

	    gameViewContainer.addView(gameView);
	    layout.addView(gameViewContainer, gameViewParams);
	    // Added after the game container, so the banner is drawn over its top.
	    layout.addView(banner, bannerParams);
	    
	    Menu = new LinearLayout(this);
		Menu.setOrientation(LinearLayout.VERTICAL);
		Menu.setBackgroundColor(0x80111111);
		// Hidden until the Menu key toggles it in onKeyDown, and it is only added to the layout
		// for online matches.
		Menu.setVisibility(View.GONE);
		// Top and bottom padding add a twelfth of ccsWidth to getSize(20); with ccsWidth 480 that
		// is 40 plus getSize(20).
		Menu.setPadding(getSize(10), (int)(ccsWidth/12.0+getSize(20)), getSize(10), (int)(ccsWidth/12.0+getSize(20)));
		
		LinearLayout.LayoutParams MenuParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		if (onlineMatch){
			TextView MenuTextChat = new TextView(this);
			MenuTextChat.setText("Chat:");
			Menu.addView(MenuTextChat);
			
			final EditText MenuEditChat = new EditText(this);
			MenuEditChat.setTextSize(getSize(9));
			MenuEditChat.setBackgroundColor(0x40FFFFFF);
			MenuEditChat.setMinWidth(px(60.0));
			MenuEditChat.setSingleLine();
			MenuEditChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        // Sends on the Enter key or the IME done action, ignoring an empty field. The
			        // text goes into both matchMessages and pendingMatchMessagesToSent before the
			        // field is cleared. Every path returns true, so the editor consumes each
			        // action.
			        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
			            if (!MenuEditChat.getText().toString().equals("")){
			            	gameView.matchMessages.add(new matchMessageData(online_match_id , online_user_id , MenuEditChat.getText().toString()));
			            	gameView.pendingMatchMessagesToSent.add(new matchMessageData(online_match_id , online_user_id , MenuEditChat.getText().toString()));
			            	MenuEditChat.setText("");
			            		return true;
			            }
			        }
			        return true;
				}
			});
			
			LinearLayout.LayoutParams MenuEditChatParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Menu.addView(MenuEditChat,MenuEditChatParams);
			
			
			ChatLayout = new LinearLayout(this);
			ChatLayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams ChatLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			// First entry of ChatLayout, a dim status line telling the player the server is being
			// reached.
			TextView ChatMessage = new TextView(this);
			ChatMessage.setPadding(0, 0, 0, 0);
			ChatMessage.setTextSize(12);
			ChatMessage.setTextColor(0x90FFFFFF);
			ChatMessage.setText(getString(R.string.connecting_to_server) + ", " + getString(R.string.please_wait_or_write) );
			ChatLayout.addView(ChatMessage,0);
			
			Menu.addView(ChatLayout, ChatLayoutParams);
			
			layout.addView(Menu, MenuParams);
		}
		

		// Ads are on when date_ads_free is 0 (also the fallback) or earlier than the current time
		// in seconds; e.g. a stored 1000 with a clock of 2000 s enables them.
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free","0"));
		if (dateAdsFree == 0 || System.currentTimeMillis()/1000 > dateAdsFree){
			AdAvailable = true;
		}
		
		// These three containers come from R.layout.game, so setContentView must run before the
		// lookups.
		RelativeLayout GameMain = (RelativeLayout) findViewById(R.id.game_main);
		GameMain.addView(layout);
		    
        RelativeLayout GameField = (RelativeLayout) findViewById(R.id.game_field);
        // Takes the background from the Field built above and the goal size from
        // matchOptions.field, which is that same object.
        gameFieldView = new GameFieldView (this,field.background, matchOptions.field.goalSize);
        GameField.addView(gameFieldView,gameViewParams);

        RelativeLayout GameBackground = (RelativeLayout) findViewById(R.id.game_background);
        gameFieldBackgroundView = new GameFieldBackgroundView(this);
        GameBackground.addView(gameFieldBackgroundView,gameViewParams);
        
	}

	@Override
    public void onResume() {
            // playMusic is cleared before super.onResume(), so any use of it during the inherited
            // resume sees false.
            playMusic = false;
            super.onResume();
    }
	
    @Override
    public void onPause() {
            super.onPause();
            // Pausing an unfinished online match stops the game threads and closes the activity;
            // offline or finished matches stay open.
            if (onlineMatch && !gameView.gameFinished){
            	gameView.finishThreads();
            	finish();
            }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Menu exists only online, which this check ensures before touching it; the key switches
    	// it between visible and gone.
    	if (onlineMatch && keyCode == KeyEvent.KEYCODE_MENU  && !gameView.gameFinished){
    		if (Menu.getVisibility() != View.VISIBLE) Menu.setVisibility(View.VISIBLE);
    		else Menu.setVisibility(View.GONE);
    	}

    	// While the game view is sending data online, Back and Home return false before gc() or
    	// the superclass runs, so the default Back handling is skipped.
    	if (onlineMatch && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && gameView.sendData) 
    		return false;

    	// Every other key goes through gc() and then the superclass handling.
    	gc();
    	return super.onKeyDown(keyCode, event);
    }

}
