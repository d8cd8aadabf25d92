package cat.aat.crowncapssoccer;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.ads.AdView;
import java.util.ArrayList;

/**
 * Team screen state whose fields start at fixed defaults (plain style, white colors, numbers 1 to
 * 5) until other values are assigned.
 */
public class MyTeamTeam  extends CCSActivity  {
	
	private LinearLayout StoreNewCC;
	private TextView StoreDesc;
	private Button BuyPlayer;
	private TextView FieldText;
	private TextView OnlineCoins;
	private Button SaveProfile;
	int gkId,gkIdb;
	ArrayList<Integer> playerId,playerIdb;
	protected getMyTeamTeam _getMyTeamTeam;
	protected UpdateMyTeamTeam _UpdateMyTeamTeam;
	protected getNewCC _getNewCC;
    protected transferPlayer _transferPlayer;
    protected deletePlayer _deletePlayer;
	private Button TransfersButton;
	private AdView adView;
	private ArrayList<Player> gk;
	private ArrayList<Player> pl;
	private RelativeLayout localColor2;
	private RelativeLayout visitingColor2;
	private TextView name;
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
	int user = 0;
	private String local_style = "Plain";
	private String local_color = "#FFFFFF";
	private String local_color2 = "#FFFFFF";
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
	private String local_color_number = "#000000";
	private String visiting_color_number = "#FFFFFF";
	private String field = "Wood";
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
	int price = 5000;
	private int int_mycoins = 0;
	private String match_coins = "100";
	private boolean first_check = true;
	
    @Override
    public void onResume() {
       super.onResume();  
  	
	      // Set back to true on every resume, before any fetch starts, so each return to this
	      // screen begins with the flag set again.
	      first_check=true;
	      
	      // When isAvailable() returns false, nothing is fetched and the team fields keep their
	      // current or default values.
	      if(isAvailable()){
	    	  // A new instance is created on each resume instead of reusing the earlier one.
	    	  _getMyTeamTeam = new getMyTeamTeam();
	          _getMyTeamTeam.execute(new Context[]{this});
	      }
	      // Read on every resume, even when isAvailable() is false. Integer.parseInt throws
	      // NumberFormatException if the stored value is not a plain decimal integer, and "0" is
	      // used only when the option is absent.
	      int_mycoins = Integer.parseInt(d.getOption("mycoins", "0"));
	      // OnlineCoins must already be assigned when onResume runs, or this throws
	      // NullPointerException.
	      OnlineCoins.setText(Integer.toString(int_mycoins));
		  
    }
	
}
