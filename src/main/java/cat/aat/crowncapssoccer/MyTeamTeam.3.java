package cat.aat.crowncapssoccer;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Screen for picking a goalkeeper and four field players for a starting line-up, plus a second "b"
 * line-up listed under the reserve label. Every change rebuilds both lists through updatePlayers.
 */
public class MyTeamTeam extends CCSActivity {
	
	/**
	 * Shirt style and colours passed to drawShirtPreview for every preview. Starters and reserves
	 * share them.
	 */
	private String local_style				= "Plain";
	private String local_color				= "#FFFFFF";
	private String local_color2				= "#FFFFFF";
	/**
	 * Shirt number shown for each slot, with 1 as the goalkeeper. The "b" set belongs to the
	 * reserve line-up. updatePlayers overwrites these from the selected players.
	 */
	private int local_number_1				= 1;
	private int local_number_2				= 2;
	private int local_number_3				= 3;
	private int local_number_4				= 4;
	private int local_number_5				= 5;
	private int local_number_1b				= 1;
	private int local_number_2b				= 2;
	private int local_number_3b				= 3;
	private int local_number_4b				= 4;
	private int local_number_5b				= 5;
	private String local_color_number		= "#000000";
	
    /**
     * Player.Id of the player in each slot. Slot 1 is looked up in gk and slots 2 to 5 in pl. The
     * "b" ids are the reserve line-up.
     */
    private int local_player_id1			= 0;
    private int local_player_id2			= 0;
    private int local_player_id3			= 0;
    private int local_player_id4			= 0;
    private int local_player_id5			= 0;
    private int local_player_id1b			= 0;
    private int local_player_id2b			= 0;
    private int local_player_id3b			= 0;
    private int local_player_id4b			= 0;
    private int local_player_id5b			= 0;
    
    /**
     * Last number found for each slot. A slot keeps its old number when no player matches its id.
     * The preview drawables read these fields when they draw, not when they are created.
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
     * reserve_active is derived from the ids only on the first updatePlayers call. Later calls
     * keep whatever the toggle button set.
     */
    private boolean first_check				= true;
	
	private boolean reserve_active;
    
	/**
	 * gk and pl must each hold at least one player before updatePlayers runs, because an unmatched
	 * slot falls back to index 0.
	 */
	private ArrayList<Player> gk;
	private ArrayList<Player> pl;
	/**
	 * These hold indices into pl, not Player ids. Entry 0 is slot 2 and entry 3 is slot 5. gkId
	 * and gkIdb are indices into gk.
	 */
	ArrayList<Integer> playerId;
	ArrayList<Integer> playerIdb;
	int gkId;
	int gkIdb;
	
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
	
	/**
	 * Rebuilds the starting and reserve rows from the slot ids and wires the arrow buttons. Each
	 * arrow and the reserve button call this method again, so every index list is derived from the
	 * ids on every call.
	 */
	public void updatePlayers() {

		// Every slot starts at index 0, so a slot whose id is not found in pl or gk shows the
		// player at index 0.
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
		// The reserve section starts open only if the reserve line-up differs from the starters in
		// at least one slot.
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
		
		// The reserve rows are built further down either way. This branch only changes their
		// visibility and the labels.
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

		// This replaces the earlier listener, so repeated calls leave a single handler. A toggle
		// flips the flag and rebuilds the screen.
		activate_reserve.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								reserve_active = !reserve_active;
								updatePlayers();
							}
			
		});
		
		// One pass over pl fills every field slot. Nothing stops one player from filling two
		// slots, and if two players share an Id the later index wins.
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
		index=0;
		// Same lookup for the two goalkeeper slots, run against gk.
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
		// Numbers are copied only after both lookups, so an unmatched slot shows its previous
		// number.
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
        
		// Clearing first keeps repeated calls from stacking duplicate rows.
		LinearLayout myteam_players = (LinearLayout) findViewById(R.id.myteam_players);
		myteam_players.removeAllViews();		
		LinearLayout myteam_playersb = (LinearLayout) findViewById(R.id.myteam_playersb);
		myteam_playersb.removeAllViews();
        // preview_size is (int)(35 * 1.3) = (int)45.5 = 45, the box each cap preview is centred
        // in.
        double preview_ratio = 1.3;
		int preview_size = (int) (35 * preview_ratio);
		
		LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		playerParams.setMargins(0, this.getSize(5), 0, 0);
		RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		// Info text starts right of the 30-wide left arrow, the 45-wide preview and a 10 gap:
		// getSize(30) + getSize(45) + getSize(10).
		playerInfoParams.setMargins(this.getSize(30) + this.getSize(preview_size) + this.getSize(10), 0, 0, 0);        
		
		LinearLayout.LayoutParams player_iconParams = new LinearLayout.LayoutParams(this.getSize(16),this.getSize(16));
		player_iconParams.setMargins(0, this.getSize(2), this.getSize(10), 0);
		LinearLayout.LayoutParams player_flagParams = new LinearLayout.LayoutParams(this.getSize(16),this.getSize(11));
		player_flagParams.setMargins(0, this.getSize(6), this.getSize(10), 0);
		LinearLayout.LayoutParams player_statParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		player_statParams.setMargins(0, 0, this.getSize(10), 0);
		
		// Row 0 is the goalkeeper from gk. Rows 1 to 4 read pl at playerId.get(currentId - 1).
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
				// Mask side is stat_size times 1.3, truncated. For example, stat_size 30 gives 39.
				int_local_player_size1 = (int) (gk.get(gkId).stat_size * preview_ratio);						
			} else {
				player1Mask.setBackgroundResource(R.drawable.cap_pl_mask);
				int_local_player_size1 = (int) (pl.get(playerId.get(currentId-1)).stat_size * preview_ratio);						
			}
			RelativeLayout.LayoutParams player1MaskParams = new RelativeLayout.LayoutParams(this.getSize(int_local_player_size1),this.getSize(int_local_player_size1));	
	        RelativeLayout.LayoutParams player1PreviewMask = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);			
	        // Centres the mask in the 45 box after the arrow. A size of 39 gives an offset of (45
	        // - 39) / 2 = 3 on both axes, so the left margin is getSize(30) + getSize(3). Sizes of
	        // 46 or more give an offset of zero or below.
	        player1PreviewMask.setMargins(this.getSize(30) + this.getSize((preview_size-int_local_player_size1)/2), this.getSize((preview_size-int_local_player_size1)/2), 0, 0);				        
	        
	        player1Preview.addView(player1Mask, player1MaskParams);
			if (currentId==0) {
				// draw reads plnumber1 and the preview width at draw time, so a later change to
				// the field shows on the next redraw.
				player1Preview.setBackgroundDrawable(new Drawable() {
	    			private Paint paint = new Paint();   								   
					public void draw(Canvas canvas) {
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber1);      							
					}
	
	    	    	@Override
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
				// The flag drawable is found by the name "zflag_" plus the country. getIdentifier
				// gives 0 when no drawable has that name, which leaves the flag with no
				// background.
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
			player1Name.setTextSize((float) 16);	
			LinearLayout player1Stats = new LinearLayout(this);
			player1Stats.setOrientation(LinearLayout.HORIZONTAL);
			ImageView player1_size_icon = new ImageView(this);
			player1_size_icon.setBackgroundResource(R.drawable.player_size_icon);
			TextView player1size = new TextView(this);
			if (currentId==0) {
				// Shows the first two digits of stat_size with a dot between them. For example, 18
				// becomes "1.8" and 123 becomes "1.2". A one-digit value makes substring(1,2)
				// throw StringIndexOutOfBoundsException.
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
			// The last stat is added without player_statParams, so it gets no right margin.
			player1Stats.addView(player1posesion); 

			player1InfoName.addView(player1_flag,player_flagParams);    
			player1InfoName.addView(player1Name); 
			player1Info.addView(player1InfoName); 
			player1Info.addView(player1Stats); 
	
			
			if (currentId==0) {

				Button player1Left = new Button(this);
				player1Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player1LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        // -1 is RelativeLayout.TRUE, which switches the alignment rule on.
		        player1LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player1LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player1Right = new Button(this);
				player1Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player1RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player1RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player1Left,player1LeftParams);
		        player1.addView(player1Right,player1RightParams);
			
				// Steps backward through gk, wrapping from 0 to the last index. It skips keepers
				// whose value is above zero. The reserve keeper is not checked, so both line-ups
				// may hold the same keeper.
				player1Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// With only one keeper the arrow does nothing.
								if (gk.size()>1) {
									do {
										if (gkId>0) {
											gkId=gkId-1;
										} else {
											gkId=gk.size()-1;
										}
									} while (gk.get(gkId).value>0);
									// Only the id is stored. updatePlayers derives gkId from it
									// again.
									local_player_id1 = gk.get(gkId).Id;
									updatePlayers();
								}
							}
					
				});
				// Same search as the left arrow, moving forward and wrapping to index 0.
				player1Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
		        player2LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player2LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player2Right = new Button(this);
				player2Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player2RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player2RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player2Left,player2LeftParams);
		        player1.addView(player2Right,player2RightParams);
				
				// Steps backward through pl with wrap-around. The loop continues while the index
				// is held by another starting slot or has a value above zero. It also stops on
				// returning to this slot's own index, which leaves the slot unchanged. Only
				// playerId is checked, so a starter may also be a reserve.
				player2Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// With four or fewer field players the arrow does nothing.
								if (pl.size()>4) {
									int tmp = playerId.get(0);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerId.get(0) || !(playerId.contains(tmp) || pl.get(tmp).value>0)));
									playerId.set(0, tmp);
									local_player_id2 = pl.get(tmp).Id;
									updatePlayers();
									return;
								}
							}
					
				});
				// Same search as the left arrow for slot 2, moving forward and wrapping to index
				// 0.
				player2Right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
			
			if (currentId==2) {
				
				Button player3Left = new Button(this);
				player3Left.setBackgroundResource(R.drawable.left_arrow);
				RelativeLayout.LayoutParams player3LeftParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player3LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player3Right = new Button(this);
				player3Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player3RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player3RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player3Left,player3LeftParams);
		        player1.addView(player3Right,player3RightParams);
						
				// Same search for slot 3, which is entry 1 of playerId.
				player3Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
				// Forward search for slot 3, entry 1 of playerId.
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
		        player4LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player4LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player4Right = new Button(this);
				player4Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player4RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player4RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player4Left,player4LeftParams);
		        player1.addView(player4Right,player4RightParams);
						
				// Same search for slot 4, which is entry 2 of playerId.
				player4Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
				// Forward search for slot 4, entry 2 of playerId.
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
		        player5LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player5LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player5Right = new Button(this);
				player5Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player5RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player5RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player5Left,player5LeftParams);
		        player1.addView(player5Right,player5RightParams);
						
				// Same search for slot 5, which is entry 3 of playerId.
				player5Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
				// Forward search for slot 5, entry 3 of playerId.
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
			
			// Preview and info are added after the arrows, so they sit on top of them in z-order.
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			myteam_players.addView(player1,playerParams);		
			
		}
		// Same row building for the reserve line-up. It reads gkIdb and playerIdb and adds the
		// rows to myteam_playersb, which is filled even while hidden.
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
						// Reads plnumber1b at draw time, like the starting previews.
						drawShirtPreview(canvas,paint,local_style,local_color,local_color2,local_color_number,player1Preview.getWidth(),plnumber1b);      							
					}
	
	    	    	@Override
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
					public int getOpacity() {return 0;}
	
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
			player1Name.setTextSize((float) 16);	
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
		        player1LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player1LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player1Right = new Button(this);
				player1Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player1RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player1RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player1RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player1Left,player1LeftParams);
		        player1.addView(player1Right,player1RightParams);
			
				// Reserve keeper arrows run the same skip-by-value search, but over gkIdb and
				// local_player_id1b.
				player1Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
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
		        player2LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player2LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player2Right = new Button(this);
				player2Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player2RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player2RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player2RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player2Left,player2LeftParams);
		        player1.addView(player2Right,player2RightParams);
				
				// Reserve arrows only avoid players already in other reserve slots, checked
				// through playerIdb. Starters are not excluded.
				player2Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
									int tmp = playerIdb.get(0);
									do {
										if (tmp>0) {
											tmp=tmp-1;
										} else {
											tmp=pl.size()-1;
										}										
									} while (!(tmp==playerIdb.get(0) || !(playerIdb.contains(tmp) || pl.get(tmp).value>0)));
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
		        player3LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player3LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player3Right = new Button(this);
				player3Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player3RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player3RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player3RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player3Left,player3LeftParams);
		        player1.addView(player3Right,player3RightParams);
						
				// Same reserve search for slot 3, entry 1 of playerIdb.
				player3Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
		        player4LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player4LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player4Right = new Button(this);
				player4Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player4RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player4RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player4RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player4Left,player4LeftParams);
		        player1.addView(player4Right,player4RightParams);
						
				// Same reserve search for slot 4, entry 2 of playerIdb.
				player4Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
		        player5LeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		        player5LeftParams.setMargins(0, this.getSize(8), 0, 0);
				Button player5Right = new Button(this);
				player5Right.setBackgroundResource(R.drawable.right_arrow);
				RelativeLayout.LayoutParams player5RightParams = new RelativeLayout.LayoutParams(this.getSize(30),this.getSize(30));	
		        player5RightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        player5RightParams.setMargins(0, this.getSize(8), 0, 0);
				
		        player1.addView(player5Left,player5LeftParams);
		        player1.addView(player5Right,player5RightParams);
						
				// Same reserve search for slot 5, entry 3 of playerIdb.
				player5Left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pl.size()>4) {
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
			
			player1.addView(player1Preview,player1PreviewMask);
			player1.addView(player1Info,playerInfoParams);
			myteam_playersb.addView(player1,playerParams);		
			
		}
		// Runs only after both lists and every number field are rebuilt.
		updateAllPlayers();

	}
}
