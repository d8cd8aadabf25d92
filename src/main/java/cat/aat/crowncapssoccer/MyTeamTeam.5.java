package cat.aat.crowncapssoccer;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MyTeamTeam extends CCSActivity{
	int user=0;
	private LinearLayout StoreNewCC;
	private ScrollView sv;

	
	private ArrayList<Player> gk;
	private ArrayList<Player> pl;
	private String statistics;
	private boolean reserve_active;
	
	private TextView name;
	
	
	private String local_style 		= "Plain";
	private String local_color 		= "#FFFFFF";
	private String local_color2 	= "#FFFFFF";
	private String visiting_style 	= "Plain";
	private String visiting_color 	= "#FFFFFF";
	private String visiting_color2 	= "#000000";
	
	
	private String local_color_number 		= "#000000";
	private String visiting_color_number 	= "#FFFFFF";
	
	private String field 			= "Wood";
	
	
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
	
	protected getMyTeamTeam _getMyTeamTeam;

	public void storeAddPlayer(String player){
		if(player!=null && !player.isEmpty()){
			// name;;number;;position;;size;;weight;;strength;;posesion;;id;;stats;;country
			String DELIMITER = ";;";
			// The record must split into at least ten ";;" fields in the order of the comment
			// above. Fewer fields throw ArrayIndexOutOfBoundsException. String.split drops
			// trailing empty fields, so an empty country also leaves values[9] missing.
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
			// id, number, size, weight, strength and possession go through Integer.parseInt, so
			// any non-numeric field throws NumberFormatException before anything is added.
			Player playercontent = new Player(Integer.parseInt(id),name, position, Integer.parseInt(newplnumber), 0, 0, null );
			playercontent.stat_size 		= Integer.parseInt(size);
			playercontent.stat_weight 		= Integer.parseInt(weight);
			playercontent.stat_strength 	= Integer.parseInt(strength);
			playercontent.stat_posesion 	= Integer.parseInt(posesion);
			playercontent.statistics 		= stats;
			playercontent.country 			= country;
			// Only the exact position "GK" goes to the goalkeeper list; every other position,
			// including "gk", goes to pl.
			if(position.equals("GK")){
				gk.add(playercontent);
			}else{
				pl.add(playercontent);
			}
			LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_players);
			// Both containers are emptied, so the screen keeps just the row for the most recently
			// added player, not one row per call.
			myteam_players.removeAllViews();
			/* ====================== PREVIEW CERCLE =======================*/
			double preview_ratio = 1.3;
			// 35 * 1.3 = 45.5, truncated to a 45-unit preview circle.
			int preview_size = (int)  (35*preview_ratio);
			/* ============================ LAYOUTS ============================*/
			LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			playerParams.setMargins(0, getSize(5), 0, getSize(5));
			
			RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The info block starts right of the preview: a 30 offset, the 45 preview and a 10
			// gap. The 30 must match the left offset used for the preview margin below.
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
				// Both branches scale the same way; only the mask drawable differs. Size 18 gives
				// (int)(18 * 1.3) = 23.
				int_local_player_size1 = (int) (Integer.parseInt(size)*preview_ratio);
			}else{
				player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				int_local_player_size1 = (int) (Integer.parseInt(size)*preview_ratio);
			}
			
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(getSize(int_local_player_size1),getSize(int_local_player_size1));
			
			RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centers the mask inside the 45-unit circle: size 23 gives (45 - 23) / 2 = 11 on top
			// and left. Sizes of 35 and up scale past 45 and make this margin zero or negative.
			player1PreviewMask.setMargins(getSize(30)+getSize((preview_size-int_local_player_size1)/2), getSize((preview_size-int_local_player_size1)/2), 0, 0);
			
			player1Preview.addView(player1Mask,player1MaskParams);
			player1Preview.setBackgroundDrawable(new Drawable() {
				  private Paint paint = new Paint();
				  public void draw(Canvas canvas) {
					  // The fields are read on every draw, so later style or color changes appear
					  // on the next redraw. The shirt number is parsed again each time.
					  drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, player1Preview.getWidth(), Integer.parseInt(newplnumber));
				  }

				  public int getOpacity() { return 0; }
				  public void setAlpha(int alpha) {}
				  public void setColorFilter(ColorFilter cf) {}
				});
			LinearLayout player1Info = new LinearLayout(this);
			player1Info.setOrientation(LinearLayout.VERTICAL);
			LinearLayout player1InfoName = new LinearLayout(this);
			player1InfoName.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView player1_flag = new ImageView(this);
			// getIdentifier returns 0 when no "zflag_" drawable exists for the country. A
			// background resource of 0 leaves the flag blank instead of throwing.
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
			// Shows the first two characters as "d.d": "18" becomes "1.8" and "180" also becomes
			// "1.8". A size with fewer than two characters throws StringIndexOutOfBoundsException.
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
			// The last stat gets no params, so no right margin follows it.
			player1Stats.addView(player1posesion);
			
			player1InfoName.addView(player1_flag,player_flagParams);
			player1InfoName.addView(player1Name);
			
			player1Info.addView(player1InfoName);
			
			
			player1Info.addView(player1Stats);
			
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			StoreNewCC.removeAllViews();
			StoreNewCC.addView(player1,playerParams);
			updatePlayers();
			// Posted so the scroll runs after the layout pass that measures the new row. Scrolling
			// right away would stop short of it.
			sv.post(new Runnable() {                
			    public void run() {                    
			        sv.fullScroll(View.FOCUS_DOWN);              
			    }
			});
		}
	}
	

	
	/**
	 * Replaces both shirt previews with drawables that read the current style and color fields
	 * when they draw. Each spinner listener calls this after changing a field, so the new value
	 * shows.
	 */
	public void updatePreviews(){
		/*================================LOCAL STYLE PREVIEW====================================*/
		final LinearLayout local_shirt_preview = (LinearLayout) findViewById(R.id.local_shirt_preview);
		
		local_shirt_preview.setBackgroundDrawable(new Drawable() {
			  private Paint paint = new Paint();
			  public void draw(Canvas canvas) {
				  drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number,local_shirt_preview.getWidth());
			  }

			  public int getOpacity() { return 0; }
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

			  public int getOpacity() { return 0; }
			  public void setAlpha(int alpha) {}
			  public void setColorFilter(ColorFilter cf) {}
			});
		
		
	}

	
	public class MyOnItemSelectedListenerLocalStyle implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_style = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	public class MyOnItemSelectedListenerLocalColor implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	public class MyOnItemSelectedListenerLocalColor2 implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color2 = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	public class MyOnItemSelectedListenerVisitingStyle implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_style = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	public class MyOnItemSelectedListenerVisitingColor implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	public class MyOnItemSelectedListenerVisitingColor2 implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color2 = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	public class MyOnItemSelectedListenerLocalNumber implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	local_color_number = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	public class MyOnItemSelectedListenerVisitingNumber implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	visiting_color_number = parent.getItemAtPosition(pos).toString();
	    	updatePreviews();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}

	public class MyOnItemSelectedListenerField implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	// The field choice is only stored; it is not part of either shirt preview, so no
	    	// redraw is triggered.
	    	field = parent.getItemAtPosition(pos).toString();
	    	
	    }
	    
	    public void onNothingSelected(AdapterView<?> arg0){
	    	
	    }
	}
	
	
	/**
	 * Sends the transfer together with both five-player id sets and the reserve flag. These fields
	 * are read on the background thread when the task runs, not when it is created.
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
				// Only IOException is mapped to "KO"; any other exception from the call is not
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
	        // Runs on the UI thread before the network call, so the busy state shows first.
	        activityBusy(R.string.connecting_to_server);
	    }
	    @Override
	    protected void onPostExecute(String result){
	        super.onPostExecute(result);
	        // Only a successful call clears the busy state and reloads the team. A fresh
	        // getMyTeamTeam is created because an AsyncTask instance can execute only once.
	        if(result == "OK"){
	        	activityFree();
	        	_getMyTeamTeam = new getMyTeamTeam();
	    		_getMyTeamTeam.execute(MyTeamTeam.this);
	        }
	    }

	}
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
				// Unlike a transfer, a delete sends only the first five ids, without the "b" set
				// or the reserve flag.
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
	        if(result == "OK"){
	        	activityFree();
	        	_getMyTeamTeam = new getMyTeamTeam();
	    		_getMyTeamTeam.execute(MyTeamTeam.this);
	        }
	    }

	}

}
