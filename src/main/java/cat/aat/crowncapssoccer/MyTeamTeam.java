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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity relies on members it does not declare here, such as d, ic, online_user_id,
 * changeScreen, activityBusy, activityFree, showMessageBar, getSize and drawShirtPreview, which
 * come from CCSActivity.
 */
public class MyTeamTeam  extends CCSActivity  {
	
	/**
	 * Holds the row for the most recently bought cap; storeAddPlayer clears it and adds one row,
	 * so it shows only the latest purchase.
	 */
	private LinearLayout StoreNewCC;
	/**
	 * Store text: the store_info or store_no_money string followed by the current price, picked by
	 * comparing the "mycoins" option with price.
	 */
	private TextView StoreDesc;
	/**
	 * Shown only while the "mycoins" option is at least price; every place that changes coins or
	 * price re-checks this.
	 */
	private Button BuyPlayer;
	private TextView FieldText;
	/**
	 * Shows the coin count; it is rewritten from the "mycoins" option each time coins are added or
	 * deducted locally.
	 */
	private TextView OnlineCoins;
	/**
	 * Hidden in onCreate and made visible only when getMyTeamTeam receives an existing team, so
	 * saving cannot start before server data has been loaded.
	 */
	private Button SaveProfile;
	/**
	 * Indexes into gk, not player Ids, of the starting (gkId) and reserve (gkIdb) goalkeeper;
	 * updatePlayers resets both to 0 and then sets them by matching local_player_id1 and
	 * local_player_id1b.
	 */
	int gkId,gkIdb;
	/**
	 * Four indexes into pl each, for outfield slots 2 to 5 of the starting (playerId) and reserve
	 * (playerIdb) lineup; slot n uses element n-2.
	 */
	ArrayList<Integer> playerId,playerIdb;
	/**
	 * One reference per task type; each is replaced by a new instance before it runs, so a
	 * reference always names the most recently started task of that type.
	 */
	protected getMyTeamTeam _getMyTeamTeam;
	protected UpdateMyTeamTeam _UpdateMyTeamTeam;
	protected getNewCC _getNewCC;
    protected transferPlayer _transferPlayer;
    protected deletePlayer _deletePlayer;
	private Button TransfersButton;
	private AdView adView;
	/**
	 * Goalkeepers and outfield players of the roster; getMyTeamTeam replaces both lists on each
	 * successful load and storeAddPlayer appends a bought cap to one of them.
	 */
	private ArrayList<Player> gk;
	private ArrayList<Player> pl;
	private RelativeLayout localColor2;
	private RelativeLayout visitingColor2;
	private TextView name;
	/**
	 * Whether the reserve lineup is shown and sent to the server; recomputed from the Ids only
	 * while first_check is true, and otherwise changed only by the toggle button.
	 */
	private boolean reserve_active;
	private Spinner spinnerField;
	private Spinner spinnerLocalColor;
	private Spinner spinnerLocalColor2;
	private Spinner spinnerLocalNumber;
	private Spinner spinnerLocalStyle;
	private Spinner spinnerVisitingColor;
	private Spinner spinnerVisitingColor2;
	private Spinner spinnerVisitingNumber;
	private Spinner spinnerVisitingStyle;
	/**
	 * Not read or written anywhere in this class.
	 */
	private String statistics;
	private ScrollView sv;
	private TextView tv_local_number_1;
	private TextView tv_local_number_1b;
	private TextView tv_local_number_2;
	private TextView tv_local_number_2b;
	private TextView tv_local_number_3;
	private TextView tv_local_number_3b;
	private TextView tv_local_number_4;
	private TextView tv_local_number_4b;
	private TextView tv_local_number_5;
	private TextView tv_local_number_5b;
	/**
	 * Online user Id sent with every transfer, delete and save request; copied from online_user_id
	 * in onCreate.
	 */
	int user = 0;
	/**
	 * Home kit style and colours, held as spinner entries such as "#FFFFFF"; the server sends
	 * colours without the "#", which getMyTeamTeam adds and UpdateMyTeamTeam strips again.
	 */
	private String local_style = "Plain";
	private String local_color = "#FFFFFF";
	private String local_color2 = "#FFFFFF";
	/**
	 * Shirt numbers shown for the starting five (1 to 5) and reserve five (1b to 5b); the arrow
	 * buttons wrap them within 0 to 99, and updatePlayers overwrites them with the selected
	 * players' own numbers.
	 */
	private int local_number_1 = 1;
	private int local_number_2 = 2;
	private int local_number_3 = 3;
	private int local_number_4 = 4;
	private int local_number_5 = 5;
	private int local_number_1b = 1;
	private int local_number_2b = 2;
	private int local_number_3b = 3;
	private int local_number_4b = 4;
	private int local_number_5b = 5;
	private String visiting_style = "Plain";
	private String visiting_color = "#FFFFFF";
	private String visiting_color2 = "#000000";
	/**
	 * Number colours of the home and away kits, read from the locally stored teams and then from
	 * the server record.
	 */
	private String local_color_number = "#000000";
	private String visiting_color_number = "#FFFFFF";
	/**
	 * Name of the selected field; it is stored through d.setOption("field") on save and also sent
	 * to the server.
	 */
	private String field = "Wood";
	/**
	 * Server player Ids of the starting five (1 is the goalkeeper) and, with the b suffix, of the
	 * reserve five; 0 until a team is loaded, and these are what updatePlayers looks up in gk and
	 * pl.
	 */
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
	/**
	 * Numbers of the players currently in each lineup slot, copied from Player.Number in
	 * updatePlayers; the lineup preview drawables read these fields each time they draw, so they
	 * follow later changes.
	 */
	int plnumber1 = 1;
	int plnumber2 = 2;
	int plnumber3 = 3;
	int plnumber4 = 4;
	int plnumber5 = 5;
	int plnumber1b = 1;
	int plnumber2b = 2;
	int plnumber3b = 3;
	int plnumber4b = 4;
	int plnumber5b = 5;
	/**
	 * Price of a new cap; 5000 until the server team record supplies its own value at index 15.
	 */
	int price = 5000;
	/**
	 * Coin count cached in onCreate and onResume; updateAllPlayers reads it to decide whether
	 * transfer icons appear, and local deductions do not change it.
	 */
	private int int_mycoins = 0;
	/**
	 * Transfer price chosen in the open transfer dialog, kept as a string; reset to "100" each
	 * time a dialog opens and read by its confirm button.
	 */
	private String match_coins = "100";
	/**
	 * True after creation and after each onResume, so the next updatePlayers derives
	 * reserve_active from the loaded Ids; updatePlayers clears it so later rebuilds keep the
	 * user's toggle.
	 */
	private boolean first_check = true;

    /**
     * Short names for the layout constants used by updateAllPlayers.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteam_team);
		
		// user is copied from online_user_id only after validateOnlineUser has been called.
		validateOnlineUser();
		user=online_user_id;

		// The server fetch starts only when isAvailable() is true; otherwise gk and pl stay null
		// and the lineup and roster sections are not built.
		if (isAvailable()) {
			_getMyTeamTeam=new getMyTeamTeam();
			_getMyTeamTeam.execute(new Context[]{this});
		}

		TextView OnlineUsername=(TextView) findViewById(R.id.online_username);
		OnlineCoins=(TextView) findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername","-"));
		// Integer.parseInt throws NumberFormatException if the stored "mycoins" option is not a
		// whole number.
		int_mycoins=Integer.parseInt(d.getOption("mycoins","0"));
		OnlineCoins.setText(Integer.toString(int_mycoins));
		StoreNewCC=(LinearLayout) findViewById(R.id.store_new_player);
		
		name=(TextView) findViewById(R.id.edit_local);
		// The locally stored teams returned for 1 and 2 provide home and away kit defaults until
		// the server record arrives.
		Team local=d.getTeamByOrder(1);
		Team visitante=d.getTeamByOrder(2);
		name.setText(local.name);
		local_style=local.shirtStyle;
		local_color=local.shirtColor;
		// A missing second colour keeps the field default, "#FFFFFF" for home and "#000000" for
		// away.
		if (local.shirtColor2!=null)
		local_color2=local.shirtColor2;
		local_color_number=local.numberColor;
		visiting_style=visitante.shirtStyle;
		visiting_color=visitante.shirtColor;
		if (visitante.shirtColor2!=null)
		visiting_color2=visitante.shirtColor2;
		visiting_color_number=visitante.numberColor;
		
		// Reserve numbers are not read from the local team and keep their defaults 1 to 5.
		local_number_1=local.number_1;
		local_number_2=local.number_2;
		local_number_3=local.number_3;
		local_number_4=local.number_4;
		local_number_5=local.number_5;
		
		field=d.getOption("field","Wood");
		
		/*
		 * Seccions
		 */
			final LinearLayout MyteamTeamView=(LinearLayout) findViewById(R.id.myteam_team_team_view);
			final LinearLayout MyteamLineupView=(LinearLayout) findViewById(R.id.myteam_team_lineup_view);
			final LinearLayout MyteamRosterView=(LinearLayout) findViewById(R.id.myteam_team_roster_view);

			// The three sections share one screen: the Team section starts visible and each
			// section button shows exactly one of them.
			MyteamTeamView.setVisibility(View.VISIBLE);
			MyteamLineupView.setVisibility(View.GONE);
			MyteamRosterView.setVisibility(View.GONE);

			Button MyteamTeamButton = (Button)findViewById(R.id.button_myteam_team_team);
			MyteamTeamButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyteamTeamView.setVisibility(View.VISIBLE);
					MyteamLineupView.setVisibility(View.GONE);
					MyteamRosterView.setVisibility(View.GONE);
					// sv is assigned further down in onCreate, which has finished before any click
					// can arrive; the scroll returns the newly shown section to its top.
					sv.fullScroll(sv.FOCUS_UP);
				}
			});

			Button MyteamLineupButton = (Button)findViewById(R.id.button_myteam_team_lineup);
			MyteamLineupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyteamTeamView.setVisibility(View.GONE);
					MyteamLineupView.setVisibility(View.VISIBLE);
					MyteamRosterView.setVisibility(View.GONE);
					sv.fullScroll(sv.FOCUS_UP);
				}
			});
			
			Button MyteamRosterButton = (Button)findViewById(R.id.button_myteam_team_roster);
			MyteamRosterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyteamTeamView.setVisibility(View.GONE);
					MyteamLineupView.setVisibility(View.GONE);
					MyteamRosterView.setVisibility(View.VISIBLE);
					sv.fullScroll(sv.FOCUS_UP);
				}
			});
			
			Button TransfersHistoric = (Button)findViewById(R.id.button_transfers_historic);
			TransfersHistoric.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent MyTeamTransfersHistoryIntent = new Intent(MyTeamTeam.this, MyTeamTransfersHistory.class);
					// changeScreen is set to true before each startActivity and before finish in
					// this class.
					changeScreen=true;
					startActivity(MyTeamTransfersHistoryIntent);
				}
			});
			
			Button OnlineCoinsAdd = (Button)findViewById(R.id.online_coins_add);
			OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The purchase screen opens only when isAvailable() is true; otherwise the
					// click does nothing.
					if (isAvailable()) {
					Intent InAppPurchaseIntent = new Intent(MyTeamTeam.this, InAppPurchase.class);
					changeScreen=true;
					startActivity(InAppPurchaseIntent);
					}
				}
			});
		
		sv=(ScrollView) findViewById(R.id.ScrollView01);
		StoreDesc=(TextView) findViewById(R.id.store_info_text);
		StoreDesc.setText(getString(R.string.store_info)+" "+Integer.toString(price));
		BuyPlayer = (Button)findViewById(R.id.button_buy_player);
		TransfersButton = (Button)findViewById(R.id.button_myteam_transfers);
		
		// Example: with 6200 coins and price 5000 the buy button shows; with 4999 it hides and the
		// store_no_money text is shown instead.
		if (Integer.parseInt(d.getOption("mycoins","0"))>=price) {
			BuyPlayer.setVisibility(View.VISIBLE);
			StoreDesc.setText(getString(R.string.store_info)+" "+Integer.toString(price));
		}
		else {
			BuyPlayer.setVisibility(View.GONE);
			StoreDesc.setText(getString(R.string.store_no_money)+" "+Integer.toString(price));
		}

		BuyPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The price is deducted from the "mycoins" option as soon as the request starts,
				// before its result is known; the bought cap appears later through storeAddPlayer
				// when getNewCC succeeds.
				if (Integer.parseInt(d.getOption("mycoins","0"))>=price) {
					_getNewCC=new getNewCC();
					_getNewCC.execute(new Context[]{MyTeamTeam.this});
					// Example: 6200 coins minus 5000 leaves 1200, which the check below finds too
					// low, so the button hides.
					d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins","0"))-price));
					OnlineCoins.setText(d.getOption("mycoins","0"));
				}
				
				// Re-checks the balance after the deduction so the button hides once another
				// purchase is no longer affordable.
				if (Integer.parseInt(d.getOption("mycoins","0"))>=price) {
					BuyPlayer.setVisibility(View.VISIBLE);
					StoreDesc.setText(getString(R.string.store_info)+" "+Integer.toString(price));
				}
				else {
					BuyPlayer.setVisibility(View.GONE);
					StoreDesc.setText(getString(R.string.store_no_money)+" "+Integer.toString(price));
				}
			}
		});
		
		TransfersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent MyTeamTransfersIntent = new Intent(MyTeamTeam.this, MyTeamTransfers.class);
				changeScreen=true;
				startActivity(MyTeamTransfersIntent);
			}
		});
		
		SaveProfile = (Button)findViewById(R.id.button_save_profile);
		SaveProfile.setVisibility(View.GONE);
		SaveProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The object named local is built with 2 and the away kit fields, and the one
				// named visitante with 1 and the home kit fields, so the team read with
				// getTeamByOrder(1) in onCreate carries the home kit; both get the same five
				// starting numbers.
				Team local=new Team(2,name.getText().toString(),false,false);
				Team visitante=new Team(1,name.getText().toString(),false,false);				
				visitante.shirtStyle=local_style;
				visitante.shirtColor=local_color;
				visitante.shirtColor2=local_color2;
				visitante.numberColor=local_color_number;
				local.shirtStyle=visiting_style;
				local.shirtColor=visiting_color;
				local.shirtColor2=visiting_color2;
				local.numberColor=visiting_color_number;
				visitante.number_1=local_number_1;
				visitante.number_2=local_number_2;
				visitante.number_3=local_number_3;
				visitante.number_4=local_number_4;
				visitante.number_5=local_number_5;
				local.number_1=local_number_1;
				local.number_2=local_number_2;
				local.number_3=local_number_3;
				local.number_4=local_number_4;
				local.number_5=local_number_5;
				// Each team is deleted and then saved again, and only after that does the server
				// save start; UpdateMyTeamTeam(true) finishes the activity if the server accepts
				// it.
				d.setOption("field",field);
				d.deleteTeam(local);
				d.deleteTeam(visitante);
				d.saveTeam(local);
				d.saveTeam(visitante);
				_UpdateMyTeamTeam=new UpdateMyTeamTeam(true);
				_UpdateMyTeamTeam.execute(new Context[]{MyTeamTeam.this});
			}
		});
		
		// Row holding the second home colour; it is hidden when the style is at position 0 or
		// equals "Plain".
		localColor2=(RelativeLayout) findViewById(R.id.local_color2_layout);
		spinnerLocalStyle =(Spinner) findViewById(R.id.local_style_spinner);
		ArrayAdapter<CharSequence> adapterLocalStyle = ArrayAdapter.createFromResource(this,R.array.style_array, android.R.layout.simple_spinner_item);
		adapterLocalStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalStyle.setAdapter(adapterLocalStyle);

		Button LocalStyleLeft = (Button)findViewById(R.id.local_style_left);
		LocalStyleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Left arrow steps back one entry and wraps: with 4 styles, position 0 goes to 3.
				int pos=spinnerLocalStyle.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerLocalStyle.getCount()-1;
				spinnerLocalStyle.setSelection(pos);
				// Position 0 of the style list hides the second-colour row, the same row the
				// "Plain" checks below hide.
				if (pos==0) localColor2.setVisibility(View.INVISIBLE);
				else localColor2.setVisibility(View.VISIBLE);
			}
		});

		Button LocalStyleRight = (Button)findViewById(R.id.local_style_right);
		LocalStyleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Right arrow steps forward and wraps: with 4 styles, position 3 goes to 0.
				int pos=spinnerLocalStyle.getSelectedItemPosition()+1;
				if (pos>=spinnerLocalStyle.getCount()) pos=0;
				spinnerLocalStyle.setSelection(pos);
				if (pos==0) localColor2.setVisibility(View.INVISIBLE);
				else localColor2.setVisibility(View.VISIBLE);
			}
		});
		
		// Selecting a style, by arrow or dropdown, stores it in local_style and repaints both kit
		// previews.
		spinnerLocalStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalStyle());

		spinnerLocalColor =(Spinner) findViewById(R.id.local_color_spinner);
		// Colour entries are compared as strings with the stored colour values, so they must be
		// written in the same "#RRGGBB" form the fields hold.
		ArrayAdapter<CharSequence> adapterLocalColor = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor.setAdapter(adapterLocalColor);

		Button LocalColorLeft = (Button)findViewById(R.id.local_color_left);
		LocalColorLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same wrapping step as the style arrows, without any row to hide.
				int pos=spinnerLocalColor.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerLocalColor.getCount()-1;
				spinnerLocalColor.setSelection(pos);
			}
		});

		Button LocalColorRight = (Button)findViewById(R.id.local_color_right);
		LocalColorRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalColor.getSelectedItemPosition()+1;
				if (pos>=spinnerLocalColor.getCount()) pos=0;
				spinnerLocalColor.setSelection(pos);
			}
		});

		// The listener writes the selected entry to local_color and repaints the previews.
		spinnerLocalColor.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor());

		spinnerLocalColor2 =(Spinner) findViewById(R.id.local_color2_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor2 = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor2.setAdapter(adapterLocalColor2);

		Button LocalColor2Left = (Button)findViewById(R.id.local_color2_left);
		LocalColor2Left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalColor2.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerLocalColor2.getCount()-1;
				spinnerLocalColor2.setSelection(pos);
			}
		});
		
		Button LocalColor2Right = (Button)findViewById(R.id.local_color2_right);
		LocalColor2Right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalColor2.getSelectedItemPosition()+1;
				if (pos>=spinnerLocalColor2.getCount()) pos=0;
				spinnerLocalColor2.setSelection(pos);
			}
		});
		
		// The listener writes the selected entry to local_color2 and repaints the previews.
		spinnerLocalColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor2());
		
		spinnerLocalNumber =(Spinner) findViewById(R.id.local_number_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalNumber = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalNumber.setAdapter(adapterLocalNumber);

		Button LocalColorNumberLeft = (Button)findViewById(R.id.local_number_color_left);
		LocalColorNumberLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalNumber.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerLocalNumber.getCount()-1;
				spinnerLocalNumber.setSelection(pos);
			}
		});

		Button LocalColorNumberRight = (Button)findViewById(R.id.local_number_color_right);
		LocalColorNumberRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalNumber.getSelectedItemPosition()+1;
				if (pos>=spinnerLocalNumber.getCount()) pos=0;
				spinnerLocalNumber.setSelection(pos);
			}
		});

		// The listener writes the selected entry to local_color_number and repaints the previews.
		spinnerLocalNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalNumber());

		// Focus target for the number buttons; each one moves focus to this icon after changing
		// its number.
		final ImageView banner=(ImageView) findViewById(R.id.online_username_icon);

		tv_local_number_1=(TextView) findViewById(R.id.local_number_1);
		Button ln1l=(Button) findViewById(R.id.local_number_1_left);
		ln1l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Numbers wrap within 0 to 99: left from 0 gives 99, otherwise it subtracts one.
				if( local_number_1>0 ) local_number_1=local_number_1-1;else local_number_1=99;
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus();
			}
		});
		Button ln1r=(Button) findViewById(R.id.local_number_1_right);
		ln1r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Right from 99 gives 0, otherwise it adds one.
				if( local_number_1<99 ) local_number_1=local_number_1+1;else local_number_1=0;
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus();
			}
		});
		tv_local_number_2=(TextView) findViewById(R.id.local_number_2);
		Button ln2l=(Button) findViewById(R.id.local_number_2_left);
		ln2l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_2>0 ) local_number_2=local_number_2-1;else local_number_2=99;
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus();
			}
		});
		Button ln2r=(Button) findViewById(R.id.local_number_2_right);
		ln2r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_2<99 ) local_number_2=local_number_2+1;else local_number_2=0;
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus();
			}
		});
		tv_local_number_3=(TextView) findViewById(R.id.local_number_3);
		Button ln3l=(Button) findViewById(R.id.local_number_3_left);
		ln3l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_3>0 ) local_number_3=local_number_3-1;else local_number_3=99;
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus();
			}
		});
		Button ln3r=(Button) findViewById(R.id.local_number_3_right);
		ln3r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_3<99 ) local_number_3=local_number_3+1;else local_number_3=0;
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus();
			}
		});
		tv_local_number_4=(TextView) findViewById(R.id.local_number_4);
		Button ln4l=(Button) findViewById(R.id.local_number_4_left);
		ln4l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_4>0 ) local_number_4=local_number_4-1;else local_number_4=99;
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus();
			}
		});
		Button ln4r=(Button) findViewById(R.id.local_number_4_right);
		ln4r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_4<99 ) local_number_4=local_number_4+1;else local_number_4=0;
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus();
			}
		});
		tv_local_number_5=(TextView) findViewById(R.id.local_number_5);
		Button ln5l=(Button) findViewById(R.id.local_number_5_left);
		ln5l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_5>0 ) local_number_5=local_number_5-1;else local_number_5=99;
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus();
			}
		});
		Button ln5r=(Button) findViewById(R.id.local_number_5_right);
		ln5r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_5<99 ) local_number_5=local_number_5+1;else local_number_5=0;
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus();
			}
		});
		// Reserve numbers use the same 0 to 99 wrapping; like the starting ones they are replaced
		// by the players' numbers whenever updatePlayers runs.
		tv_local_number_1b=(TextView) findViewById(R.id.local_number_1b);
		Button ln1lb=(Button) findViewById(R.id.local_number_1b_left);
		ln1lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_1b>0 ) local_number_1b=local_number_1b-1;else local_number_1b=99;
				tv_local_number_1b.setText(Integer.toString(local_number_1b));
				banner.requestFocus();
			}
		});
		Button ln1rb=(Button) findViewById(R.id.local_number_1b_right);
		ln1rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_1b<99 ) local_number_1b=local_number_1b+1;else local_number_1b=0;
				tv_local_number_1b.setText(Integer.toString(local_number_1b));
				banner.requestFocus();
			}
		});
		tv_local_number_2b=(TextView) findViewById(R.id.local_number_2b);
		Button ln2lb=(Button) findViewById(R.id.local_number_2b_left);
		ln2lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_2b>0 ) local_number_2b=local_number_2b-1;else local_number_2b=99;
				tv_local_number_2b.setText(Integer.toString(local_number_2b));
				banner.requestFocus();
			}
		});
		Button ln2rb=(Button) findViewById(R.id.local_number_2b_right);
		ln2rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_2b<99 ) local_number_2b=local_number_2b+1;else local_number_2b=0;
				tv_local_number_2b.setText(Integer.toString(local_number_2b));
				banner.requestFocus();
			}
		});
		tv_local_number_3b=(TextView) findViewById(R.id.local_number_3b);
		Button ln3lb=(Button) findViewById(R.id.local_number_3b_left);
		ln3lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_3b>0 ) local_number_3b=local_number_3b-1;else local_number_3b=99;
				tv_local_number_3b.setText(Integer.toString(local_number_3b));
				banner.requestFocus();
			}
		});
		Button ln3rb=(Button) findViewById(R.id.local_number_3b_right);
		ln3rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_3b<99 ) local_number_3b=local_number_3b+1;else local_number_3b=0;
				tv_local_number_3b.setText(Integer.toString(local_number_3b));
				banner.requestFocus();
			}
		});
		tv_local_number_4b=(TextView) findViewById(R.id.local_number_4b);
		Button ln4lb=(Button) findViewById(R.id.local_number_4b_left);
		ln4lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_4b>0 ) local_number_4b=local_number_4b-1;else local_number_4b=99;
				tv_local_number_4b.setText(Integer.toString(local_number_4b));
				banner.requestFocus();
			}
		});
		Button ln4rb=(Button) findViewById(R.id.local_number_4b_right);
		ln4rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_4b<99 ) local_number_4b=local_number_4b+1;else local_number_4b=0;
				tv_local_number_4b.setText(Integer.toString(local_number_4b));
				banner.requestFocus();
			}
		});
		tv_local_number_5b=(TextView) findViewById(R.id.local_number_5b);
		Button ln5lb=(Button) findViewById(R.id.local_number_5b_left);
		ln5lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_5b>0 ) local_number_5b=local_number_5b-1;else local_number_5b=99;
				tv_local_number_5b.setText(Integer.toString(local_number_5b));
				banner.requestFocus();
			}
		});
		Button ln5rb=(Button) findViewById(R.id.local_number_5b_right);
		ln5rb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( local_number_5b<99 ) local_number_5b=local_number_5b+1;else local_number_5b=0;
				tv_local_number_5b.setText(Integer.toString(local_number_5b));
				banner.requestFocus();
			}
		});

		// The away kit controls below repeat the home kit pattern against the visiting_* fields.
		visitingColor2=(RelativeLayout) findViewById(R.id.visiting_color2_layout);
		spinnerVisitingStyle =(Spinner) findViewById(R.id.visiting_style_spinner);
		ArrayAdapter<CharSequence> adapterVisitingStyle = ArrayAdapter.createFromResource(this,R.array.style_array, android.R.layout.simple_spinner_item);
		adapterVisitingStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingStyle.setAdapter(adapterVisitingStyle);

		Button VisitingStyleLeft = (Button)findViewById(R.id.visiting_style_left);
		VisitingStyleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingStyle.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerVisitingStyle.getCount()-1;
				spinnerVisitingStyle.setSelection(pos);
				// Position 0 hides the second away colour row.
				if (pos==0) visitingColor2.setVisibility(View.INVISIBLE);
				else visitingColor2.setVisibility(View.VISIBLE);
			}
		});

		Button VisitingStyleRight = (Button)findViewById(R.id.visiting_style_right);
		VisitingStyleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingStyle.getSelectedItemPosition()+1;
				if (pos>=spinnerVisitingStyle.getCount()) pos=0;
				spinnerVisitingStyle.setSelection(pos);
				if (pos==0) visitingColor2.setVisibility(View.INVISIBLE);
				else visitingColor2.setVisibility(View.VISIBLE);
			}
		});

		// The listener writes the selected entry to visiting_style and repaints the previews.
		spinnerVisitingStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingStyle());
		spinnerVisitingColor =(Spinner) findViewById(R.id.visiting_color_spinner);
		ArrayAdapter<CharSequence> adapterVisitingColor = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingColor.setAdapter(adapterVisitingColor);

		Button VisitingColorLeft = (Button)findViewById(R.id.visiting_color_left);
		VisitingColorLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingColor.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerVisitingColor.getCount()-1;
				spinnerVisitingColor.setSelection(pos);
			}
		});

		Button VisitingColorRight = (Button)findViewById(R.id.visiting_color_right);
		VisitingColorRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingColor.getSelectedItemPosition()+1;
				if (pos>=spinnerVisitingColor.getCount()) pos=0;
				spinnerVisitingColor.setSelection(pos);
			}
		});

		// The listener writes the selected entry to visiting_color and repaints the previews.
		spinnerVisitingColor.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor());

		spinnerVisitingColor2 =(Spinner) findViewById(R.id.visiting_color2_spinner);
		ArrayAdapter<CharSequence> adapterVisitingColor2 = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingColor2.setAdapter(adapterVisitingColor2);

		Button VisitingColor2Left = (Button)findViewById(R.id.visiting_color2_left);
		VisitingColor2Left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingColor2.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerVisitingColor2.getCount()-1;
				spinnerVisitingColor2.setSelection(pos);
			}
		});
		
		Button VisitingColor2Right = (Button)findViewById(R.id.visiting_color2_right);
		VisitingColor2Right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingColor2.getSelectedItemPosition()+1;
				if (pos>=spinnerVisitingColor2.getCount()) pos=0;
				spinnerVisitingColor2.setSelection(pos);
			}
		});
		
		// The listener writes the selected entry to visiting_color2 and repaints the previews.
		spinnerVisitingColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor2());
		
		spinnerVisitingNumber =(Spinner) findViewById(R.id.visiting_number_color_spinner);
		ArrayAdapter<CharSequence> adapterVisitingNumber = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingNumber.setAdapter(adapterVisitingNumber);

		Button VisitingColorNumberLeft = (Button)findViewById(R.id.visiting_number_color_left);
		VisitingColorNumberLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingNumber.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerVisitingNumber.getCount()-1;
				spinnerVisitingNumber.setSelection(pos);
			}
		});

		Button VisitingColorNumberRight = (Button)findViewById(R.id.visiting_number_color_right);
		VisitingColorNumberRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerVisitingNumber.getSelectedItemPosition()+1;
				if (pos>=spinnerVisitingNumber.getCount()) pos=0;
				spinnerVisitingNumber.setSelection(pos);
			}
		});

		// The listener writes the selected entry to visiting_color_number and repaints the
		// previews.
		spinnerVisitingNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingNumber());

		spinnerField =(Spinner) findViewById(R.id.field_spinner);
		ArrayAdapter<CharSequence> adapterField = ArrayAdapter.createFromResource(this,R.array.field_array, android.R.layout.simple_spinner_item);
		adapterField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerField.setAdapter(adapterField);
		// The field listener stores the selection in field but draws nothing, so the arrow buttons
		// update FieldText themselves.
		spinnerField.setOnItemSelectedListener(new MyOnItemSelectedListenerField());
		FieldText=(TextView) findViewById(R.id.field_text);
		
		Button FieldLeft = (Button)findViewById(R.id.field_left);
		FieldLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerField.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerField.getCount()-1;
				spinnerField.setSelection(pos);
				// field and its label are read back from the spinner right after the step, so the
				// label follows the arrow at once.
				field=spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
			}
		});

		Button FieldRight = (Button)findViewById(R.id.field_right);
		FieldRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerField.getSelectedItemPosition()+1;
				if (pos>=spinnerField.getCount()) pos=0;
				spinnerField.setSelection(pos);
				field=spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
			}
		});
		
		// Restores a saved value by string match: every matching position is selected in turn, so
		// the last match wins, and with no match the spinner keeps its first entry.
		for( int i = 0; i < spinnerField.getCount(); i++ ) {
			String temp = (String) spinnerField.getItemAtPosition( i );
			if( temp.equals( field ))  spinnerField.setSelection( i );
		}
		FieldText.setText(field);

		for( int i = 0; i < spinnerLocalStyle.getCount(); i++ ) {
			String temp = (String) spinnerLocalStyle.getItemAtPosition( i );
			if( temp.equals( local_style ))  spinnerLocalStyle.setSelection( i );
		}
		for( int i = 0; i < spinnerLocalColor.getCount(); i++ ) {
			String temp = (String) spinnerLocalColor.getItemAtPosition( i );
			if( temp.equals( local_color ))  spinnerLocalColor.setSelection( i );
		}
		// The second-colour row is shown and restored only when the style is not "Plain".
		if( local_style.equals( "Plain" ))
		localColor2.setVisibility(View.INVISIBLE);
		else {
			localColor2.setVisibility(View.VISIBLE);
			for( int i = 0; i < spinnerLocalColor2.getCount(); i++ ) {
				String temp = (String) spinnerLocalColor2.getItemAtPosition( i );
				if( temp.equals( local_color2 ))  spinnerLocalColor2.setSelection( i );
			}
		}
		for( int i = 0; i < spinnerLocalNumber.getCount(); i++ ) {
			String temp = (String) spinnerLocalNumber.getItemAtPosition( i );
			if( temp.equals( local_color_number ))  spinnerLocalNumber.setSelection( i );
		}
		// The away selections match against the fields of visitante, which hold the same strings
		// as the visiting_* fields except that a null second colour matches no entry.
		for( int i = 0; i < spinnerVisitingStyle.getCount(); i++ ) {
			String temp = (String) spinnerVisitingStyle.getItemAtPosition( i );
			if( temp.equals( visitante.shirtStyle ))  spinnerVisitingStyle.setSelection( i );
		}
		for( int i = 0; i < spinnerVisitingColor.getCount(); i++ ) {
			String temp = (String) spinnerVisitingColor.getItemAtPosition( i );
			if( temp.equals( visitante.shirtColor ))  spinnerVisitingColor.setSelection( i );
		}
		if( visiting_style.equals( "Plain" ))
		visitingColor2.setVisibility(View.INVISIBLE);
		else {
			visitingColor2.setVisibility(View.VISIBLE);
			for( int i = 0; i < spinnerVisitingColor2.getCount(); i++ ) {
				String temp = (String) spinnerVisitingColor2.getItemAtPosition( i );
				if( temp.equals( visitante.shirtColor2 ))  spinnerVisitingColor2.setSelection( i );
			}
		}
		for( int i = 0; i < spinnerVisitingNumber.getCount(); i++ ) {
			String temp = (String) spinnerVisitingNumber.getItemAtPosition( i );
			if( temp.equals( visitante.numberColor ))  spinnerVisitingNumber.setSelection( i );
		}

		// Writes the number fields into their labels, since the arrow listeners only update a
		// label when clicked.
		tv_local_number_1.setText(Integer.toString(local_number_1));
		tv_local_number_2.setText(Integer.toString(local_number_2));
		tv_local_number_3.setText(Integer.toString(local_number_3));
		tv_local_number_4.setText(Integer.toString(local_number_4));
		tv_local_number_5.setText(Integer.toString(local_number_5));
		tv_local_number_1b.setText(Integer.toString(local_number_1b));
		tv_local_number_2b.setText(Integer.toString(local_number_2b));
		tv_local_number_3b.setText(Integer.toString(local_number_3b));
		tv_local_number_4b.setText(Integer.toString(local_number_4b));
		tv_local_number_5b.setText(Integer.toString(local_number_5b));
		
		/* ads: shown unless the ads-free period is still running */
		Long dateAdsFree=Long.parseLong(d.getOption("date_ads_free","0"));
		// date_ads_free is compared in seconds: ads load when it is 0 or when the current Unix
		// time in seconds is past it.
		if (dateAdsFree==0 || (System.currentTimeMillis() / 1000L) > dateAdsFree) {
		adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		}
	}

    @Override
    public void onResume() {
       // onResume also runs right after onCreate, so on a fresh start two fetches are started and
       // _getMyTeamTeam refers to the second.
       super.onResume();  
  	
	      // Lets the next updatePlayers recompute reserve_active from the loaded Ids, since a
	      // returning screen may bring a changed team.
	      first_check=true;
	      
	      if(isAvailable()){
	    	  _getMyTeamTeam = new getMyTeamTeam();
	          _getMyTeamTeam.execute(new Context[]{this});
	      }
	      // Refreshes the cached coins, which other screens such as the purchase screen may have
	      // changed.
	      int_mycoins = Integer.parseInt(d.getOption("mycoins", "0"));
	      OnlineCoins.setText(Integer.toString(int_mycoins));
		  
    }
	

	/**
	 * Rebuilds both lineup lists from local_player_id* and the gk and pl lists, then the roster;
	 * every arrow and the reserve toggle call it again after changing a selection, so each call
	 * recreates all rows and listeners.
	 */
	public void updatePlayers() {

		// Both index lists restart at four zeros and both goalkeeper indexes at 0, so a slot whose
		// Id is not found in its list shows the first player of that list.
		playerId = new ArrayList<Integer>();
		playerIdb = new ArrayList<Integer>();
		playerId.add(0);
		playerId.add(0);
		playerId.add(0);
		playerId.add(0);
		playerIdb.add(0);
		playerIdb.add(0);
		playerIdb.add(0);
		playerIdb.add(0);
		gkId = 0;
		gkIdb = 0;
		// Example: starting Ids 11,12,13,14,15 and reserve Ids 11,12,13,14,20 differ in the last
		// slot, so reserve_active becomes true; identical lists leave it false.
		if (first_check == true){
			
			first_check = false;
			reserve_active = false;
			if (this.local_player_id1 != this.local_player_id1b)
				reserve_active = true;
			if (this.local_player_id2 != this.local_player_id2b)
				reserve_active = true;
			if (this.local_player_id3 != this.local_player_id3b)
				reserve_active = true;
			if (this.local_player_id4 != this.local_player_id4b)
				reserve_active = true;
			if (this.local_player_id5 != this.local_player_id5b)
				reserve_active = true;
		}
		LinearLayout myteam_reserve = (LinearLayout) findViewById(R.id.myteam_reserve);
		Button activate_reserve = (Button) findViewById(R.id.myteam_button_reserve);

		TextView players_label = (TextView) findViewById(R.id.players_label);
		
		// With the reserve off its block is hidden and the label and toggle text say so; with it
		// on, the block shows and the labels switch.
		if (reserve_active == false) {
			myteam_reserve.setVisibility(View.GONE);					
			players_label.setText(getString(R.string.starting_players));		
			activate_reserve.setText(getString(R.string.myteam_reserve_activate));				
		} else {
			myteam_reserve.setVisibility(View.VISIBLE);	
			players_label.setText(getString(R.string.starting_players_league_info));				
			activate_reserve.setText(getString(R.string.myteam_reserve_deactivate));						
		}
		TextView players_labelb = (TextView) findViewById(R.id.players_labelb);		
		players_labelb.setText(getString(R.string.reserve_players));		

		// The listener is replaced on every rebuild; flipping reserve_active and rebuilding is all
		// it does, and the new value is sent with the next transfer or save.
		activate_reserve.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								reserve_active = !reserve_active;
								updatePlayers();
							}
			
		});
		
		// One pass over pl maps each outfield Id to its index and copies that player's number.
		// Example: local_player_id3 = 42 and pl holds Id 42 at index 5, so playerId[1] = 5 and
		// plnumber3 takes that player's Number; an Id not found leaves plnumber unchanged.
		int index=0;
		for(Player temp_player : pl) {
			if (temp_player.Id==this.local_player_id2) {
				playerId.set(0, index);
				plnumber2 = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id3){
				playerId.set(1, index);
				plnumber3 = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id4){
				playerId.set(2, index);
				plnumber4 = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id5){
				playerId.set(3, index);
				plnumber5 = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id2b) {
				playerIdb.set(0, index);
				plnumber2b = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id3b){
				playerIdb.set(1, index);
				plnumber3b = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id4b){
				playerIdb.set(2, index);
				plnumber4b = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id5b){
				playerIdb.set(3, index);
				plnumber5b = temp_player.Number;
			}
			index=index+1;
			
		}
		// The same lookup over gk for the starting and reserve goalkeepers.
		index=0;
		for(Player temp_player : gk) {
			if (temp_player.Id==this.local_player_id1) {
				gkId = index;
				plnumber1 = temp_player.Number;
			}
			if (temp_player.Id==this.local_player_id1b) {
				gkIdb = index;
				plnumber1b = temp_player.Number;
			}
			index=index+1;
		}
		// The selected players' numbers replace the counters, so numbers set with the arrows are
		// overwritten on every rebuild.
		local_number_1 = plnumber1;		
		local_number_2 = plnumber2;		
		local_number_3 = plnumber3;		
		local_number_4 = plnumber4;		
		local_number_5 = plnumber5;		
		local_number_1b = plnumber1b;		
		local_number_2b = plnumber2b;		 		
		local_number_3b = plnumber3b;		 		
		local_number_4b = plnumber4b;		 		
		local_number_5b = plnumber5b;		 		
		tv_local_number_1.setText(Integer.toString(local_number_1));
        tv_local_number_2.setText(Integer.toString(local_number_2));	
        tv_local_number_3.setText(Integer.toString(local_number_3));	
        tv_local_number_4.setText(Integer.toString(local_number_4));	
        tv_local_number_5.setText(Integer.toString(local_number_5));	
		tv_local_number_1b.setText(Integer.toString(local_number_1b));
        tv_local_number_2b.setText(Integer.toString(local_number_2b));	
        tv_local_number_3b.setText(Integer.toString(local_number_3b));	
        tv_local_number_4b.setText(Integer.toString(local_number_4b));	
        tv_local_number_5b.setText(Integer.toString(local_number_5b));			        
        
		// Both lineup containers are emptied first, otherwise each rebuild would append a second
		// set of rows.
		LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_players);
		myteam_players.removeAllViews();		
		LinearLayout myteam_playersb = (LinearLayout) findViewById(R.id.myteam_playersb);
		myteam_playersb.removeAllViews();
        // preview_size is (int)(35 × 1.3) = 45, the box into which each cap preview is centred.
        double preview_ratio = 1.3;
		int preview_size = (int) (35 * preview_ratio);
		
		LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sizes below pass through getSize before use as layout values.
		playerParams.setMargins(0, this.getSize(5), 0, 0);
		RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		// Info column starts after the 30 reserved for the left arrow, the 45 preview and a gap of
		// 10.
		playerInfoParams.setMargins(this.getSize(30) + this.getSize(preview_size) + this.getSize(10), 0, 0, 0);        
		
		LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(this.getSize(16),this.getSize(16));
		player_iconParams.setMargins(0, this.getSize(2), this.getSize(10), 0);
		LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(this.getSize(16),this.getSize(11));
		player_flagParams.setMargins(0, this.getSize(6), this.getSize(10), 0);
		LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		player_statParams.setMargins(0, 0, this.getSize(10), 0);
		
		// Five rows: row 0 is the goalkeeper gk[gkId], rows 1 to 4 are pl[playerId[row-1]]; gk and
		// pl each need at least one entry, since unmatched slots read index 0.
		for (int currentId = 0; currentId < 5; currentId++) {

			RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_element));			
			player1.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));				
	        player1.setPadding(this.getSize(5), this.getSize(5), this.getSize(5), this.getSize(5));
	        
	        LinearLayout player1Preview = new LinearLayout(this);	        
			ImageView player1Mask = new ImageView(this);
			final int int_local_player_size1;
			if (currentId==0) {
				player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
				// The mask side is stat_size × 1.3 truncated; example: stat_size 30 gives 39.
				int_local_player_size1 = (int) (gk.get(gkId).stat_size * preview_ratio);						
			} else {
				player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				int_local_player_size1 = (int) (pl.get(playerId.get(currentId-1)).stat_size * preview_ratio);						
			}
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(this.getSize(int_local_player_size1),this.getSize(int_local_player_size1));	
	        RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);			
	        // Centres the mask in the 45 box after the 30 arrow space: with side 39 the offset is
	        // (45-39)/2 = 3 on both axes.
	        player1PreviewMask.setMargins(this.getSize(30) + this.getSize((preview_size-int_local_player_size1)/2), this.getSize((preview_size-int_local_player_size1)/2), 0, 0);				        
	        
	        player1Preview.addView(player1Mask, player1MaskParams);
			if (currentId==0) {
				// Each drawable reads its plnumber field when it draws, not when it is created, so
				// the preview follows the current value.
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber1);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			
			if (currentId==1) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber2);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}

			if (currentId==2) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber3);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			if (currentId==3) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber4);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			if (currentId==4) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber5);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			
			LinearLayout player1Info = new LinearLayout(this);
			player1Info.setOrientation(LinearLayout.VERTICAL);
			LinearLayout player1InfoName = new LinearLayout(this);
			player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_flag = new ImageView(this);
			if (currentId==0) {
				// The flag drawable is looked up by the name "zflag_" plus the country;
				// getIdentifier returns 0 when no such drawable exists, which leaves the flag
				// without a background.
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + gk.get(gkId).country, "drawable", getPackageName()));	
			} else {
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + pl.get(playerId.get(currentId-1)).country, "drawable", getPackageName()));
			}
			TextView player1Name = new TextView(this);
			player1Name.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)); 
			if (currentId==0) {
				player1Name.setText(gk.get(gkId).Name);
			} else {
				player1Name.setText(pl.get(playerId.get(currentId-1)).Name);
			}
			player1Name.setTextSize(16);	
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			if (currentId==0) {
				// stat_size is shown as its first digit, a dot and its second digit: 35 becomes
				// "3.5"; a value with fewer than two digits makes substring(1,2) throw.
				player1size.setText(Integer.toString(gk.get(gkId).stat_size).substring(0,1) + "." + Integer.toString(gk.get(gkId).stat_size).substring(1,2));
			} else {
				player1size.setText(Integer.toString(pl.get(playerId.get(currentId-1)).stat_size).substring(0,1) + "." + Integer.toString(pl.get(playerId.get(currentId-1)).stat_size).substring(1,2));
			}			
			ImageView player1_weight_icon = new ImageView(this);
			player1_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);
			TextView player1weight = new TextView(this);
			if (currentId==0) {
				player1weight.setText(Integer.toString(gk.get(gkId).stat_weight));				
			} else {
				player1weight.setText(Integer.toString(pl.get(playerId.get(currentId-1)).stat_weight));				
			}			
			ImageView player1_strength_icon = new ImageView(this);
			player1_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);
			TextView player1strength = new TextView(this);
			if (currentId==0) {
				player1strength.setText(Integer.toString(gk.get(gkId).stat_strength));				
			} else {
				player1strength.setText(Integer.toString(pl.get(playerId.get(currentId-1)).stat_strength));				
			}			
			ImageView player1_posesion_icon = new ImageView(this);
			player1_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);
			TextView player1posesion = new TextView(this);			
			if (currentId==0) {
				player1posesion.setText(Integer.toString(gk.get(gkId).stat_posesion));				
			} else {
				player1posesion.setText(Integer.toString(pl.get(playerId.get(currentId-1)).stat_posesion));				
			}
			player1Stats.addView(player1_size_icon,player_iconParams); 
			player1Stats.addView(player1size,player_statParams); 
			player1Stats.addView(player1_weight_icon,player_iconParams); 
			player1Stats.addView(player1weight,player_statParams); 
			player1Stats.addView(player1_strength_icon,player_iconParams); 
			player1Stats.addView(player1strength,player_statParams); 
			player1Stats.addView(player1_posesion_icon,player_iconParams); 
			player1Stats.addView(player1posesion); 

			player1InfoName.addView(player1_flag,player_flagParams);    
			player1InfoName.addView(player1Name); 
			player1Info.addView(player1InfoName); 
			player1Info.addView(player1Stats); 
	
			
			// Only the goalkeeper row gets arrows that cycle through gk; rows 1 to 4 get their own
			// arrows below.
			if (currentId==0) {

				Button player1Left = new Button(this);
				player1Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player1LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player1LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player1Right = new Button(this);
				player1Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player1RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player1RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player1Left,player1LeftParams);
		        player1.addView(player1Right,player1RightParams);
			
				player1Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Needs at least two keepers; steps left with wraparound and skips
								// keepers whose value is above 0, that is, those listed for
								// transfer.
								if (gk.size()>1) {
									do {
										if (gkId>0) {
											gkId=gkId-1;
										} else {
											gkId=gk.size()-1;
										}
									} while (gk.get(gkId).value>0);
									// Stores the chosen keeper's Id, which the rebuild then
									// resolves back to gkId.
									local_player_id1 = gk.get(gkId).Id;
									updatePlayers();
								}
							}
					
				});
				player1Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the left arrow, stepping forward and wrapping from the last
						// keeper to 0.
						if (gk.size()>1) {
							do {
								if (gkId<gk.size()-1) {
									gkId=gkId+1;
								} else {
									gkId=0;
								}
							} while (gk.get(gkId).value>0);
							local_player_id1 = gk.get(gkId).Id;
							updatePlayers();
						}
					}
	
			});

			}
			
			if (currentId==1) {
				
				Button player2Left = new Button(this);
				player2Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player2LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player2LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player2Right = new Button(this);
				player2Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player2RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player2RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player2Left,player2LeftParams);
		        player1.addView(player2Right,player2RightParams);
				
				player2Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Needs more than four outfield players. The loop stops at the
								// first index not used by another starting slot and not listed for
								// transfer, or after a full lap back at the current one. Example:
								// 6 players, playerId [0,1,2,3], all values 0: left from 0 reaches
								// 5, which is free, so slot 2 becomes index 5.
								if (pl.size()>4) {
									int tmp = playerId.get(0);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerId.get(0) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
									// Stores the chosen Id so the rebuild maps it back to the same
									// index; a full lap with nothing free keeps the current
									// player.
									playerId.set(0, tmp);
									local_player_id2 = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player2Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Forward version: from index 0 with playerId [0,1,2,3] and 6 players it
						// skips 1, 2 and 3 and stops at 4.
						if (pl.size()>4) {
							int tmp = playerId.get(0);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerId.get(0) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
							playerId.set(0, tmp);
							local_player_id2 = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});
			}
			
			// Rows 3 to 5 repeat the same arrows, each on its own element of playerId and its own
			// local_player_id field.
			if (currentId==2) {
				
				Button player3Left = new Button(this);
				player3Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player3LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player3LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player3Right = new Button(this);
				player3Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player3RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player3RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player3Left,player3LeftParams);
		        player1.addView(player3Right,player3RightParams);
						
				player3Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerId element 1 and writes local_player_id3.
									int tmp = playerId.get(1);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerId.get(1) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
									playerId.set(1, tmp);
									local_player_id3 = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player3Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerId.get(1);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerId.get(1) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
							playerId.set(1, tmp);
							local_player_id3 = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}

			
			if (currentId==3) {
				
				Button player4Left = new Button(this);
				player4Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player4LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player4LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player4Right = new Button(this);
				player4Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player4RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player4RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player4Left,player4LeftParams);
		        player1.addView(player4Right,player4RightParams);
						
				player4Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerId element 2 and writes local_player_id4.
									int tmp = playerId.get(2);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerId.get(2) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
									playerId.set(2, tmp);
									local_player_id4 = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player4Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerId.get(2);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerId.get(2) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
							playerId.set(2, tmp);
							local_player_id4 = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}

			
			if (currentId==4) {
				
				Button player5Left = new Button(this);
				player5Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player5LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player5LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player5Right = new Button(this);
				player5Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player5RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player5RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player5Left,player5LeftParams);
		        player1.addView(player5Right,player5RightParams);
						
				player5Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerId element 3 and writes local_player_id5.
									int tmp = playerId.get(3);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerId.get(3) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
									playerId.set(3, tmp);
									local_player_id5 = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player5Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerId.get(3);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerId.get(3) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
							playerId.set(3, tmp);
							local_player_id5 = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}	
			
			// The preview goes in first and the info column after it, then the row is appended to
			// the starting list.
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			myteam_players.addView(player1,playerParams);		
			
		}
		// Builds the reserve five the same way from gkIdb and playerIdb, drawing the plnumber*b
		// numbers; the rows are built whether or not the reserve block is visible.
		for (int currentId = 0; currentId < 5; currentId++) {

			RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_element));			
			player1.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));				
	        player1.setPadding(this.getSize(5), this.getSize(5), this.getSize(5), this.getSize(5));
	        
	        LinearLayout player1Preview = new LinearLayout(this);	        
			ImageView player1Mask = new ImageView(this);
			final int int_local_player_size1;
			if (currentId==0) {
				player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
				// Reserve goalkeeper is gk[gkIdb]; reserve outfield rows use pl[playerIdb[row-1]].
				int_local_player_size1 = (int) (gk.get(gkIdb).stat_size * preview_ratio);						
			} else {
				player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				int_local_player_size1 = (int) (pl.get(playerIdb.get(currentId-1)).stat_size * preview_ratio);						
			}
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(this.getSize(int_local_player_size1),this.getSize(int_local_player_size1));	
	        RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);			
	        player1PreviewMask.setMargins(this.getSize(30) + this.getSize((preview_size-int_local_player_size1)/2), this.getSize((preview_size-int_local_player_size1)/2), 0, 0);				        
	        
	        player1Preview.addView(player1Mask, player1MaskParams);
			if (currentId==0) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber1b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			
			if (currentId==1) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber2b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}

			if (currentId==2) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber3b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			if (currentId==3) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber4b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			if (currentId==4) {
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber5b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return PixelFormat.UNKNOWN;}
	
					@Override
					public void setAlpha(int alpha) {}
	
					@Override
					public void setColorFilter(ColorFilter cf) {} 
	    	     });							
			}
			
			LinearLayout player1Info = new LinearLayout(this);
			player1Info.setOrientation(LinearLayout.VERTICAL);
			LinearLayout player1InfoName = new LinearLayout(this);
			player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_flag = new ImageView(this);
			if (currentId==0) {
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + gk.get(gkIdb).country, "drawable", getPackageName()));	
			} else {
				player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_" + pl.get(playerIdb.get(currentId-1)).country, "drawable", getPackageName()));
			}
			TextView player1Name = new TextView(this);
			player1Name.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)); 
			if (currentId==0) {
				player1Name.setText(gk.get(gkIdb).Name);
			} else {
				player1Name.setText(pl.get(playerIdb.get(currentId-1)).Name);
			}
			player1Name.setTextSize(16);	
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			if (currentId==0) {
				player1size.setText(Integer.toString(gk.get(gkIdb).stat_size).substring(0,1) + "." + Integer.toString(gk.get(gkIdb).stat_size).substring(1,2));
			} else {
				player1size.setText(Integer.toString(pl.get(playerIdb.get(currentId-1)).stat_size).substring(0,1) + "." + Integer.toString(pl.get(playerIdb.get(currentId-1)).stat_size).substring(1,2));
			}			
			ImageView player1_weight_icon = new ImageView(this);
			player1_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);
			TextView player1weight = new TextView(this);
			if (currentId==0) {
				player1weight.setText(Integer.toString(gk.get(gkIdb).stat_weight));				
			} else {
				player1weight.setText(Integer.toString(pl.get(playerIdb.get(currentId-1)).stat_weight));				
			}			
			ImageView player1_strength_icon = new ImageView(this);
			player1_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);
			TextView player1strength = new TextView(this);
			if (currentId==0) {
				player1strength.setText(Integer.toString(gk.get(gkIdb).stat_strength));				
			} else {
				player1strength.setText(Integer.toString(pl.get(playerIdb.get(currentId-1)).stat_strength));				
			}			
			ImageView player1_posesion_icon = new ImageView(this);
			player1_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);
			TextView player1posesion = new TextView(this);			
			if (currentId==0) {
				player1posesion.setText(Integer.toString(gk.get(gkIdb).stat_posesion));				
			} else {
				player1posesion.setText(Integer.toString(pl.get(playerIdb.get(currentId-1)).stat_posesion));				
			}
			player1Stats.addView(player1_size_icon,player_iconParams); 
			player1Stats.addView(player1size,player_statParams); 
			player1Stats.addView(player1_weight_icon,player_iconParams); 
			player1Stats.addView(player1weight,player_statParams); 
			player1Stats.addView(player1_strength_icon,player_iconParams); 
			player1Stats.addView(player1strength,player_statParams); 
			player1Stats.addView(player1_posesion_icon,player_iconParams); 
			player1Stats.addView(player1posesion); 

			player1InfoName.addView(player1_flag,player_flagParams);    
			player1InfoName.addView(player1Name); 
			player1Info.addView(player1InfoName); 
			player1Info.addView(player1Stats); 
	
			
			if (currentId==0) {

				Button player1Left = new Button(this);
				player1Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player1LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player1LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player1Right = new Button(this);
				player1Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player1RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player1RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player1Left,player1LeftParams);
		        player1.addView(player1Right,player1RightParams);
			
				player1Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Reserve keeper cycling skips listed keepers but does not check
								// the starting keeper, so both lineups may hold the same keeper.
								if (gk.size()>1) {
									do {
										if (gkIdb>0) {
											gkIdb=gkIdb-1;
										} else {
											gkIdb=gk.size()-1;
										}
									} while (gk.get(gkIdb).value>0);
									local_player_id1b = gk.get(gkIdb).Id;
									updatePlayers();
								}
							}
					
				});
				player1Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (gk.size()>1) {
							do {
								if (gkIdb<gk.size()-1) {
									gkIdb=gkIdb+1;
								} else {
									gkIdb=0;
								}
							} while (gk.get(gkIdb).value>0);
							local_player_id1b = gk.get(gkIdb).Id;
							updatePlayers();
						}
					}
	
				});

			}
			
			if (currentId==1) {
				
				Button player2Left = new Button(this);
				player2Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player2LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player2LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player2Right = new Button(this);
				player2Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player2RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player2RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player2Left,player2LeftParams);
		        player1.addView(player2Right,player2RightParams);
				
				player2Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The uniqueness check looks only at playerIdb, so a reserve
								// outfield slot may pick a starting player but not another reserve
								// slot's player.
								if (pl.size()>4) {
									int tmp = playerIdb.get(0);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerIdb.get(0) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
									// Writes local_player_id2b so the rebuild resolves the reserve
									// slot again.
									playerIdb.set(0, tmp);
									local_player_id2b = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player2Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerIdb.get(0);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerIdb.get(0) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
							playerIdb.set(0, tmp);
							local_player_id2b = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});
			}
			
			if (currentId==2) {
				
				Button player3Left = new Button(this);
				player3Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player3LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player3LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player3Right = new Button(this);
				player3Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player3RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player3RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player3Left,player3LeftParams);
		        player1.addView(player3Right,player3RightParams);
						
				player3Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerIdb element 1 and writes local_player_id3b.
									int tmp = playerIdb.get(1);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerIdb.get(1) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
									playerIdb.set(1, tmp);
									local_player_id3b = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player3Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerIdb.get(1);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerIdb.get(1) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
							playerIdb.set(1, tmp);
							local_player_id3b = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}

			
			if (currentId==3) {
				
				Button player4Left = new Button(this);
				player4Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player4LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player4LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player4Right = new Button(this);
				player4Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player4RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player4RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player4Left,player4LeftParams);
		        player1.addView(player4Right,player4RightParams);
						
				player4Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerIdb element 2 and writes local_player_id4b.
									int tmp = playerIdb.get(2);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerIdb.get(2) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
									playerIdb.set(2, tmp);
									local_player_id4b = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player4Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerIdb.get(2);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerIdb.get(2) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
							playerIdb.set(2, tmp);
							local_player_id4b = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}

			
			if (currentId==4) {
				
				Button player5Left = new Button(this);
				player5Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player5LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		        player5LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player5Right = new Button(this);
				player5Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player5RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		        player5RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player5Left,player5LeftParams);
		        player1.addView(player5Right,player5RightParams);
						
				player5Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									// Works on playerIdb element 3 and writes local_player_id5b.
									int tmp = playerIdb.get(3);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerIdb.get(3) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
									playerIdb.set(3, tmp);
									local_player_id5b = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				player5Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pl.size()>4) {
							int tmp = playerIdb.get(3);
							do {
								if (tmp<pl.size()-1) {
									tmp=tmp+1;
								} else {
									tmp=0;
								}						
							} while (!(tmp==playerIdb.get(3) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
							playerIdb.set(3, tmp);
							local_player_id5b = pl.get(tmp).Id;
							updatePlayers();
							return;
						}
					}
	
				});

			}	
			
			// Reserve rows go into myteam_playersb, which updatePlayers emptied at the start.
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			myteam_playersb.addView(player1,playerParams);		
			
		}
		// The roster is rebuilt last so its sell and transfer icons reflect the lineup Ids just
		// chosen.
		updateAllPlayers();

	}

    /**
     * Builds the roster section: one row per keeper, then one per outfield player, each with
     * preview, flag, name, stats and statistics text, plus sell and transfer icons or a
     * listed-for-transfer icon depending on the player's value and lineup use.
     */
    public void updateAllPlayers()
    {	
    	final TextView all_players_label = (TextView) findViewById(R.id.all_players_label);
		// Total is the keeper count plus the outfield count, e.g. 2 + 9 gives "(Total: 11)".
		all_players_label.setText(getString(R.string.your_players) + " (Total: " + (pl.size() + gk.size()) + ")");
        final LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_all_players);
        // Emptied first because updatePlayers calls this method on every rebuild.
        myteam_players.removeAllViews();
        
        double preview_ratio = 1.3;
		// Same 45 preview box as the lineup, but rows here have no arrows, so the preview starts
		// at 5 instead of 30.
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
           	// player is final so the drawable and click listeners created in this pass keep a
           	// reference to this entry.
           	final Player player = it.next();
               	
			final RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_background_element));
			player1.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
			player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
			
			// Team Preview
			final LinearLayout player1Preview = new LinearLayout(this);
			ImageView player1Mask = new ImageView(this);
			player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
			int int_local_player_size1 = (int)(player.stat_size*preview_ratio); 
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1), getSize(int_local_player_size1));
			RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(WC, WC);
            player1PreviewMask.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Centres the mask in the 45 box after a 5 margin; with stat_size 30 the side is 39
            // and each offset is 3.
            player1PreviewMask.setMargins(getSize(5) + getSize((preview_size - int_local_player_size1)/2) , getSize((preview_size - int_local_player_size1)/2), 0, 0);
			player1Preview.addView(player1Mask, player1MaskParams);
	    	player1Preview.setBackgroundDrawable(new Drawable() {
	        	private Paint paint = new Paint();
	        	@Override
	        	public void draw(Canvas canvas)
	        	{
	        		// Draws with this player's own number rather than a lineup slot number.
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
			// Same two-digit size display as the lineup, e.g. 42 becomes "4.2".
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
            // Deleting asks for confirmation; on yes a deletePlayer task starts and 100 coins are
            // added to the "mycoins" option right away, before the server answers.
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
            // Opens a price dialog; the price starts at 100 and moves only with the arrows, and
            // confirming starts a transfer request at that price.
            transferPlayer.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTeamTeam.this);
					View trasnferDialogView = getLayoutInflater().inflate(R.layout.transfer_value, null);
					
					// match_coins is one field for the whole activity, so each dialog resets it
					// before its arrows and confirm button use it.
					match_coins = "100";
					final TextView MatchCoinsText = (TextView) trasnferDialogView.findViewById(R.id.match_coins_text);
					MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
					
					final Button MatchCoinsLeft = (Button) trasnferDialogView.findViewById(R.id.match_coins_left);
					MatchCoinsLeft.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						// Lowering works only above 100, by a step that depends on the price band.
						// Example: 600 drops by 100 to 500, then 500 drops by 100 to 400, and 150
						// drops by 50 to 100, where it stops.
						Integer int_match_coins = Integer.parseInt(match_coins);
						if (int_match_coins > 100)
						{
							if (int_match_coins < 500) 		{ int_match_coins = int_match_coins - 50; }
							else if (int_match_coins < 1000)	{ int_match_coins = int_match_coins - 100; }
							else if (int_match_coins < 5000)	{ int_match_coins = int_match_coins - 250; }
							else if (int_match_coins < 10000)	{ int_match_coins = int_match_coins - 500; }
							else  								{ int_match_coins = int_match_coins - 1000;}
							// Only a changed value is written back; at 100 the field is left as it
							// was.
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
						// Raising stops at 100000. Example: 100 rises by 50 to 150, 1000 rises by
						// 250 to 1250, and 99000 rises by 1000 to 100000, after which the arrow
						// does nothing.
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
                        	// The task gets the price as the string shown in the dialog, and 100
                        	// coins are deducted from the "mycoins" option when it starts.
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
			// A listed player's statistics line is prefixed with its price, e.g. "Price: 800 | "
			// before the statistics text; getText() is read before the new text is set.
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
			// Sell and transfer icons appear only on keepers with value 0 that are neither the
			// starting nor the reserve goalkeeper; the transfer icon also needs the cached coins
			// to be at least 100.
			if (player.value == 0 && player.Id != local_player_id1 && player.Id != local_player_id1b)
			{ 
				player1.addView(sellPlayer, sellPlayerParams);
				if (int_mycoins >= 100)
				{ player1.addView(transferPlayer, transferPlayerParams); } 
			}
			// A listed player (value above 0) shows only the coin icon and cannot be sold or
			// listed again from here.
			if (player.value > 0)
			{ player1.addView(transferiblePlayer, transferiblePlayerParams); }
			myteam_players.addView(player1, player2Params);
       	}

       	// The outfield roster repeats the keeper pattern with the outfield mask.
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
					
					// Reset for this dialog, as in the goalkeeper version.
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
			// An outfield player can be sold or listed only when its value is 0 and its Id is none
			// of the eight starting or reserve outfield Ids.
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

	/**
	 * Adds a newly bought cap from a ";;" record to gk or pl, shows it alone in the store block,
	 * rebuilds the lineup and roster, and scrolls to the bottom; null or empty input does nothing.
	 */
	public void storeAddPlayer(String player){
		if(player!=null && !player.isEmpty()){
			// name;;number;;position;;size;;weight;;strength;;posesion;;id;;stats;;country
			String DELIMITER = ";;";
			// The record needs at least ten fields; fewer make the array reads below throw
			// ArrayIndexOutOfBoundsException, and a non-numeric number, size, stat or Id makes
			// parseInt throw.
			String[] values = player.split(DELIMITER);
			String name 		= values[0];
			String newplnumber 	= values[1];
			String position 	= values[2];
			String size 		= values[3];
			String weight 		= values[4];
			String strength 	= values[5];
			String posesion 	= values[6];
			String id 			= values[7];
			String stats 		= values[8];
			String country 		= values[9];
			// A bought cap starts with value 0, so it counts as not listed for transfer.
			Player playercontent = new Player(Integer.parseInt(id),name, position, Integer.parseInt(newplnumber), 0, 0, null );
			playercontent.stat_size 		= Integer.parseInt(size);
			playercontent.stat_weight 		= Integer.parseInt(weight);
			playercontent.stat_strength 	= Integer.parseInt(strength);
			playercontent.stat_posesion 	= Integer.parseInt(posesion);
			playercontent.statistics 		= stats;
			playercontent.country 			= country;
			// Position "GK" decides the list; any other position goes to the outfield players.
			if(position.equals("GK")){
				gk.add(playercontent);
			}else{
				pl.add(playercontent);
			}
			LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_players);
			myteam_players.removeAllViews();
			/* ====================== PREVIEW CERCLE =======================*/
			double preview_ratio = 1.3;
			int preview_size = (int)  (35*preview_ratio);
			/* ============================ LAYOUTS ============================*/
			LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			playerParams.setMargins(0, getSize(5), 0, getSize(5));
			
			RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Same layout as a lineup row: 30 arrow space, 45 preview, 10 gap.
			playerInfoParams.setMargins(getSize(30)+getSize(preview_size)+getSize(10), 0, 0, 0);
			
			LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(getSize(16),getSize(16));
			player_iconParams.setMargins(0, getSize(2), getSize(10), 0);
			
			LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(getSize(16),getSize(11));
			player_flagParams.setMargins(0, getSize(6), getSize(10), 0);
			
			LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			player_statParams.setMargins(0, 0, getSize(10), 0);
			/* =========== PLAYER CONTAINER =================*/
			RelativeLayout player1 = new RelativeLayout(this);
			player1.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_background_element));
			player1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			player1.setPadding(getSize(5), getSize(5), getSize(5), getSize(5));
			/* =========== PLAYER PREVIEW =================*/
			LinearLayout player1Preview = new LinearLayout(this);
			
			ImageView player1Mask = new ImageView(this);
			int int_local_player_size1;
			if(position.equals("GK")){
				player1Mask.setBackgroundResource(R.drawable.cap_gk_mask);
				// Both branches size the mask the same way, as size × 1.3 truncated; only the mask
				// image differs.
				int_local_player_size1 = (int) (Integer.parseInt(size)*preview_ratio);
			}else{
				player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				int_local_player_size1 = (int) (Integer.parseInt(size)*preview_ratio);
			}
			
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1),getSize(int_local_player_size1));
			
			RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			player1PreviewMask.setMargins(getSize(30)+getSize((preview_size-int_local_player_size1)/2), getSize((preview_size-int_local_player_size1)/2), 0, 0);
			
			player1Preview.addView(player1Mask,player1MaskParams);
			player1Preview.setBackgroundDrawable(new Drawable() {
				  private Paint paint = new Paint();
				  public void draw(Canvas canvas) {
					  // The number string is parsed again on each draw.
					  drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, player1Preview.getWidth(), Integer.parseInt(newplnumber));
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
			player1_flag.setBackgroundResource(getResources().getIdentifier("zflag_"+country, "drawable", getPackageName()));
			
			TextView player1Name = new TextView(this);
			player1Name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			player1Name.setText(name);
			player1Name.setTextSize(16);
			
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			// Shows size as digit, dot, digit, e.g. "38" becomes "3.8"; a one-character size makes
			// substring(1,2) throw.
			player1size.setText(size.substring(0,1)+"."+size.substring(1,2));
			
			ImageView player1_weight_icon = new ImageView(this);
			player1_weight_icon.setBackgroundResource(R.drawable.player_weight_icon);
			TextView player1weight = new TextView(this);
			player1weight.setText(weight);
			
			ImageView player1_strength_icon = new ImageView(this);
			player1_strength_icon.setBackgroundResource(R.drawable.player_strength_icon);
			TextView player1strength = new TextView(this);
			player1strength.setText(strength);
			
			ImageView player1_posesion_icon = new ImageView(this);
			player1_posesion_icon.setBackgroundResource(R.drawable.player_posesion_icon);
			TextView player1posesion = new TextView(this);
			player1posesion.setText(posesion);
			
			player1Stats.addView(player1_size_icon,player_iconParams);
			player1Stats.addView(player1size,player_statParams);
			player1Stats.addView(player1_weight_icon,player_iconParams);
			player1Stats.addView(player1weight,player_statParams);
			player1Stats.addView(player1_strength_icon,player_iconParams);
			player1Stats.addView(player1strength,player_statParams);
			player1Stats.addView(player1_posesion_icon,player_iconParams);
			player1Stats.addView(player1posesion);
			
			player1InfoName.addView(player1_flag,player_flagParams);
			player1InfoName.addView(player1Name);
			
			player1Info.addView(player1InfoName);
			
			
			player1Info.addView(player1Stats);
			
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			// Emptied first so the block holds only the cap just bought.
			StoreNewCC.removeAllViews();
			StoreNewCC.addView(player1,playerParams);
			// The rebuild puts the new cap into the roster and lets it be picked in the lineups.
			updatePlayers();
			// post queues the scroll behind the current UI work, so it runs after the new rows are
			// added and the view can reach the new bottom.
			sv.post(new Runnable() {                
			    public void run() {                    
			        sv.fullScroll(View.FOCUS_DOWN);              
			    }
			});
		}
	}
	

	
	/**
	 * Replaces the home and away kit preview backgrounds with drawables that call drawShirtPreview
	 * with the current style and colour fields when drawn; every kit spinner listener calls it.
	 */
	public void updatePreviews(){
		/*================================LOCAL STYLE PREVIEW====================================*/
		final LinearLayout local_shirt_preview = (LinearLayout) findViewById(R.id.local_shirt_preview);
		
		local_shirt_preview.setBackgroundDrawable(new Drawable() {
			  private Paint paint = new Paint();
			  public void draw(Canvas canvas) {
				  // Fields are read when the drawable draws, so any later change shows on the next
				  // redraw; this overload takes no shirt number.
				  drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number,local_shirt_preview.getWidth());
			  }

			  public int getOpacity() { return PixelFormat.UNKNOWN; }
			  public void setAlpha(int alpha) {}
			  public void setColorFilter(ColorFilter cf) {}
			});
		/*================================VISITING STYLE PREVIEW====================================*/
		final LinearLayout visiting_shirt_preview = (LinearLayout) findViewById(R.id.visiting_shirt_preview);
		
		visiting_shirt_preview.setBackgroundDrawable(new Drawable() {
			  private Paint paint = new Paint();
			  public void draw(Canvas canvas) {
				  drawShirtPreview(canvas, paint, visiting_style, visiting_color, visiting_color2,visiting_color_number, visiting_shirt_preview.getWidth());
			  }

			  public int getOpacity() { return PixelFormat.UNKNOWN; }
			  public void setAlpha(int alpha) {}
			  public void setColorFilter(ColorFilter cf) {}
			});
		
		
	}

	
	/**
	 * Spinner listener for the home style; it also fires when code calls setSelection with a new
	 * position, as the restore loops do.
	 */
	public class MyOnItemSelectedListenerLocalStyle implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_style = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	/**
	 * Spinner listener for the home main colour, storing the selected string unchanged.
	 */
	public class MyOnItemSelectedListenerLocalColor implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	/**
	 * Spinner listener for the second home colour, which is used only when the style is not
	 * "Plain".
	 */
	public class MyOnItemSelectedListenerLocalColor2 implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color2 = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	/**
	 * Spinner listener for the away style.
	 */
	public class MyOnItemSelectedListenerVisitingStyle implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_style = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	/**
	 * Spinner listener for the away main colour.
	 */
	public class MyOnItemSelectedListenerVisitingColor implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	/**
	 * Spinner listener for the second away colour.
	 */
	public class MyOnItemSelectedListenerVisitingColor2 implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color2 = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	/**
	 * Spinner listener for the home number colour.
	 */
	public class MyOnItemSelectedListenerLocalNumber implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color_number = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	/**
	 * Spinner listener for the away number colour.
	 */
	public class MyOnItemSelectedListenerVisitingNumber implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color_number = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}

	/**
	 * Stores the field name only; the field label is set by the arrow buttons and the restore
	 * code.
	 */
	public class MyOnItemSelectedListenerField implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	field = parent.getItemAtPosition(pos).toString();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	
	/**
	 * Lists one player for transfer on the server at a price, sending the current starting and
	 * reserve Ids and the reserve flag with it.
	 */
	protected class transferPlayer extends AsyncTask<Context, Integer,String> {
		int player_id;
		String value;
		public transferPlayer(int _player_id,String _value){
			super();
			player_id 	= _player_id;
			value 		= _value;
		}
		@Override
		protected String doInBackground(Context... params) {
			String response;
			try {
				// Success means the call returned without IOException; any other exception is not
				// caught here.
				ic.transferPlayer(user,player_id, value, local_player_id1, local_player_id2, local_player_id3,local_player_id4, local_player_id5,local_player_id1b, local_player_id2b, local_player_id3b,local_player_id4b, local_player_id5b, reserve_active);
				
				response = "OK";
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
	        activityBusy(R.string.connecting_to_server);
	    }
	    @Override
	    protected void onPostExecute(String result){
	        super.onPostExecute(result);
	        // A successful call reloads the team; a failed one shows the error. A fresh
	        // getMyTeamTeam is created because an AsyncTask instance can execute only once.
	        activityFree();
	        // The result is one of the two literals returned above, and Java interns string
	        // literals, so == matches them.
	        if(result == "OK"){
	        	_getMyTeamTeam = new getMyTeamTeam();
	    		_getMyTeamTeam.execute(MyTeamTeam.this);
	        } else {
	        	showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
	        }
	    }

	}
	/**
	 * Deletes one player on the server; unlike a transfer, only the five starting Ids are sent.
	 */
	protected class deletePlayer extends AsyncTask<Context, Integer,String> {
		int player_id;
		public deletePlayer(int _player_id){
			super();
			player_id = _player_id;
		}
		@Override
		protected String doInBackground(Context... params) {
			String response;
			try {
				// Sent with the player Id and the five starting Ids.
				ic.deletePlayer(user,player_id, local_player_id1, local_player_id2, local_player_id3,local_player_id4, local_player_id5);
				
				response = "OK";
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
	        activityBusy(R.string.connecting_to_server);
	    }
	    @Override
	    protected void onPostExecute(String result){
	        super.onPostExecute(result);
	        activityFree();
	        // Same literal comparison and reload as the transfer task.
	        if(result == "OK"){
	        	_getMyTeamTeam = new getMyTeamTeam();
	    		_getMyTeamTeam.execute(MyTeamTeam.this);
	        } else {
	        	showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
	        }
	    }

	}


	/**
	 * Fetches the team record and players, then refills every kit field, control and list and
	 * rebuilds the lineup and roster; it runs from onCreate, onResume and after each successful
	 * transfer or delete.
	 */
	protected class getMyTeamTeam extends AsyncTask<Context, Integer, String> {
		ArrayList<String> myteam_info;
		
		@Override
		protected String doInBackground(Context... params) {
			String res = "KO";
			try 
			{
				myteam_info = ic.getMyTeamTeam(online_user_id);
				// A null or empty reply counts as failure, like an IOException.
				if (myteam_info != null && myteam_info.size() > 0)
					res = "OK";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy(R.string.connecting_to_server);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			// Both results are literals returned by doInBackground, so == can tell them apart.
			if (result == "KO") {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}
			else if (result == "OK") {
				// A first entry of "0" means the user has no team yet; then nothing is shown and
				// the save button stays hidden.
				if (!myteam_info.get(0).equals("0")) // myteam exists
				{
					sv.setVisibility(View.VISIBLE);
					SaveProfile.setVisibility(View.VISIBLE);					
					String mt = myteam_info.get(0);
					// Team record, 21 fields: name, home style, three home colours, away style,
					// three away colours, field, five starting Ids, price, five reserve Ids;
					// colours arrive without "#".
					String[] values = mt.split(";;"); // become an array
					name.setText(values[0]);
					local_style = values[1];
					// Adding "#" makes the value match the spinner entries; UpdateMyTeamTeam
					// removes it again before sending.
					local_color = "#" + values[2];
					local_color2 = "#" + values[3];
					local_color_number = "#" + values[4];
					visiting_style = values[5];
					visiting_color = "#" + values[6];
					visiting_color2 = "#" + values[7];
					visiting_color_number = "#" + values[8];
					field = values[9];
					local_player_id1 = Integer.parseInt(values[10]);
					local_player_id2 = Integer.parseInt(values[11]);
					local_player_id3 = Integer.parseInt(values[12]);
					local_player_id4 = Integer.parseInt(values[13]);
					local_player_id5 = Integer.parseInt(values[14]);
					// The server price replaces 5000 and the buy button is re-evaluated against it
					// at once.
					price = Integer.parseInt(values[15]);
					local_player_id1b = Integer.parseInt(values[16]);
					local_player_id2b = Integer.parseInt(values[17]);
					local_player_id3b = Integer.parseInt(values[18]);
					local_player_id4b = Integer.parseInt(values[19]);
					local_player_id5b = Integer.parseInt(values[20]);
					if (Integer.parseInt(d.getOption("mycoins", "0")) >= price) {
						BuyPlayer.setVisibility(View.VISIBLE);
						StoreDesc.setText(getString(R.string.store_info) + " " + Integer.toString(price));
					} else {
						BuyPlayer.setVisibility(View.GONE);
						StoreDesc.setText(getString(R.string.store_no_money) + " " + Integer.toString(price));
					}
					// Numbers restart at 1 to 5; updatePlayers then replaces each with the number
					// of the player found for the slot.
					local_number_1 = 1;
					local_number_2 = 2;
					local_number_3 = 3;
					local_number_4 = 4;
					local_number_5 = 5;
					local_number_1b = 1;
					local_number_2b = 2;
					local_number_3b = 3;
					local_number_4b = 4;
					local_number_5b = 5;
					// Fresh lists drop any cap bought earlier in this session that the server did
					// not return.
					pl = new ArrayList<Player>();
					gk = new ArrayList<Player>();
					// The remaining entries are the players
					for (String player: myteam_info) {
						// Skips entries equal to the team string, which excludes entry 0.
						if (!player.equals(mt)) { // just the players, not the team
							// Player record fields: Id, number, name, size, weight, strength,
							// possession, position, statistics, value, country.
							values = player.split(";;"); // become an array
							Player p = new Player(Integer.parseInt(values[0]), values[2], values[7], 
									Integer.parseInt(values[1]), 0, 0, null);
					        p.stat_size = Integer.parseInt(values[3]);
					        p.stat_weight = Integer.parseInt(values[4]);
					        p.stat_strength = Integer.parseInt(values[5]);
					        p.stat_posesion = Integer.parseInt(values[6]);
					        p.statistics = values[8];
					        // value above 0 marks a player listed for transfer: lineup arrows skip
					        // it and the roster shows the coin icon.
					        p.value = Integer.parseInt(values[9]);
					        p.country = values[10];
							if (values[7].equals("GK"))
								gk.add(p);
							else
								pl.add(p);
						}
					}
					// Force selections
					for (int i = 0; i < spinnerField.getCount(); i++) {
						String temp = (String) spinnerField.getItemAtPosition(i);
						if (temp.equals(field))
							spinnerField.setSelection(i);
				    }
					FieldText.setText(field);
					for (int i = 0; i < spinnerLocalStyle.getCount(); i++) {
						String temp = (String) spinnerLocalStyle.getItemAtPosition(i);
						if (temp.equals(local_style))
							spinnerLocalStyle.setSelection(i);
				    }
				    for (int i = 0; i < spinnerLocalColor.getCount(); i++) {
						String temp = (String) spinnerLocalColor.getItemAtPosition(i);
						if (temp.equals(local_color))
							spinnerLocalColor.setSelection(i);
				    }
				    // The second-colour rows follow the loaded styles: hidden for "Plain",
				    // otherwise shown and restored.
				    if (local_style.equals("Plain"))
						localColor2.setVisibility(View.INVISIBLE);
					else {
						localColor2.setVisibility(View.VISIBLE);
						for (int i = 0; i < spinnerLocalColor2.getCount(); i++) {
							String temp = (String) spinnerLocalColor2.getItemAtPosition(i);
							if (temp.equals(local_color2))
								spinnerLocalColor2.setSelection(i);
					    }						
					}
				    for (int i = 0; i < spinnerLocalNumber.getCount(); i++) {
						String temp = (String) spinnerLocalNumber.getItemAtPosition(i);
						if (temp.equals(local_color_number))
							spinnerLocalNumber.setSelection(i);
				    }
				    for (int i = 0; i < spinnerVisitingStyle.getCount(); i++) {
						String temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
						if (temp.equals(visiting_style))
							spinnerVisitingStyle.setSelection(i);
				    }
				    for (int i = 0; i < spinnerVisitingColor.getCount(); i++) {
						String temp = (String) spinnerVisitingColor.getItemAtPosition(i);
						if (temp.equals(visiting_color))
							spinnerVisitingColor.setSelection(i);
				    }
				    if (visiting_style.equals("Plain"))
						visitingColor2.setVisibility(View.INVISIBLE);
					else {
						visitingColor2.setVisibility(View.VISIBLE);
						for (int i = 0; i < spinnerVisitingColor2.getCount(); i++) {
							String temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
							if (temp.equals(visiting_color2))
								spinnerVisitingColor2.setSelection(i);
					    }						
					}
				    for (int i = 0; i < spinnerVisitingNumber.getCount(); i++) {
						String temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
						if (temp.equals(visiting_color_number))
							spinnerVisitingNumber.setSelection(i);
				    }
					// Shows the reset numbers before updatePlayers overwrites them with the
					// players' numbers.
					tv_local_number_1.setText(Integer.toString(local_number_1));
				    tv_local_number_2.setText(Integer.toString(local_number_2));
				    tv_local_number_3.setText(Integer.toString(local_number_3));
				    tv_local_number_4.setText(Integer.toString(local_number_4));
				    tv_local_number_5.setText(Integer.toString(local_number_5));
				    tv_local_number_1b.setText(Integer.toString(local_number_1b));
				    tv_local_number_2b.setText(Integer.toString(local_number_2b));
				    tv_local_number_3b.setText(Integer.toString(local_number_3b));
				    tv_local_number_4b.setText(Integer.toString(local_number_4b));
				    tv_local_number_5b.setText(Integer.toString(local_number_5b));
					// Runs only here after gk and pl are filled, so the lineup builder has lists
					// to index into.
					updatePlayers();
				}
				
			}
		}
	}

	// Save the team on the server, optionally leaving the screen afterwards
	protected class UpdateMyTeamTeam extends AsyncTask<Context, Integer, String> {

		/**
		 * When true, a successful save finishes the activity; the save button passes true.
		 */
		boolean exit;
		
		public UpdateMyTeamTeam(boolean _exit) {
			exit = _exit;
		}
		
		@Override
		protected String doInBackground(Context... params) {
			String res = "KO";
			try 
			{
				String loginStatus = null;
	    		String tmp_local_style = local_style;
	    		// Colours are sent without the leading "#": "#FF0000" becomes "FF0000".
	    		String tmp_local_color = local_color.substring(1, local_color.length());
	    		String tmp_local_color2;
	    		// A "Plain" kit sends its main colour as the second colour, whatever the second
	    		// spinner holds.
	    		if (local_style.equals("Plain"))
	    			tmp_local_color2 = tmp_local_color;
	    		else 
	    			tmp_local_color2 = local_color2.substring(1, local_color2.length());
	    		String tmp_local_color_number = local_color_number.substring(1, local_color_number.length());
	    		String tmp_visiting_color = visiting_color.substring(1, visiting_color.length());
	    		String tmp_visiting_color2;
	    		if (visiting_style.equals("Plain"))
	    			tmp_visiting_color2 = tmp_visiting_color;
	    		else 
	    			tmp_visiting_color2 = visiting_color2.substring(1, visiting_color2.length());
	    	    String tmp_visiting_color_number = visiting_color_number.substring(1, visiting_color_number.length());
	    	    // Sends name, both kits, starting Ids and numbers, field, reserve Ids and numbers
	    	    // and the reserve flag, in that order.
	    	    loginStatus = ic.updateMyTeamTeam(user, 
	    				name.getText().toString(),
	    				tmp_local_style, tmp_local_color, tmp_local_color2, tmp_local_color_number, 
	    				visiting_style, tmp_visiting_color, tmp_visiting_color2, tmp_visiting_color_number, 
	    				local_player_id1, local_player_id2, local_player_id3, local_player_id4, local_player_id5,
	    				local_number_1, local_number_2, local_number_3, local_number_4, local_number_5,
	    				field, local_player_id1b, local_player_id2b, 
	    				local_player_id3b, local_player_id4b, local_player_id5b,
	    				local_number_1b, local_number_2b, local_number_3b, local_number_4b, local_number_5b, reserve_active);
		        // Only a reply of exactly "1" counts as success; null, another reply or an
		        // IOException leave "KO".
		        if (loginStatus != null && loginStatus.equals("1"))
		        	res = "OK";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy(R.string.connecting_to_server);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			if (result == "KO") {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}
			else if (result == "OK") {
				// A failed save shows the error bar and keeps the screen open so the user can
				// retry.
				if (exit) {
					changeScreen = true;
					finish();
				}
			}
		}
	}

	/**
	 * Requests a new cap from the server and hands its ";;" record to storeAddPlayer; the coins
	 * were already deducted by the buy button.
	 */
	protected class getNewCC extends AsyncTask<Context, Integer, String> {

		String cc;
		
		@Override
		protected String doInBackground(Context... params) {
			String res = "KO";
			try 
			{
				// Any reply without IOException counts as success, even null, which storeAddPlayer
				// then ignores.
				cc = ic.getNewCrownCap(online_user_id);
				res = "OK";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy(R.string.connecting_to_server);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			if (result == "KO") {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}
			else if (result == "OK") {
				// Adds the cap to the lists and rebuilds the lineup and roster.
				storeAddPlayer(cc);
			}
		}
	}
}

