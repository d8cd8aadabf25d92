/*
 * Builds the screen where a player sends an online match challenge: onCreate wires every selector
 * button to fields holding the opponent choice, the bet, the goal limit, the field, the faults
 * flag and the shirt of the team to play with. Four modes, kept in requestType, pick the opponent
 * by typed username, from Facebook friends matched against a fetched list, at random, or from
 * recent opponents. The friend and recent lists are filled by background tasks that rebuild
 * Friends or Users and then reset the list cursor. The request button starts SendRequest, which
 * resolves the opponent id, sends the current field values through ic and, when the reply is "1",
 * saves the team and settings and deducts the bet before closing the screen.
 */
package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handlers on the main thread and the background tasks share the fields below, so every
 * choice made on screen is read straight from them when the request is sent.
 */
public class OnlineMenuNewRequest  extends CCSActivity {
	
	/**
	 * 0 until a mode button is tapped: 1 is by username, 2 by Facebook friend, 3 random, 4 recent
	 * opponent. The request button does nothing while it is 0, and SendRequest branches on the
	 * same codes.
	 */
	int requestType = 0;
	
	/**
	 * A new task object is created for each run, because an AsyncTask instance can be executed
	 * only once.
	 */
	protected SendRequest _SendRequest;
	protected GenerateFbContacts _GenerateFbContacts;
	protected GetRecentUsers _GetRecentUsers;
	
	/**
	 * Raw entries of the form "id;;username" as returned by ic.getFBFriends; GenerateFbContacts
	 * splits them and matches them to TempUsers.
	 */
	ArrayList<String>		friends = new ArrayList<String>();
	/**
	 * Id and display name of each friend from the last me/friends response, with an empty
	 * username; reset at the start of each FacebookGetFriends call.
	 */
	ArrayList<User>			TempUsers = new ArrayList<User>();
	/**
	 * Friends kept after matching: Facebook id and name plus the username from the fetched list.
	 * actualFriendList indexes into it.
	 */
	ArrayList<User>			Friends = new ArrayList<User>();
	/**
	 * Raw entries of the form "id;;name;;username" as returned by ic.getRecentUsers;
	 * GetRecentUsers turns them into Users.
	 */
	ArrayList<String>		recentUsers = new ArrayList<String>();
	ArrayList<User>			Users = new ArrayList<User>();
	
	TextView MatchFriendText;
	TextView MatchRecentText;
	
	TextView shareFb;
	
	/**
	 * Cursors into Friends and Users. -1 means nothing is selected yet; they become 0 once a list
	 * arrives non-empty, and modes 2 and 4 refuse to send while they are -1.
	 */
	int actualFriendList = -1;
	int actualRecentList = -1; 
	
	/**
	 * Whether the opponent plays against the player's own team; mirrored into the
	 * default_request_myteam option on every toggle and again on send.
	 */
	private boolean myteam = true;
	
	private String field;
	
	/**
	 * Five shirt numbers, each kept within 0..99 by wrapping buttons; these starting values are
	 * overwritten when a team is loaded.
	 */
	private int local_number_1 = 1;
	private int local_number_2 = 3;
	private int local_number_3 = 6;
	private int local_number_4 = 8;
	private int local_number_5 = 10;
	
	/**
	 * The bet is kept as a decimal string and parsed on every change. old_match_coins holds a bet
	 * set aside while random mode is active; "0" there means nothing is set aside.
	 */
	private String match_coins = "0";
	private String old_match_coins = "0";
	/**
	 * Coin balance parsed at creation; it caps how high the bet can go and is lowered by the bet
	 * after a successful send.
	 */
	private int int_mycoins = 0;
	
	/**
	 * Goal limit as a string, kept within 1..9 by the clamp in onCreate and by the limit buttons.
	 */
	private String match_limit = "3";
	private boolean faults = false;
	
	boolean reserve_team = false;
	
	/**
	 * Text of the username box, captured when the request button is pressed and resolved to an id
	 * by SendRequest in mode 1.
	 */
	String visiting_username = "";
	
	private TextView localName;
	/**
	 * Style and colour values copied from the spinners by their listeners. They stay null until
	 * each spinner reports a selection, and SendRequest calls substring on the colours.
	 */
	private String local_color_number;
	private String local_style, local_color, local_color2;
	
	private AdView adView;
	
	private String facebook_id, email;
	
	/**
	 * local_i is the 1-based order of the team currently loaded into the shirt editor, moved by
	 * the team buttons within 1..totalTeams.
	 */
	int local_i, visitante_i;
	
	/**
	 * user is this player's id; visiting_user is the opponent id resolved by SendRequest, where 0
	 * means none was found or random mode is used.
	 */
	int user = 0;
	int visiting_user = 0;
	
	/**
	 * Activity-private preferences holding the saved Facebook token and its expiry.
	 */
	private SharedPreferences mPrefs;
	private AsyncFacebookRunner mAsyncRunner;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen, which it would otherwise keep alive.
		if (adView != null) adView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the whole form: reads saved choices, attaches a click handler to every arrow button,
	 * loads the first team into the shirt editor, and shows a banner unless an ads-free period is
	 * still running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_menu_new_request);
		
		validateOnlineUser();
		// user is copied only after validateOnlineUser has run.
		user = online_user_id;
		
		TextView OnlineUsername = (TextView) findViewById(R.id.online_username);
		TextView OnlineCoins = (TextView) findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername", "-"));
		OnlineCoins.setText(d.getOption("mycoins", "0"));
		// Integer.parseInt throws NumberFormatException if the stored balance is not a plain
		// integer.
		int_mycoins = Integer.parseInt(d.getOption("mycoins", "0"));
		
		// Boolean.parseBoolean returns true only for "true" in any case, so the default "0" yields
		// false.
		reserve_team = Boolean.parseBoolean(d.getOption("default_request_reserve_team", "0"));
		
		Button OnlineCoinsAdd = (Button) findViewById(R.id.online_coins_add);
		OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The purchase screen opens only when isAvailable returns true; changeScreen
					// is set before the new activity starts.
					if(isAvailable()) {
					   	Intent InAppPurchaseIntent = new Intent(OnlineMenuNewRequest.this, InAppPurchase.class);
				   		changeScreen = true;
				   		startActivity(InAppPurchaseIntent);
					}
			}
		});
		
		// The saved limit is clamped into 1..9, e.g. "12" becomes "9" and "0" becomes "1"; a
		// non-numeric value would make parseInt throw.
		match_limit = d.getOption("match_limit", "3");
		if(Integer.parseInt(match_limit) < 1) match_limit = "1";
		if(Integer.parseInt(match_limit) > 9) match_limit = "9";
		
		faults = Boolean.parseBoolean(d.getOption("online_faults", "false"));
		field = d.getOption("field", "Wood");
		
		// Unlike reserve_team, only the exact string "true" turns this on.
		myteam = d.getOption("default_request_myteam", "false").equals("true");
		
		// The first team in order is loaded into the editor; totalTeams bounds the team buttons
		// below.
		local_i = 1;
		final int totalTeams = d.getTeamsCount();
		final Team local = d.getTeamByOrder(local_i);
		
		localName = (TextView) findViewById(R.id.edit_local);
		
		shareFb = (TextView) findViewById(R.id.online_share_fb);
		shareFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The link hides itself before the share starts, so it cannot be tapped again on
				// this screen.
				shareFb.setVisibility(View.GONE);
				FacebookShare();
			}
		});
		
		final EditText VisitingUsername = (EditText) findViewById(R.id.visiting_user);
		
		final Button RequestMatch = (Button) findViewById(R.id.button_request_match);
		RequestMatch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The username is read from the box only at press time, so edits made before
				// pressing are all that count.
				visiting_username = VisitingUsername.getText().toString();
				hideMessageBar();
				
				if(requestType == 1) {
					
					// In mode 1 an empty name or the player's own name is rejected before any
					// network call.
					if(visiting_username.equals("") || visiting_username.equals(username)) {
						showMessageBar(R.string.invalid_username, R.string.try_again, false);
					}else {
						// The team name must be one or more ASCII letters or digits, e.g. "Reds1"
						// passes while "Reds 1" fails on the space.
						if(localName.getText().toString().matches("[a-zA-Z0-9]+")) {
							
							if(myteam) {
								d.setOption("default_request_myteam", "true");
							}else {
								d.setOption("default_request_myteam", "false");
							}
							
							_SendRequest = new SendRequest();
							_SendRequest.execute(OnlineMenuNewRequest.this);
							
						}else {
							showMessageBar(R.string.invalid_team_name, R.string.try_with_only_numbers_and_letters, false);
						}
					}
				}else if(requestType == 2) {
					
					// Friend and recent modes send only once a list entry is selected; otherwise
					// the press does nothing and shows no message.
					if(Friends.size() > 0 && actualFriendList > -1) {
						_SendRequest = new SendRequest();
						_SendRequest.execute(OnlineMenuNewRequest.this);
					}
					
				}else if(requestType == 3) {
					
					// Random mode sends with no checks; SendRequest sets the opponent id to 0.
					_SendRequest = new SendRequest();
					_SendRequest.execute(OnlineMenuNewRequest.this);
					
				}else if(requestType == 4) {
					
					if(Users.size() > 0 && actualRecentList > -1) {
						_SendRequest = new SendRequest();
						_SendRequest.execute(OnlineMenuNewRequest.this);
					}
					
				}
			}
		});
		
		// Friends
		MatchFriendText = (TextView) findViewById(R.id.match_friend_text);
		
		Button MatchFriendLeft = (Button) findViewById(R.id.match_friend_left);
		MatchFriendLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Friend and recent cursors stop at either end rather than wrapping around.
				if(actualFriendList > 0) {
					actualFriendList--;
					MatchFriendText.setText(Friends.get(actualFriendList).name);
				}
			}
		});
		
		Button MatchFriendRight = (Button) findViewById(R.id.match_friend_right);
		MatchFriendRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actualFriendList < Friends.size() - 1) {
					actualFriendList++;
					MatchFriendText.setText(Friends.get(actualFriendList).name);
				}
			}
		});
		
		// Recent users
		MatchRecentText = (TextView) findViewById(R.id.match_recent_text);
		
		Button MatchRecentUserLeft = (Button) findViewById(R.id.match_recent_left);
		MatchRecentUserLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actualRecentList > 0) {
					actualRecentList--;
					MatchRecentText.setText(Users.get(actualRecentList).name);
				}
			}
		});
		
		Button MatchRecentUserRight = (Button) findViewById(R.id.match_recent_right);
		MatchRecentUserRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actualRecentList < Users.size() - 1) {
					actualRecentList++;
					MatchRecentText.setText(Users.get(actualRecentList).name);
				}
			}
		});
		
		final LinearLayout UsernameUserView = (LinearLayout) findViewById(R.id.send_request_by_user);
		final LinearLayout  ListUserView = (LinearLayout) findViewById(R.id.send_request_list);
		final LinearLayout RandomUserView = (LinearLayout) findViewById(R.id.send_request_random);
		final LinearLayout RecentUserView = (LinearLayout) findViewById(R.id.send_request_recent);
		final LinearLayout RequestYourBet = (LinearLayout) findViewById(R.id.send_request_your_bet_option);
		
		final ScrollView sv = (ScrollView) findViewById(R.id.ScrollView01);
		
		Button UsernameUser = (Button) findViewById(R.id.button_request_match_username);
		UsernameUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each mode button shows its own panel and hides the other three. Modes 1, 2 and 4
				// also show the bet row and restore any bet set aside by random mode.
				requestType = 1;
				UsernameUserView.setVisibility(View.VISIBLE);
				ListUserView.setVisibility(View.GONE);
				RandomUserView.setVisibility(View.GONE);
				RecentUserView.setVisibility(View.GONE);
				RequestMatch.setVisibility(View.VISIBLE);
				RequestYourBet.setVisibility(View.VISIBLE);
				// The restored bet is moved back and old_match_coins cleared, so a later random
				// tap sets the current bet aside again.
				if(!old_match_coins.equals("0")) {
					match_coins = old_match_coins;
					old_match_coins = "0";
				}
			}
		});
		
		Button ListUser = (Button) findViewById(R.id.button_request_match_list);
		ListUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				requestType = 2;
				UsernameUserView.setVisibility(View.GONE);
				ListUserView.setVisibility(View.VISIBLE);
				RandomUserView.setVisibility(View.GONE);
				RecentUserView.setVisibility(View.GONE);
				RequestMatch.setVisibility(View.VISIBLE);
				RequestYourBet.setVisibility(View.VISIBLE);
				if(!old_match_coins.equals("0")) {
					match_coins = old_match_coins;
					old_match_coins = "0";
				}
				// The friend list is fetched again on every tap of this mode button.
				FacebookGetFriends();
			}
		});
		
		Button RandomUser = (Button) findViewById(R.id.button_request_match_random);
		RandomUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				requestType = 3;
				UsernameUserView.setVisibility(View.GONE);
				ListUserView.setVisibility(View.GONE);
				RandomUserView.setVisibility(View.VISIBLE);
				RecentUserView.setVisibility(View.GONE);
				RequestMatch.setVisibility(View.VISIBLE);
				RequestYourBet.setVisibility(View.GONE);
				// A random request hides the bet row. The current bet is set aside in
				// old_match_coins and the live bet becomes 0, so a random match is never played
				// for coins. A second tap keeps the bet already set aside.
				if(!match_coins.equals("0")) {
					old_match_coins = match_coins;
					match_coins = "0";
				}
			}
		});
		
		Button RecentUser = (Button) findViewById(R.id.button_request_match_recent);
		RecentUser.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				requestType = 4;
				UsernameUserView.setVisibility(View.GONE);
				ListUserView.setVisibility(View.GONE);
				RandomUserView.setVisibility(View.GONE);
				RecentUserView.setVisibility(View.VISIBLE);
				RequestMatch.setVisibility(View.VISIBLE);
				RequestYourBet.setVisibility(View.VISIBLE);
				_GetRecentUsers = new GetRecentUsers();
				// Recent opponents are fetched again on every tap; the task shows a connecting
				// message until it finishes.
				_GetRecentUsers.execute(OnlineMenuNewRequest.this);
				if(!old_match_coins.equals("0")) {
					match_coins = old_match_coins;
					old_match_coins = "0";
				}
			}
		});
		
		// Field spinner
		final Spinner spinnerField = (Spinner) findViewById(R.id.field_spinner);
		// The field spinner is backed by the field_array resource; its listener copies each
		// selection into field.
		ArrayAdapter<CharSequence> adapterField = ArrayAdapter.createFromResource(this, R.array.field_array, android.R.layout.simple_spinner_item);
		adapterField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerField.setAdapter(adapterField);
		spinnerField.setOnItemSelectedListener(new MyOnItemSelectedListenerField());
		
		final TextView FieldText = (TextView) findViewById(R.id.field_text);
		
		Button FieldLeft = (Button) findViewById(R.id.field_left);
		FieldLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Arrow buttons wrap around, e.g. with four entries, left from position 0 selects
				// position 3.
				int selected = spinnerField.getSelectedItemPosition() - 1;
				if(selected < 0) selected = spinnerField.getCount() - 1;
				spinnerField.setSelection(selected);
				// field and its label are updated at once instead of waiting for the selection
				// listener.
				field = spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
			}
		});
		
		Button FieldRight = (Button) findViewById(R.id.field_right);
		FieldRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerField.getSelectedItemPosition() + 1;
				if(selected >= spinnerField.getCount()) selected = 0;
				spinnerField.setSelection(selected);
				field = spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
			}
		});
		
		// Selects the entry equal to the saved field name. If no entry matches, the spinner keeps
		// its default position while FieldText still shows the saved name.
		for(int i = 0; i < spinnerField.getCount(); i++){
			String temp = (String) spinnerField.getItemAtPosition(i);
			if(temp.equals(field)){
				spinnerField.setSelection(i);
			}
		}
		FieldText.setText(field);
		
		// Match my team
		final TextView MyTeamText = (TextView) findViewById(R.id.change_myteam_value);
		final LinearLayout MyTeamContainer = (LinearLayout) findViewById(R.id.online_request_myteam_container);
		final LinearLayout NoMyTeamContainer = (LinearLayout) findViewById(R.id.online_request_no_myteam_container);
		
		Button MyTeamLeft = (Button) findViewById(R.id.change_myteam_left);
		MyTeamLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The flag is flipped first; the branch then follows the label text, and since the
				// label only ever holds yes or no, both arrow buttons act as the same toggle.
				myteam = !myteam;
				
				if(MyTeamText.getText().toString().equals(getString(R.string.yes))) {
					MyTeamText.setText(getString(R.string.no));
					d.setOption("default_request_myteam", "false");
					MyTeamContainer.setVisibility(View.GONE);
					NoMyTeamContainer.setVisibility(View.VISIBLE);
					// The scroll is posted so it runs after the visibility change has been laid
					// out and the new container has its height.
					sv.post(new Runnable() {
				        public void run() {
				            sv.fullScroll(View.FOCUS_DOWN);
				        }
				    });
				}else {
					MyTeamText.setText(getString(R.string.yes));
					d.setOption("default_request_myteam", "true");
					MyTeamContainer.setVisibility(View.VISIBLE);
					NoMyTeamContainer.setVisibility(View.GONE);
					sv.post(new Runnable() {
				        public void run() {
				            sv.fullScroll(View.FOCUS_DOWN);
				        }
				    });
				}
			}
		});
		
		Button MyTeamRight = (Button) findViewById(R.id.change_myteam_right);
		MyTeamRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				myteam = !myteam;
				
				if(MyTeamText.getText().toString().equals(getString(R.string.yes))) {
					MyTeamText.setText(getString(R.string.no));
					d.setOption("default_request_myteam", "false");
					MyTeamContainer.setVisibility(View.GONE);
					NoMyTeamContainer.setVisibility(View.VISIBLE);
					sv.post(new Runnable() {
				        public void run() {
				            sv.fullScroll(View.FOCUS_DOWN);
				        }
				    });
				}else {
					MyTeamText.setText(getString(R.string.yes));
					d.setOption("default_request_myteam", "true");
					MyTeamContainer.setVisibility(View.VISIBLE);
					NoMyTeamContainer.setVisibility(View.GONE);
					sv.post(new Runnable() {
				        public void run() {
				            sv.fullScroll(View.FOCUS_DOWN);
				        }
				    });
				}
			}
		});
		
		// Initial state of the my-team rows, matching the myteam value read from the options.
		if(!myteam) {
			MyTeamText.setText(getString(R.string.no));
			MyTeamContainer.setVisibility(View.GONE);
			NoMyTeamContainer.setVisibility(View.VISIBLE);
		}else {
			MyTeamText.setText(getString(R.string.yes));
			MyTeamContainer.setVisibility(View.VISIBLE);
			NoMyTeamContainer.setVisibility(View.GONE);
		}
		
		final TextView MyTeamTeamText = (TextView) findViewById(R.id.select_myteam_team);
		if(reserve_team) {
			MyTeamTeamText.setText(getString(R.string.reserve_players));
		}else {
			MyTeamTeamText.setText(getString(R.string.starting_players_league));
		}
		
		Button MyTeamTeamLeft = (Button) findViewById(R.id.change_myteam_team_left);
		MyTeamTeamLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Each tap flips the reserve flag, stores it as "true" or "false" for the next
				// visit, then updates the label; both arrows act alike.
				reserve_team = !reserve_team; 
					
				if(reserve_team) {
					d.setOption("default_request_reserve_team", "true");
				}else {
					d.setOption("default_request_reserve_team", "false");
				}
				
				if(reserve_team) {
					MyTeamTeamText.setText(getString(R.string.reserve_players));
				}else {
					MyTeamTeamText.setText(getString(R.string.starting_players_league));
				}
			}
		});
		
		Button MyTeamTeamRight = (Button) findViewById(R.id.change_myteam_team_right);
		MyTeamTeamRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				reserve_team = !reserve_team; 
					
				if(reserve_team) {
					d.setOption("default_request_reserve_team", "true");
				}else {
					d.setOption("default_request_reserve_team", "false");
				}
				
				if(reserve_team) {
					MyTeamTeamText.setText(getString(R.string.reserve_players));
				}else {
					MyTeamTeamText.setText(getString(R.string.starting_players_league));
				}
			}
		});
		
		// Local Color 2 layout
		final RelativeLayout localColor2 = (RelativeLayout) findViewById(R.id.local_color2_layout);
		
		// Local Style
		final Spinner spinnerLocalStyle = (Spinner) findViewById(R.id.local_style_spinner);
		ArrayAdapter<CharSequence> adapterLocalStyle = ArrayAdapter.createFromResource(this, R.array.style_array, android.R.layout.simple_spinner_item);
		adapterLocalStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalStyle.setAdapter(adapterLocalStyle);
		
		Button LocalStyleLeft = (Button) findViewById(R.id.local_style_left);
		LocalStyleLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Style arrows wrap like the field ones. Style position 0 hides the second colour
				// row and any other position shows it.
				int selected = spinnerLocalStyle.getSelectedItemPosition() - 1;
				if(selected < 0) selected = spinnerLocalStyle.getCount() - 1;
				spinnerLocalStyle.setSelection(selected);
				if(selected == 0) {
					localColor2.setVisibility(View.INVISIBLE);
				}else {
					localColor2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button LocalStyleRight = (Button) findViewById(R.id.local_style_right);
		LocalStyleRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalStyle.getSelectedItemPosition() + 1;
				if(selected >= spinnerLocalStyle.getCount()) selected = 0;
				spinnerLocalStyle.setSelection(selected);
				if(selected == 0) {
					localColor2.setVisibility(View.INVISIBLE);
				}else {
					localColor2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The style listener is attached after the adapter, and it fills local_style and redraws
		// the preview.
		spinnerLocalStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalStyle());
				
		// Local Color
		final Spinner spinnerLocalColor = (Spinner) findViewById(R.id.local_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor.setAdapter(adapterLocalColor);
		
		Button LocalColorLeft = (Button) findViewById(R.id.local_color_left);
		LocalColorLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The three colour spinners use the same wrapping arrows; their listeners store
				// the value and redraw the preview.
				int selected = spinnerLocalColor.getSelectedItemPosition() - 1;
				if(selected < 0) selected = spinnerLocalColor.getCount() - 1;
				spinnerLocalColor.setSelection(selected);
			}
		});
		
		Button LocalColorRight = (Button) findViewById(R.id.local_color_right);
		LocalColorRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalColor.getSelectedItemPosition() + 1;
				if(selected >= spinnerLocalColor.getCount()) selected = 0;
				spinnerLocalColor.setSelection(selected);
			}
		});
		
		spinnerLocalColor.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor());
		
		// Local Color 2
		final Spinner spinnerLocalColor2 = (Spinner) findViewById(R.id.local_color2_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor2 = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor2.setAdapter(adapterLocalColor2);
		
		Button LocalColor2Left = (Button) findViewById(R.id.local_color2_left);
		LocalColor2Left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalColor2.getSelectedItemPosition() - 1;
				if(selected < 0) selected = spinnerLocalColor2.getCount() - 1;
				spinnerLocalColor2.setSelection(selected);
			}
		});
		
		Button LocalColor2Right = (Button) findViewById(R.id.local_color2_right);
		LocalColor2Right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalColor2.getSelectedItemPosition() + 1;
				if(selected >= spinnerLocalColor2.getCount()) selected = 0;
				spinnerLocalColor2.setSelection(selected);
			}
		});
		
		spinnerLocalColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor2());
		
		// Local Number Color
		final Spinner spinnerLocalNumber = (Spinner) findViewById(R.id.local_number_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalNumber = ArrayAdapter.createFromResource(this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalNumber.setAdapter(adapterLocalNumber);
		
		Button LocalColorNumberLeft = (Button) findViewById(R.id.local_number_color_left);
		LocalColorNumberLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalNumber.getSelectedItemPosition() - 1;
				if(selected < 0) selected = spinnerLocalNumber.getCount() - 1;
				spinnerLocalNumber.setSelection(selected);
			}
		});
		
		Button LocalColorNumberRight = (Button) findViewById(R.id.local_number_color_right);
		LocalColorNumberRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int selected = spinnerLocalNumber.getSelectedItemPosition() + 1;
				if(selected >= spinnerLocalNumber.getCount()) selected = 0;
				spinnerLocalNumber.setSelection(selected);
			}
		});
		
		spinnerLocalNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalNumber());
		
		// Numbers
		final ImageView banner = (ImageView) findViewById(R.id.online_username_icon);
		
		final TextView tv_local_number_1 = (TextView) findViewById(R.id.local_number_1);
		Button ln1l = (Button) findViewById(R.id.local_number_1_left);
		ln1l.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Numbers wrap, e.g. left from 0 gives 99 and right from 99 gives 0.
				if(local_number_1 > 0) {
					local_number_1 = local_number_1 - 1;
				}else {
					local_number_1 = 99;
				}
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus();
			}
		});
		Button ln1r = (Button) findViewById(R.id.local_number_1_right);
		ln1r.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_1 < 99) {
					local_number_1 = local_number_1 + 1;
				}else {
					local_number_1 = 0;
				}
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus();
			}
		});
		
		final TextView tv_local_number_2 = (TextView) findViewById(R.id.local_number_2);
		Button ln2l = (Button) findViewById(R.id.local_number_2_left);
		ln2l.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_2 > 0) {
					local_number_2 = local_number_2 - 1;
				}else {
					local_number_2 = 99;
				}
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus();
			}
		});
		Button ln2r = (Button) findViewById(R.id.local_number_2_right);
		ln2r.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_2 < 99) {
					local_number_2 = local_number_2 + 1;
				}else {
					local_number_2 = 0;
				}
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus();
			}
		});
		
		final TextView tv_local_number_3 = (TextView) findViewById(R.id.local_number_3);
		Button ln3l = (Button) findViewById(R.id.local_number_3_left);
		ln3l.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_3 > 0) {
					local_number_3 = local_number_3 - 1;
				}else {
					local_number_3 = 99;
				}
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus();
			}
		});
		Button ln3r = (Button) findViewById(R.id.local_number_3_right);
		ln3r.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_3 < 99) {
					local_number_3 = local_number_3 + 1;
				}else {
					local_number_3 = 0;
				}
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus();
			}
		});
		
		final TextView tv_local_number_4 = (TextView) findViewById(R.id.local_number_4);
		Button ln4l = (Button) findViewById(R.id.local_number_4_left);
		ln4l.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_4 > 0) {
					local_number_4 = local_number_4 - 1;
				}else {
					local_number_4 = 99;
				}
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus();
			}
		});
		Button ln4r = (Button) findViewById(R.id.local_number_4_right);
		ln4r.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_4 < 99) {
					local_number_4 = local_number_4 + 1;
				}else {
					local_number_4 = 0;
				}
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus();
			}
		});
		
		final TextView tv_local_number_5 = (TextView) findViewById(R.id.local_number_5);
		Button ln5l = (Button) findViewById(R.id.local_number_5_left);
		ln5l.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_5 > 0) {
					local_number_5 = local_number_5 - 1;
				}else {
					local_number_5 = 99;
				}
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus();
			}
		});
		Button ln5r = (Button) findViewById(R.id.local_number_5_right);
		ln5r.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(local_number_5 < 99) {
					local_number_5 = local_number_5 + 1;
				}else {
					local_number_5 = 0;
				}
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus();
			}
		});
		
		// Teams
		Button LocalTeamLeft = (Button) findViewById(R.id.change_local_left);
		LocalTeamLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The left button steps to the next team in order and stops at totalTeams, e.g.
				// with three teams it does nothing when team 3 is shown.
				if(local_i < totalTeams) {
					
					local_i = local_i + 1;
					Team local = d.getTeamByOrder(local_i);
					
					// If no team exists at that order the cursor still moves but the editor keeps
					// its previous contents.
					if(local != null) {
						localName.setText(local.name);
						for(int i = 0; i < spinnerLocalStyle.getCount(); i++){
							String temp = (String) spinnerLocalStyle.getItemAtPosition(i);
							if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
						}
						for(int i = 0; i < spinnerLocalColor.getCount(); i++){
							String temp = (String) spinnerLocalColor.getItemAtPosition(i);
							if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
						}
						
						// For a "Plain" team the second colour row is hidden and its spinner is
						// left as it was; only other styles load the team's second colour.
						if(local.shirtStyle.equals("Plain")) {
							localColor2.setVisibility(View.INVISIBLE);
						}else {
							localColor2.setVisibility(View.VISIBLE);
							
							for(int i = 0; i < spinnerLocalColor2.getCount(); i++){
								String temp = (String) spinnerLocalColor2.getItemAtPosition(i);
								if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
							}
						}
						
						for(int i = 0; i < spinnerLocalNumber.getCount(); i++){
							String temp = (String) spinnerLocalNumber.getItemAtPosition(i);
							if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
						}
						
						local_number_1 = local.number_1;
						tv_local_number_1.setText(Integer.toString(local_number_1));
						
						local_number_2 = local.number_2;
						tv_local_number_2.setText(Integer.toString(local_number_2));
						
						local_number_3 = local.number_3;
						tv_local_number_3.setText(Integer.toString(local_number_3));
						
						local_number_4 = local.number_4;
						tv_local_number_4.setText(Integer.toString(local_number_4));
						
						local_number_5 = local.number_5;
						tv_local_number_5.setText(Integer.toString(local_number_5));
					}
				}
			}
		});
		
		Button LocalTeamRight = (Button) findViewById(R.id.change_local_right);
		LocalTeamRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The right button steps back toward team 1 and stops there.
				if(local_i > 1) {
					
					local_i = local_i - 1;
					Team local = d.getTeamByOrder(local_i);
					
					if(local != null) {
						localName.setText(local.name);
						
						for(int i = 0; i < spinnerLocalStyle.getCount(); i++){
							String temp = (String) spinnerLocalStyle.getItemAtPosition(i);
							if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
						}
						for(int i = 0; i < spinnerLocalColor.getCount(); i++){
							String temp = (String) spinnerLocalColor.getItemAtPosition(i);
							if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
						}
						
						if(local.shirtStyle.equals("Plain")) {
							localColor2.setVisibility(View.INVISIBLE);
						}else {
							localColor2.setVisibility(View.VISIBLE);
							
							for(int i = 0; i < spinnerLocalColor2.getCount(); i++){
								String temp = (String) spinnerLocalColor2.getItemAtPosition(i);
								if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
							}
						}
						
						for(int i = 0; i < spinnerLocalNumber.getCount(); i++){
							String temp = (String) spinnerLocalNumber.getItemAtPosition(i);
							if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
						}
						
						local_number_1 = local.number_1;
						tv_local_number_1.setText(Integer.toString(local_number_1));
						
						local_number_2 = local.number_2;
						tv_local_number_2.setText(Integer.toString(local_number_2));
						
						local_number_3 = local.number_3;
						tv_local_number_3.setText(Integer.toString(local_number_3));
						
						local_number_4 = local.number_4;
						tv_local_number_4.setText(Integer.toString(local_number_4));
						
						local_number_5 = local.number_5;
						tv_local_number_5.setText(Integer.toString(local_number_5));
					}
				}
			}
		});
		
		// The first team's second colour is loaded whatever its style; visibility of that row is
		// set further down from the style spinner position.
		if(local != null) {
			localName.setText(local.name);
			
			for(int i = 0; i < spinnerLocalStyle.getCount(); i++){
				String temp = (String) spinnerLocalStyle.getItemAtPosition(i);
				if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
			}
			for(int i = 0; i < spinnerLocalColor.getCount(); i++){
				String temp = (String) spinnerLocalColor.getItemAtPosition(i);
				if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
			}
			for(int i = 0; i < spinnerLocalColor2.getCount(); i++){
				String temp = (String) spinnerLocalColor2.getItemAtPosition(i);
				if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
			}
			for(int i = 0; i < spinnerLocalNumber.getCount(); i++){
				String temp = (String) spinnerLocalNumber.getItemAtPosition(i);
				if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
			}
			
			local_number_1 = local.number_1;
			tv_local_number_1.setText(Integer.toString(local_number_1));
			
			local_number_2 = local.number_2;
			tv_local_number_2.setText(Integer.toString(local_number_2));
			
			local_number_3 = local.number_3;
			tv_local_number_3.setText(Integer.toString(local_number_3));
			
			local_number_4 = local.number_4;
			tv_local_number_4.setText(Integer.toString(local_number_4));
			
			local_number_5 = local.number_5;
			tv_local_number_5.setText(Integer.toString(local_number_5));
		}
		
		final TextView MatchCoinsText = (TextView) findViewById(R.id.match_coins_text);
		
		Button MatchCoinsLeft = (Button) findViewById(R.id.match_coins_left);
		MatchCoinsLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The bet steps down by an amount that depends on its size: 25 below 100, 50 below
				// 500, 100 below 1000, 250 below 5000, 500 below 10000, else 1000. E.g. 100 goes
				// to 50 and 1000 goes to 750.
				Integer int_match_coins = Integer.parseInt(match_coins);
				if(int_match_coins > 0) {
					
					if(int_match_coins < 100 && (int_mycoins >= (int_match_coins - 25))) {
						int_match_coins = int_match_coins - 25;
					}else if(int_match_coins < 500) {
						int_match_coins = int_match_coins - 50;
					}else if(int_match_coins < 1000) {
						int_match_coins = int_match_coins - 100;
					}else if(int_match_coins < 5000) {
						int_match_coins = int_match_coins - 250;
					}else if(int_match_coins < 10000) {
						int_match_coins = int_match_coins - 500;
					}else {
						int_match_coins = int_match_coins - 1000;
					}
					match_coins = int_match_coins.toString();
				}
				
				// A bet of 0 is shown with the free-match text instead of a coin count.
				if(int_match_coins > 0) {
					MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
				}else {
					MatchCoinsText.setText(getString(R.string.request_your_bet_free));
				}
			}
		});
		
		Button MatchCoinsRight = (Button) findViewById(R.id.match_coins_right);
		MatchCoinsRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Integer int_match_coins = Integer.parseInt(match_coins);
				// The bet rises only while below the balance, and only by a step that still fits
				// within it. E.g. with a balance of 200, a bet of 75 goes to 100, then 150, then
				// 200; with a balance of 90, a bet of 75 does not change.
				if(int_match_coins < int_mycoins) {
					if(int_match_coins < 100 && (int_mycoins >= (int_match_coins + 25))) {
						int_match_coins = int_match_coins + 25;
					}else if(int_match_coins < 500 && (int_mycoins >= (int_match_coins + 50))) {
						int_match_coins = int_match_coins + 50;
					}else if(int_match_coins < 1000 && (int_mycoins >= (int_match_coins + 100))) {
						int_match_coins = int_match_coins + 100;
					}else if(int_match_coins < 5000 && (int_mycoins >= (int_match_coins + 250))) {
						int_match_coins = int_match_coins + 250;
					}else if(int_match_coins < 10000 && (int_mycoins >= (int_match_coins + 500))) {
						int_match_coins = int_match_coins + 500;
					}else if(int_mycoins >= (int_match_coins + 1000)){
						int_match_coins = int_match_coins + 1000;
					}
					match_coins = int_match_coins.toString();
					MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
				}
			}
		});
		
		// match_coins is always "0" at creation, so the free-match text is shown first.
		if(!match_coins.equals("0")) {
			MatchCoinsText.setText(match_coins + " " + getString(R.string.coins));
		}else {
			MatchCoinsText.setText(getString(R.string.request_your_bet_free));
		}
		
		// Limits
		final TextView MatchLimitText = (TextView) findViewById(R.id.match_limit_text);
		
		Button MatchLimitLeft = (Button) findViewById(R.id.match_limit_left);
		MatchLimitLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Integer int_match_limit = Integer.parseInt(match_limit);
				// The limit never drops below 1 and never rises above 9.
				if(int_match_limit > 1) {
					int_match_limit = int_match_limit - 1;
					match_limit = int_match_limit.toString();
				}
				if(int_match_limit > 0) {
					MatchLimitText.setText(match_limit + " " + getString(R.string.goals));
				}else {
					MatchLimitText.setText(getString(R.string.no_limit));
				}
			}
		});
		
		Button MatchLimitRight = (Button) findViewById(R.id.match_limit_right);
		MatchLimitRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Integer int_match_limit = Integer.parseInt(match_limit);
				if(int_match_limit < 9) {
					int_match_limit = int_match_limit + 1;
					match_limit = int_match_limit.toString();
				}
				MatchLimitText.setText(match_limit + " " + getString(R.string.goals));
			}
		});
		
		MatchLimitText.setText(match_limit + " " + getString(R.string.goals));
		
		// Faults
		final TextView FaultsText = (TextView) findViewById(R.id.match_faults_text);
		// The label is set here only for the inactive case; when faults is on, the label keeps its
		// layout text until a button is tapped.
		if(!faults) {
			FaultsText.setText(getString(R.string.inactive));
		}
		Button FaultsLeft = (Button) findViewById(R.id.match_faults_left);
		FaultsLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Left only turns faults off and right only turns it on, so repeated taps change
				// nothing.
				if(faults) {
					faults = false;
					FaultsText.setText(getString(R.string.inactive));
				}
			}
		});
		
		Button FaultsRight = (Button) findViewById(R.id.match_faults_right);
		FaultsRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!faults) {
					faults = true;
					FaultsText.setText(getString(R.string.active) + " (BETA)");
				}
			}
		});
		
		MatchLimitText.setText(match_limit + " " + getString(R.string.goals));
		
		// Runs after the first team's style has been selected, so the second colour row matches
		// it.
		if(spinnerLocalStyle.getSelectedItemPosition() == 0) {
			localColor2.setVisibility(View.INVISIBLE);
		}else {
			localColor2.setVisibility(View.VISIBLE);
		}
		
		// Ads
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		// date_ads_free is compared with the current time in seconds; 0 or a time already past
		// shows the banner. Otherwise adView stays null, which onDestroy checks.
		if(dateAdsFree==0 || System.currentTimeMillis() / 1000 > dateAdsFree ) {
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.online_match_ads);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Replaces the shirt preview background with a drawable that reads the style and colour fields
	 * each time it draws, so it always reflects the latest spinner choices.
	 */
	public void updatePreviews() {
		
		final LinearLayout local_shirt_preview = (LinearLayout) findViewById(R.id.local_shirt_preview);
		
		local_shirt_preview.setBackgroundDrawable(new Drawable() {
			
			private Paint paint = new Paint();
			
			@Override
			public void draw(Canvas canvas) {
				// The preview is sized from the container's current width, read at draw time
				// rather than when the drawable is created.
				drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, local_shirt_preview.getWidth());
			}
			
			@Override
			public int getOpacity() {
				// UNKNOWN opacity is returned because the drawn shirt need not cover the whole
				// area; alpha and colour filters are ignored.
				return PixelFormat.UNKNOWN;
			}
			
			@Override
			public void setAlpha(int alpha) {}
			
			@Override
			public void setColorFilter(ColorFilter cf) {}

		});
	}
	
	/**
	 * Selects and shows the first friend, or a fixed message when the matched list is empty;
	 * actualFriendList stays -1 in that case, so mode 2 cannot send.
	 */
	public void UpdateFbFriendsList() {
		if(Friends.size() > 0) {
			actualFriendList = 0;
			MatchFriendText.setText(Friends.get(actualFriendList).name);
		}else {
			MatchFriendText.setText("No friends found");
		}
	}
	
	/**
	 * Same for recent opponents: shows the first one, or a fixed message when none came back and
	 * actualRecentList stays as it was.
	 */
	public void UpdateRecentUsersList() {
		if(Users.size() > 0) {
			actualRecentList = 0;
			MatchRecentText.setText(Users.get(actualRecentList).name);
		}else {
			MatchRecentText.setText("No recent users found");
		}
	}
	
	/**
	 * Loads the Facebook friend list. With a valid session it requests me/friends and passes all
	 * friend ids to GenerateFbContacts; otherwise it authorizes first and calls itself again on
	 * success.
	 */
	public void FacebookGetFriends() {
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		
		TempUsers = new ArrayList<User>();
	
		// A saved token and expiry are restored into the session before the validity check;
		// missing values leave the session unchanged.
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
			mAsyncRunner.request("me/friends", new AsyncFacebookRunner.RequestListener() {
	            public void onComplete(String response, Object state) {
	                try {					                	
	                	// Each entry of the data array gives an id and a name; a missing key
	                	// throws JSONException and ends in the logging error message.
	                	JSONArray fb_friends = Util.parseJson(response).getJSONArray("data");				
						String friends_ids = "";
						for (int i=0; i<fb_friends.length(); i++){
							JSONObject fb_friend = fb_friends.getJSONObject(i);
							String id = fb_friend.getString("id");
							String name = fb_friend.getString("name");
							TempUsers.add(new User(id, name, ""));
							
							// Ids are joined with commas and no trailing comma, e.g. ids 11, 22
							// and 33 give "11,22,33"; with no friends the string is empty.
							friends_ids = friends_ids + id;
							if(i < fb_friends.length() - 1) friends_ids = friends_ids + ",";
						}
						_GenerateFbContacts = new GenerateFbContacts(friends_ids);
						_GenerateFbContacts.execute(OnlineMenuNewRequest.this);	
					} catch (JSONException e) {
						e.printStackTrace();
						showMessageBar(R.string.logging_problem, R.string.try_again, false);
					}
	            }

	            @Override
	            public void onIOException(IOException e, Object state) {
	            	showMessageBar(R.string.logging_problem, R.string.try_again, false);
	            }

	            @Override
	            public void onFileNotFoundException(FileNotFoundException e,
	                      Object state) {
	            	showMessageBar(R.string.logging_problem, R.string.try_again, false);
	            }

	            @Override
	            public void onMalformedURLException(MalformedURLException e,
	                      Object state) {
	            	showMessageBar(R.string.logging_problem, R.string.try_again, false);
	            }

	            @Override
	            public void onFacebookError(FacebookError e, Object state) {
	            	showMessageBar(R.string.logging_problem, R.string.try_again, false);
	            }  
	        });
		}else {
			// Authorization is finished through onActivityResult, which hands the result to
			// facebook.authorizeCallback; onComplete then repeats the whole fetch.
			facebook.authorize(this, facebookPerms, new Facebook.DialogListener() {
	            @Override
	            public void onComplete(Bundle values) {
	            	FacebookGetFriends();
	            }

				@Override
				public void onFacebookError(FacebookError error) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}

				@Override
				public void onError(DialogError e) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}

				@Override
				public void onCancel() {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
	        });
	    }
	}
	
	/**
	 * Shares the game on the player's Facebook wall. With a valid session it requests the profile
	 * to log in with email and id, and posts the share parameters; otherwise it authorizes and
	 * retries.
	 */
	public void FacebookShare() {
		mAsyncRunner = new AsyncFacebookRunner(facebook);
	    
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
	    	
	    	// AsyncFacebookRunner runs the profile request on its own thread, so the wall post
	    	// below starts without waiting for the login to finish.
	    	mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener(){
				@Override
				public void onComplete(String response, Object state) {
					try {
						JSONObject profile = new JSONObject(response);
						// getString throws JSONException if the profile has no email, and the
						// login call is then skipped.
						email = profile.getString("email");
						facebook_id = profile.getString("id");
						
						ic.loginFacebook(email, facebook_id);
					} catch (JSONException e) {
						e.printStackTrace();
						showMessageBar(R.string.logging_problem, R.string.try_again, false);
					} catch (IOException e) {
						e.printStackTrace();
						showMessageBar(R.string.logging_problem, R.string.try_again, false);
					}
				}
		
				@Override
				public void onIOException(IOException e, Object state) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
				
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
				
				@Override
				public void onFacebookError(FacebookError e, Object state) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
			});
	    	
			// Caption, description, picture, name and link make up the wall post content.
			Bundle parameters = new Bundle();
			parameters.putString("caption", "Crown Caps Soccer");
			parameters.putString("description", getString(R.string.online_share_message));
			parameters.putString("picture", "http://www.game-site.example/images/ccs-logo.png");
			parameters.putString("name", "Crown Caps Soccer");
			parameters.putString("link", "https://play.google.com/store/apps/details?id=cat.aat.crowncapssoccer");
			
			// The busy indicator is cleared once the post returns.
			postToFacebookWall(parameters);
	    }else {
			facebook.authorize(this, facebookPerms, new Facebook.DialogListener() {
	            @Override
	            public void onComplete(Bundle values) {
	            	FacebookShare();
	            }

				@Override
				public void onFacebookError(FacebookError error) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}

				@Override
				public void onError(DialogError e) {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}

				@Override
				public void onCancel() {
					showMessageBar(R.string.logging_problem, R.string.try_again, false);
				}
	        });
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets a pending Facebook authorization complete and trigger its
		// listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * One opponent entry: for friends, id and name come from Facebook and username from the
	 * matched list; for recent opponents all three come from the server string.
	 */
	public class User {
		String id;
		String name;
		String username;
		
		User(String _id, String _name, String _username) {
			this.id = _id;
			this.name = _name;
			this.username = _username;
		}
	}
	
	/**
	 * Fetches, for the given comma-separated Facebook ids, the entries ic.getFBFriends returns,
	 * then keeps only friends whose id appears in both lists.
	 */
	protected class GenerateFbContacts extends AsyncTask<Context, Integer, String> {
		
		String friends_ids;
		
		GenerateFbContacts(String _friends_ids) {
			this.friends_ids = _friends_ids;
		}
		
		protected String doInBackground(Context... Context) {
			String result;
			try {
				// An IOException yields "KO" and leaves friends with its previous contents.
				friends = ic.getFBFriends(user, friends_ids);
				result = "OK";
			} catch (IOException e) {
				e.printStackTrace();
				result = "KO";
			}
			return result;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Friends is rebuilt even after "KO", from whatever friends then holds.
			Friends = new ArrayList<User>();
			for(String s:friends) {
				// Each entry splits on ";;", e.g. "42;;player7" gives id "42" and username
				// "player7"; an entry without ";;" would throw on values[1].
				String [] values = s.split(";;");
				for(int i = 0; i < TempUsers.size(); i++) {
					// Every TempUsers entry with a matching id is added, so a duplicated id adds
					// the friend twice; order follows the fetched list.
					if(TempUsers.get(i).id.equals(values[0])) {
						Friends.add(new User(TempUsers.get(i).id, TempUsers.get(i).name, values[1]));
					}
				}
			}
			if(result == "KO") {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}else {
				UpdateFbFriendsList();
			}
		}
	}
	
	/**
	 * Fetches this player's recent opponents and turns each "id;;name;;username" string into a
	 * User.
	 */
	protected class GetRecentUsers extends AsyncTask<Context, Integer, String> {
	    protected String doInBackground(Context... Context) {
	    	String result;
	    	try {
	    		recentUsers = ic.getRecentUsers(user);
	    		result = "OK";
			} catch (IOException e) {
				e.printStackTrace();
				result = "KO";
			}
	    	return result;
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }

	    protected void onPreExecute() {
	        super.onPreExecute();
	        MatchRecentText.setText(R.string.connecting_to_server);
	    }

	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // Users is rebuilt from recentUsers before the result is checked, so after "KO" it
	        // holds the previous fetch.
	        Users = new ArrayList<User>();
	        for(String s:recentUsers) {
				String [] values = s.split(";;");
				// E.g. "7;;Name;;user7" gives id "7", name "Name" and username "user7"; fewer than
				// three parts would throw.
				Users.add(new User(values[0], values[1], values[2]));
			}
	        if(result == "KO") {
	        	showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
		    }else {
		    	UpdateRecentUsersList();
		    }
	    }
	}
	
	/**
	 * Resolves the opponent, sends the request with all current form values, and on acceptance
	 * stores the team and settings. Returns "OK", "KO" (I/O error or rejection with no own user
	 * id), "KO1" (opponent not resolved) or "KO2" (rejected by the server).
	 */
	protected class SendRequest extends AsyncTask<Context, Integer, String> {
	    protected String doInBackground(Context... Context) {
	    	String result;
	    	try {
	    		if(requestType == 1) {
	    			// A null id from the lookup leaves visiting_user at 0, which makes the check
	    			// below fail with "KO1".
	    			String temp = ic.getUserIdByUsername(visiting_username);
			    	if(temp != null) {
			    		visiting_user = Integer.parseInt(temp);
			    	}else {
			    		visiting_user = 0;
			    	}
	    		}else if(requestType == 2) {
	    			// Friend and recent modes look up the id by the stored username, not by the
	    			// list entry's own id.
	    			String temp = Friends.get(actualFriendList).username;
				    temp = ic.getUserIdByUsername(temp); 
				    if(temp != null) {
				    	visiting_user = Integer.parseInt(temp);
				    }else {
			    		visiting_user = 0;
			    	}
	    		}else if(requestType == 3) {
	    			visiting_user = 0;
	    		}else if(requestType == 4) {
	    			String temp = Users.get(actualRecentList).username;
				    temp = ic.getUserIdByUsername(temp); 
				    if(temp != null) {
				    	visiting_user = Integer.parseInt(temp);
				    }else {
			    		visiting_user = 0;
			    	}
	    		}
		    	
		    	// Non-random modes need both ids above 0; random mode sends with opponent 0 and no
		    	// id checks.
		    	if((requestType == 1 && user > 0 && visiting_user > 0) ||
		    		(requestType == 2 && user > 0 && visiting_user > 0) ||
		    		requestType == 3 || 
		    		(requestType == 4 && user > 0 && visiting_user > 0)) {
		    		// polla carries the goal limit and int_match_coins the bet, used for the
		    		// balance deduction after success.
		    		int polla = Integer.parseInt(match_limit);
		    		int int_match_coins = Integer.parseInt(match_coins);
		    		String tmp_local_color2;
		    		// A "Plain" shirt sends an empty second colour. Otherwise the first character
		    		// of each colour is dropped, e.g. "xABC" is sent as "ABC".
		    		if(local_style.equals("Plain")) {
		    			tmp_local_color2 = "";
		    		}else {
		    			tmp_local_color2 = local_color2.substring(1,local_color2.length());
		    		}
		    		int int_myteam = 0;
		    		if(myteam) int_myteam = 1;
		    		
		    		String response =ic.sendMatchRequest(user, visiting_user, polla, faults, field, localName.getText().toString(), local_style, 
		    				local_color.substring(1,local_color.length()),tmp_local_color2,
		    				local_color_number.substring(1,local_color_number.length()),local_number_1,local_number_2,local_number_3,local_number_4,local_number_5,match_coins, int_myteam, reserve_team);
		    		
		    		// Only the reply "1" counts as accepted; any other reply is a failure.
		    		if(response.equals("1")) {
		    			
		    			// The edited team is saved as team 1, deleted first so the saved copy
		    			// replaces the old one.
		    			Team local = new Team(1, localName.getText().toString(), false, false);
		    			local.setShirt(local_style, local_color, local_color2, local_color_number);
		        		local.number_1 = local_number_1;
		        		local.number_2 = local_number_2;
		        		local.number_3 = local_number_3;
		        		local.number_4 = local_number_4;
		        		local.number_5 = local_number_5;
		        		
		        		d.deleteTeam(local);
		        		d.saveTeam(local);
		        		d.setOption("match_limit", match_limit.toString());
		        		d.setOption("field", field);
		        		if(faults) {
		        			d.setOption("online_faults", "true");
		        		}else {
		        			d.setOption("online_faults", "false");
		        		}
		        		
		        		// The bet comes off the in-memory balance and is stored, e.g. a balance of
		        		// 500 and a bet of 100 leaves "400".
		        		int_mycoins = int_mycoins - int_match_coins; 
		        		d.setOption("mycoins", Integer.toString(int_mycoins));
		    			
		    			result = "OK";
		    		}else {
		    			// A rejection is "KO2" when this player has an id, else "KO"; both
		    			// failures leave settings and balance untouched.
		    			if(user > 0) {
		    				result = "KO2";
		    			}else {
		    				result = "KO";
		    			}
		    		}
		    	}else {
		    		// The opponent id did not resolve, or this player's id is not above 0.
		    		result = "KO1";
		    	}
	    		
			} catch (IOException e) {
				e.printStackTrace();
				result = "KO";
			}
	    	return result;
	    }
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	    }

	    protected void onPreExecute() {
	        super.onPreExecute();
	        // A busy indicator covers the screen while the request is sent; onPostExecute clears
	        // it first.
	        activityBusy("Sending request...");
	    }

	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        activityFree();
	        
	        // Each result code maps to its own message; only "OK" reaches the success branch.
	        if(result == "KO") {
	        	showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
		    }else if(result == "KO1") {
		    	showMessageBar(R.string.user_not_found, R.string.try_with_another_one, false);
		    }else if(result == "KO2") {
		    	showMessageBar(R.string.user_also_play, R.string.try_with_another_one, false);
		    }else {
		    	// On success the confirmation is shown, changeScreen is set and the activity
		    	// finishes.
		    	showMessageBar(R.string.match_sended_title, R.string.match_sended_message, true);
		    	changeScreen = true;
		    	finish();
		    }
	    }
	}
	
	// Spinner listeners that store the selected values
	public class MyOnItemSelectedListenerField implements AdapterView.OnItemSelectedListener {
	    /**
	     * Copies each chosen field name into field, which SendRequest sends and stores on success.
	     */
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	field = parent.getItemAtPosition(pos).toString();
	    }

	    public void onNothingSelected(AdapterView parent) {
	    }
	}
	
	public class MyOnItemSelectedListenerLocalStyle implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	// Style, colour, second colour and number colour listeners each store their value and
	    	// redraw the preview, which reads all four fields.
	    	local_style = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    }

	    public void onNothingSelected(AdapterView<?> arg0) { 
	    	
	    }
	}
	
	public class MyOnItemSelectedListenerLocalColor implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	// The stored colour keeps its first character; SendRequest removes it only when
	    	// sending.
	    	local_color = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) {
	        
	    }
	}
	
	public class MyOnItemSelectedListenerLocalColor2 implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	local_color2 = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) {
	        
	    }
	}
	
	public class MyOnItemSelectedListenerLocalNumber implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	// The number colour is stored whole and sent without its first character.
	    	local_color_number = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    }
	
	    public void onNothingSelected(AdapterView<?> parent) {
	        
	    }
	}
}
