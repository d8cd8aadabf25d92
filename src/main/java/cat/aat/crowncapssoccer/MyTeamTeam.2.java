package cat.aat.crowncapssoccer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * Screen for editing the team's kit, shirt numbers and playing field, and for buying a new player
 * with coins. Kit values are loaded from the local store d. On save they are written back to d and
 * the UpdateMyTeamTeam task is started.
 */
public class MyTeamTeam extends CCSActivity {
	int user=0;
	private ScrollView sv;
	private Button BuyPlayer;
	private Button TransfersButton;
	private TextView OnlineCoins;
	private LinearLayout StoreNewCC;
	private TextView StoreDesc;
	private Button SaveProfile;
	private TextView name;
	/**
	 * Each kit value has a default that is used until the loaded team replaces it in onCreate.
	 */
	private String local_style="Plain";
	private Spinner spinnerLocalStyle;
	private String local_color="#FFFFFF";
	private String local_color2="#FFFFFF";
	private Spinner spinnerLocalColor;
	private Spinner spinnerLocalColor2;
	private TextView tv_local_number_1;
	private TextView tv_local_number_2;
	private TextView tv_local_number_3;
	private TextView tv_local_number_4;
	private TextView tv_local_number_5;
	private int local_number_1=1;
	private int local_number_2=2;
	private int local_number_3=3;
	private int local_number_4=4;
	private int local_number_5=5;
	private TextView tv_local_number_1b;
	private TextView tv_local_number_2b;
	private TextView tv_local_number_3b;
	private TextView tv_local_number_4b;
	private TextView tv_local_number_5b;
	private int local_number_1b=1;
	private int local_number_2b=2;
	private int local_number_3b=3;
	private int local_number_4b=4;
	private int local_number_5b=5;
	private String visiting_style="Plain";
	private String visiting_color="#FFFFFF";
	private String visiting_color2="#000000";
	private String local_color_number="#000000";
	private String visiting_color_number="#FFFFFF";
	private RelativeLayout localColor2;
	private RelativeLayout visitingColor2;
	private Spinner spinnerVisitingStyle;
	private Spinner spinnerVisitingColor;
	private Spinner spinnerVisitingColor2;
	private Spinner spinnerLocalNumber;
	private Spinner spinnerVisitingNumber;
	private String field="Wood";
	private TextView FieldText;
	private Spinner spinnerField;
	/**
	 * Coin cost of one player purchase. It is compared with the stored mycoins balance and also
	 * shown in the store text.
	 */
	int price=5000;
	private int int_mycoins=0;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteam_team);
		
		// The online user is validated before its id is copied into user.
		validateOnlineUser();
		user=online_user_id;

		// Loading the team from the network is only started when isAvailable() is true. Without it
		// the screen shows only what is stored locally in d.
		if (isAvailable()) {
			_getMyTeamTeam=new getMyTeamTeam();
			_getMyTeamTeam.execute(new Context[]{this});
		}

		TextView OnlineUsername=(TextView) findViewById(R.id.online_username);
		OnlineCoins=(TextView) findViewById(R.id.online_coins);
		OnlineUsername.setText(d.getOption("myusername","-"));
		// Integer.parseInt throws NumberFormatException if the stored option is not a plain
		// integer. The "0" default only covers a missing option. int_mycoins is read once here and
		// is not updated by purchases made later on this screen.
		int_mycoins=Integer.parseInt(d.getOption("mycoins","0"));
		OnlineCoins.setText(Integer.toString(int_mycoins));
		StoreNewCC=(LinearLayout) findViewById(R.id.store_new_player);
		
		name=(TextView) findViewById(R.id.edit_local);
		Team local=d.getTeamByOrder(1);
		Team visitante=d.getTeamByOrder(2);
		name.setText(local.name);
		local_style=local.shirtStyle;
		local_color=local.shirtColor;
		// A null second colour keeps the "#FFFFFF" default, so local_color2 never becomes null
		// here. The same applies to visiting_color2 below, whose default is "#000000".
		if (local.shirtColor2!=null)
		local_color2=local.shirtColor2;
		local_color_number=local.numberColor;
		visiting_style=visitante.shirtStyle;
		visiting_color=visitante.shirtColor;
		if (visitante.shirtColor2!=null)
		visiting_color2=visitante.shirtColor2;
		visiting_color_number=visitante.numberColor;
		
		// Only the first set of numbers is loaded from the team. The "b" set keeps its field
		// defaults of 1 to 5, since nothing on this screen loads them.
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

			MyteamTeamView.setVisibility(View.VISIBLE);
			MyteamLineupView.setVisibility(View.GONE);
			MyteamRosterView.setVisibility(View.GONE);

			Button MyteamTeamButton = (Button)findViewById(R.id.button_myteam_team_team);
			MyteamTeamButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyteamTeamView.setVisibility(View.VISIBLE);
					MyteamLineupView.setVisibility(View.GONE);
					MyteamRosterView.setVisibility(View.GONE);
					// sv is assigned further down in onCreate. These tab listeners only read it
					// when clicked, by which time it has been set.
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
					Intent FirstStart = new Intent(MyTeamTeam.this, MyTeamTransfersHistory.class);
					// changeScreen is set to true before every activity started from this screen.
					changeScreen=true;
					startActivity(FirstStart);
				}
			});
			
			Button OnlineCoinsAdd = (Button)findViewById(R.id.online_coins_add);
			OnlineCoinsAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When isAvailable() is false the click does nothing, and the purchase screen
					// is not opened.
					if (isAvailable()) {
					Intent OnlineProfile = new Intent(MyTeamTeam.this, InAppPurchase.class);
					changeScreen=true;
					startActivity(OnlineProfile);
					}
				}
			});
		
		sv=(ScrollView) findViewById(R.id.ScrollView01);
		StoreDesc=(TextView) findViewById(R.id.store_info_text);
		StoreDesc.setText(getString(R.string.store_info)+" "+Integer.toString(price));
		BuyPlayer = (Button)findViewById(R.id.button_buy_player);
		TransfersButton = (Button)findViewById(R.id.button_myteam_transfers);
		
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
				// The balance is re-read from the stored option on every click, not from
				// int_mycoins. The coins are deducted locally as soon as the getNewCC task is
				// started, without waiting for its result.
				if (Integer.parseInt(d.getOption("mycoins","0"))>=price) {
					_getNewCC=new getNewCC();
					_getNewCC.execute(new Context[]{MyTeamTeam.this});
					d.setOption("mycoins", Integer.toString(Integer.parseInt(d.getOption("mycoins","0"))-price));
					OnlineCoins.setText(d.getOption("mycoins","0"));
				}
				
				// The button state is re-evaluated after the deduction so it hides as soon as one
				// more purchase is unaffordable. For example, with 12000 coins and price 5000, the
				// first buy leaves 7000 and the button stays visible. The second leaves 2000 and
				// shows the store_no_money text instead.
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
				Intent FirstStart = new Intent(MyTeamTeam.this, MyTeamTransfers.class);
				changeScreen=true;
				startActivity(FirstStart);
			}
		});
		
		SaveProfile = (Button)findViewById(R.id.button_save_profile);
		// The save button starts hidden, and nothing on this screen makes it visible again.
		SaveProfile.setVisibility(View.GONE);
		SaveProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The Team built with order 2 receives the visiting-side settings and the one with
				// order 1 receives the local-side settings. This matches getTeamByOrder(1) and
				// getTeamByOrder(2) used when the screen loads, despite the variable names. Both
				// take their name from the single edit field.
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
				d.setOption("field",field);
				// Both teams are deleted before either is saved. Keep deletion ahead of saving so
				// neither saveTeam call is followed by a delete that removes the freshly written
				// team.
				d.deleteTeam(local);
				d.deleteTeam(visitante);
				d.saveTeam(local);
				d.saveTeam(visitante);
				// The update task is started only after both teams and the field option have been
				// written locally.
				_UpdateMyTeamTeam=new UpdateMyTeamTeam(true);
				_UpdateMyTeamTeam.execute(new Context[]{MyTeamTeam.this});
			}
		});
		
		localColor2=(RelativeLayout) findViewById(R.id.local_color2_layout);
		spinnerLocalStyle =(Spinner) findViewById(R.id.local_style_spinner);
		ArrayAdapter<CharSequence> adapterLocalStyle = ArrayAdapter.createFromResource(this,R.array.style_array, android.R.layout.simple_spinner_item);
		adapterLocalStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalStyle.setAdapter(adapterLocalStyle);

		Button LocalStyleLeft = (Button)findViewById(R.id.local_style_left);
		LocalStyleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The arrows cycle through the spinner in both directions. Left from the first
				// item goes to the last one, and right from the last item goes back to the first.
				int pos=spinnerLocalStyle.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerLocalStyle.getCount()-1;
				spinnerLocalStyle.setSelection(pos);
				// Position 0 of style_array is treated as the single-colour style, so the second
				// colour row is hidden there. The startup code below tests for "Plain" instead, so
				// that entry must stay first in the array for both checks to agree.
				if (pos==0) localColor2.setVisibility(View.INVISIBLE);
				else localColor2.setVisibility(View.VISIBLE);
			}
		});

		Button LocalStyleRight = (Button)findViewById(R.id.local_style_right);
		LocalStyleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerLocalStyle.getSelectedItemPosition()+1;
				if (pos>=spinnerLocalStyle.getCount()) pos=0;
				spinnerLocalStyle.setSelection(pos);
				if (pos==0) localColor2.setVisibility(View.INVISIBLE);
				else localColor2.setVisibility(View.VISIBLE);
			}
		});
		
		spinnerLocalStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalStyle());

		spinnerLocalColor =(Spinner) findViewById(R.id.local_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor = ArrayAdapter.createFromResource(this,R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor.setAdapter(adapterLocalColor);

		Button LocalColorLeft = (Button)findViewById(R.id.local_color_left);
		LocalColorLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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

		spinnerLocalNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalNumber());

		final ImageView banner=(ImageView) findViewById(R.id.online_username_icon);

		tv_local_number_1=(TextView) findViewById(R.id.local_number_1);
		Button ln1l=(Button) findViewById(R.id.local_number_1_left);
		ln1l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shirt numbers wrap within 0 to 99. Left from 0 gives 99, and right from 99 gives
				// 0. The displayed text is refreshed on every step, because the field alone does
				// not update the view.
				if( local_number_1>0 ) local_number_1=local_number_1-1;else local_number_1=99;
				tv_local_number_1.setText(Integer.toString(local_number_1));
				// Focus is moved to the username icon after each number change.
				banner.requestFocus();
			}
		});
		Button ln1r=(Button) findViewById(R.id.local_number_1_right);
		ln1r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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

		spinnerVisitingNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingNumber());

		spinnerField =(Spinner) findViewById(R.id.field_spinner);
		ArrayAdapter<CharSequence> adapterField = ArrayAdapter.createFromResource(this,R.array.field_array, android.R.layout.simple_spinner_item);
		adapterField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerField.setAdapter(adapterField);
		spinnerField.setOnItemSelectedListener(new MyOnItemSelectedListenerField());
		FieldText=(TextView) findViewById(R.id.field_text);
		
		Button FieldLeft = (Button)findViewById(R.id.field_left);
		FieldLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos=spinnerField.getSelectedItemPosition()-1;
				if (pos<0) pos=spinnerField.getCount()-1;
				spinnerField.setSelection(pos);
				// The arrows set field and FieldText directly from the new selection. The spinner
				// listener also sets field but never updates FieldText, so a choice made through
				// the dropdown is saved without changing that label.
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
		
		// The stored field name is matched against the field_array entries. A value not in the
		// array leaves the spinner on its first item, while FieldText still shows the stored text.
		for( int i = 0; i < spinnerField.getCount(); i++ ) {
			String temp = (String) spinnerField.getItemAtPosition( i );
			if( temp.equals( field ))  spinnerField.setSelection( i );
		}
		FieldText.setText(field);

		// The selection loops run after every listener has been attached, so the chosen positions
		// are reported back through those listeners and refresh the previews. If several entries
		// match, the last one wins. If none match, the spinner stays on its first item.
		for( int i = 0; i < spinnerLocalStyle.getCount(); i++ ) {
			String temp = (String) spinnerLocalStyle.getItemAtPosition( i );
			if( temp.equals( local_style ))  spinnerLocalStyle.setSelection( i );
		}
		for( int i = 0; i < spinnerLocalColor.getCount(); i++ ) {
			String temp = (String) spinnerLocalColor.getItemAtPosition( i );
			// Entries in color_array are compared as text with the stored colour strings, such as
			// "#FFFFFF". Their wording must therefore match the form the Team colour fields use.
			if( temp.equals( local_color ))  spinnerLocalColor.setSelection( i );
		}
		// The second colour spinner is only positioned when the style is not "Plain". Otherwise it
		// stays on its first entry, and local_color2 keeps the loaded value or its "#FFFFFF"
		// default.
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
		// This and the following visiting loops compare against the loaded Team object rather than
		// the visiting_* fields. The only difference arises when shirtColor2 is null: a null value
		// matches no entry, so that spinner stays on its first item.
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

		// The number views are filled only after all fields have their final values, including the
		// loaded first set.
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
		// The ad view is only created and added when ads are due. adView stays null otherwise.
		if (dateAdsFree==0 || (System.currentTimeMillis() / 1000L) > dateAdsFree) {
		adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.online_ads);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		}
	}

	/**
	 * Each selection listener copies the chosen item's text into its field and redraws the kit
	 * previews. onNothingSelected leaves the previous value in place.
	 */
	public class MyOnItemSelectedListenerVisitingNumber implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visiting_color_number = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Unlike the kit listeners, this one does not redraw previews and does not update FieldText.
	 */
	public class MyOnItemSelectedListenerField implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			field = parent.getItemAtPosition(pos).toString();
		}
		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}

	public class MyOnItemSelectedListenerLocalNumber implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			local_color_number = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class MyOnItemSelectedListenerVisitingColor2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visiting_color2 = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	public class MyOnItemSelectedListenerVisitingColor implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visiting_color = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	public class MyOnItemSelectedListenerVisitingStyle implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			visiting_style = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Task handles are kept in fields and replaced each time a task is started. Each task instance
	 * is executed once.
	 */
	protected UpdateMyTeamTeam _UpdateMyTeamTeam;
	
	protected getMyTeamTeam _getMyTeamTeam;
	protected getNewCC _getNewCC;

}
