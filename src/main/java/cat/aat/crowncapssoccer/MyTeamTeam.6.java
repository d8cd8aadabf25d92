package cat.aat.crowncapssoccer;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Background tasks of the MyTeamTeam activity: loading the user's team and
 * filling the screen with it, getting a new crown cap and saving the team.
 */
public class MyTeamTeam extends CCSActivity {

	// Layout elements related to the team name and the store
	private TextView name;
	private TextView FieldText;
	private TextView StoreDesc;
	private Button BuyPlayer;
	private ScrollView sv;
	private Button SaveProfile;
	// Listas de jugadores y porteros 
	private ArrayList<Player> pl;
	private ArrayList<Player> gk;
	// Color y estilo de la equipación local (y número)
	private String local_style = "Plain";
	private String local_color = "#FFFFFF";
	private String local_color2 = "#FFFFFF";
	private String local_color_number = "#000000";
	// Color y estilo de la equipación visitante (y número)
	private String visiting_style = "Plain";
	private String visiting_color = "#FFFFFF";
	private String visiting_color2 = "#000000";
	private String visiting_color_number = "#FFFFFF";
	// Campo e identificadores de los jugadores seleccionados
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
	// Números de los equipación local (y visitante) de cada jugador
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
	// Flag for reserve players active
	private boolean reserve_active;
	// Assorted UI elements
	private RelativeLayout localColor2;
	private RelativeLayout visitingColor2;
	private TextView tv_local_number_1;
	private TextView tv_local_number_2;
	private TextView tv_local_number_3;
	private TextView tv_local_number_4;
	private TextView tv_local_number_5;
	private TextView tv_local_number_1b;
	private TextView tv_local_number_2b;
	private TextView tv_local_number_3b;
	private TextView tv_local_number_4b;
	private TextView tv_local_number_5b;
	private String statistics;
	int price = 5000;
	int user = 0;
	// Layout elements related to custom team styles
	private Spinner spinnerLocalStyle;
	private Spinner spinnerLocalColor;
	private Spinner spinnerLocalColor2;
	private Spinner spinnerLocalNumber;
	private Spinner spinnerVisitingStyle;
	private Spinner spinnerVisitingColor;
	private Spinner spinnerVisitingColor2;
	private Spinner spinnerVisitingNumber;
	private Spinner spinnerField;

	/**
	 * Loads the user's team off the UI thread and, on success, fills the screen from it. The first
	 * list entry is the team record and any later entries are its players.
	 */
	protected class getMyTeamTeam extends AsyncTask<Context, Integer, String> {
		ArrayList<String> myteam_info;
		
		@Override
		protected String doInBackground(Context... params) {
			String res = "KO";
			try 
			{
				myteam_info = ic.getMyTeamTeam(online_user_id);
				// A null or empty list counts as a failure, the same as an IOException.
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
			// This compares by reference, so it holds only because doInBackground returns exactly
			// these two literals.
			if (result == "KO") {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}
			else if (result == "OK") {
				// A first entry of "0" means there is no team yet, and the screen is left
				// unchanged.
				if (!myteam_info.get(0).equals("0")) // myteam exists
				{
					sv.setVisibility(View.VISIBLE);
					SaveProfile.setVisibility(View.VISIBLE);					
					String mt = myteam_info.get(0);
					// The team record is ";;"-separated. 0 is the name, 1-4 the local style and
					// colours, 5-8 the visiting ones, 9 the field, 10-14 the starting player ids,
					// 15 the price and 16-20 the reserve ids. Fewer than 21 fields, or a
					// non-number where an int is parsed, throws here on the UI thread.
					String[] values = mt.split(";;"); // become an array
					name.setText(values[0]);
					local_style = values[1];
					// Colours arrive without '#', so "FF0000" becomes "#FF0000" to match the
					// spinner entries; UpdateMyTeamTeam strips it again before sending.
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
					price = Integer.parseInt(values[15]);
					local_player_id1b = Integer.parseInt(values[16]);
					local_player_id2b = Integer.parseInt(values[17]);
					local_player_id3b = Integer.parseInt(values[18]);
					local_player_id4b = Integer.parseInt(values[19]);
					local_player_id5b = Integer.parseInt(values[20]);
					// The buy button shows only when coins are at least the price. With 4999 coins
					// and a price of 5000 it is hidden. Missing "mycoins" counts as 0.
					if (Integer.parseInt(d.getOption("mycoins", "0")) >= price) {
						BuyPlayer.setVisibility(View.VISIBLE);
						StoreDesc.setText(getString(R.string.store_info) + " " + Integer.toString(price));
					} else {
						BuyPlayer.setVisibility(View.GONE);
						StoreDesc.setText(getString(R.string.store_no_money) + " " + Integer.toString(price));
					}
					// Shirt numbers are always reset to 1-5 on load; the team record carries none.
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
					// Both lists are rebuilt on each load, dropping any earlier contents.
					pl = new ArrayList<Player>();
					gk = new ArrayList<Player>();
					// The remaining entries are the players
					for (String player: myteam_info) {
						// Each player entry needs at least 11 ";;"-separated fields. Field 7 is
						// the position, and "GK" sends the player to gk, anything else to pl.
						if (!player.equals(mt)) { // just the players, not the team
							values = player.split(";;"); // become an array
							Player p = new Player(Integer.parseInt(values[0]), values[2], values[7], 
									Integer.parseInt(values[1]), 0, 0, null);
					        p.stat_size = Integer.parseInt(values[3]);
					        p.stat_weight = Integer.parseInt(values[4]);
					        p.stat_strength = Integer.parseInt(values[5]);
					        p.stat_posesion = Integer.parseInt(values[6]);
					        p.statistics = values[8];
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
				    // Plain has no second colour. INVISIBLE hides it but keeps its space in the
				    // layout.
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
					// This must run after pl, gk and the numbers are set, since it works from the
					// freshly loaded team.
					updatePlayers();
				}
				
			}
		}
	}

	// Save the team on the server, optionally leaving the screen afterwards
	protected class UpdateMyTeamTeam extends AsyncTask<Context, Integer, String> {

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
	    		// This drops the leading '#' added on load, so "#FFFFFF" is sent as "FFFFFF". The
	    		// colour strings must be non-empty.
	    		String tmp_local_color = local_color.substring(1, local_color.length());
	    		String tmp_local_color2;
	    		// For Plain the primary colour is sent again as the second colour, whatever
	    		// local_color2 holds.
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
	    	    loginStatus = ic.updateMyTeamTeam(user, 
	    				name.getText().toString(),
	    				tmp_local_style, tmp_local_color, tmp_local_color2, tmp_local_color_number, 
	    				visiting_style, tmp_visiting_color, tmp_visiting_color2, tmp_visiting_color_number, 
	    				local_player_id1, local_player_id2, local_player_id3, local_player_id4, local_player_id5,
	    				local_number_1, local_number_2, local_number_3, local_number_4, local_number_5,
	    				field, local_player_id1b, local_player_id2b, 
	    				local_player_id3b, local_player_id4b, local_player_id5b,
	    				local_number_1b, local_number_2b, local_number_3b, local_number_4b, local_number_5b, reserve_active);
		        // Only a reply of exactly "1" counts as saved. Null or any other reply reports the
		        // connection error.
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
				// changeScreen is set before finish() so the activity can tell a deliberate exit
				// apart.
				if (exit) {
					changeScreen = true;
					finish();
				}
			}
		}
	}

	/**
	 * Asks the server for a new crown cap and hands the reply to storeAddPlayer.
	 */
	protected class getNewCC extends AsyncTask<Context, Integer, String> {

		String cc;
		
		@Override
		protected String doInBackground(Context... params) {
			String res = "KO";
			try 
			{
				cc = ic.getNewCrownCap(online_user_id);
				// "OK" is returned whenever the call does not throw, without checking what cc
				// holds.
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
				storeAddPlayer(cc);
			}
		}
	}
}
