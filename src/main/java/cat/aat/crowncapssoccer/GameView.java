/*
 * Runs a turn-based flick-the-cap soccer match as a self-redrawing view. Ten caps and a ball live
 * in field units bounded by xMin..xMax and yMin..yMax, and px() converts them to pixels only when
 * drawing. Each onDraw call is one frame: it advances the ball and caps, resolves collisions,
 * fouls and goals, draws, may run the CPU shot search, exchanges movement records with a server
 * through worker threads and static queues, then sleeps to hold the frame rate and calls
 * invalidate() to schedule the next frame. Touches either drag caps into place in the tactical
 * modes or flick them in play mode. onSizeChanged must run before the first frame, because it sets
 * the field size, the start positions and every bitmap the drawing uses.
 */
package cat.aat.crowncapssoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnonix.appszoomsdk.DalnoNix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameView extends View
{	
	
	/**
	 * xMin and yMin stay 0, while xMax and yMax stay 0 until onSizeChanged copies the field size
	 * from the activity. All wall tests, goal tests and the field fractions used for areas and
	 * start positions are derived from these four values.
	 */
	private double xMin = 0,yMin = 0, xMax, yMax, xMob, yMob;
	SoundManager Sounds;
	public Coordinate Touch = new Coordinate(0,0);
	/**
	 * TouchStart is captured on ACTION_DOWN over a cap and TouchEnd on ACTION_UP. Their difference
	 * gives the flick angle and distance, both locally and in the record sent online.
	 */
	private Coordinate TouchStart = new Coordinate(0,0);
	private Coordinate TouchEnd = new Coordinate(0,0);
	/**
	 * 0 means nothing is selected, a positive value is a Player.Id (list index Id-1), and -1 means
	 * the finger is rotating the ball around the cap that holds possession.
	 */
	private int playerSelected=0;
	/**
	 * Set when a flick starts. MovePlayer clears it as soon as any moving cap stops, so it marks
	 * "a shot is in progress" rather than tracking one particular cap.
	 */
	private boolean playerMovement=false;
	private Paint p;
	ArrayList<Player> players = new ArrayList<Player>();	
	ArrayList<Player> simPlayers = new ArrayList<Player>();
	Ball ball;
	Ball simBall;
	/**
	 * timeStart may be pushed forward once during ACTION_MOVE. timeFistTouch keeps the ACTION_DOWN
	 * time so that push can be detected and done only once.
	 */
	private long timeStart, timeEnd, timeDiff, timeFistTouch;
	/**
	 * Counts the caps in motion outside simulation. It is incremented only when a resting cap is
	 * set moving and decremented when a cap stops, so 0 together with a resting ball means the
	 * board is still.
	 */
	private int playersMovement = 0;
	/**
	 * Distance from the ball to the cap holding possession. The value 100 is the reset used
	 * whenever possession is cleared, and checkPlayerPosesion only replaces the holder with a
	 * closer cap.
	 */
	double nearPlayerDistance = 100;
	private Coordinate nearPlayerPosition;
	/**
	 * Player.Id of the cap that holds possession, or 0 for none. Writes go through setNearPlayerId
	 * so that CPU trial shots cannot change it.
	 */
	public int nearPlayerId = 0; 
	private Thread sendThread;
	private Thread sendLogThread;
	private Thread receiveThread;
	Match match;
	Team local;
	Team visitante;
	/**
	 * True while generateIAMovement replays trial shots on copies. It suppresses sounds,
	 * vibration, turn changes, mode changes and the playersMovement counter.
	 */
	public boolean simulating=false;
	public boolean ballTouched=false;
	/**
	 * Each message flag is raised in the same frame its icon is drawn. The next onDraw then sleeps
	 * on the UI thread (3000, 2000 or 1000 ms) so that frame stays on screen before play resumes.
	 */
	public boolean goalMessage=false;
	public boolean faultMessage=false;
	public boolean noFaultMessage=false;
	boolean ballRotated = false;
	/**
	 * One of "TACTICAL", "TACTICAL_FAULT", "TACTICAL_PENALT" or "PLAY". Values are compared with
	 * == everywhere, which matches only because every assignment here uses a string literal, so
	 * any new assignment must also use a literal.
	 */
	public String gameMode = "TACTICAL";
	/**
	 * Team Id of the last flick in an online match. CheckGoal reads it to decide whether this side
	 * only watches the next kickoff setup.
	 */
	public int lastMovementTurn;
	boolean adShowed = false;
	/**
	 * Offset from the cap centre to the finger, taken on ACTION_DOWN in PlacePlayers. Subtracting
	 * it on each move keeps the cap from jumping under the finger.
	 */
	private Coordinate desviation = new Coordinate(0, 0);
	private Coordinate newPosition = new Coordinate(0, 0);
	/**
	 * Raised after a local online flick. Once the board is at rest in PLAY, onDraw adds the
	 * post-shot state to actualData, queues it and clears this flag.
	 */
	boolean sendData=false;
	boolean gameFinished = false;
	int default_size_value = 20;
	
	/**
	 * Polling back-off counters. onlineRefreshing counts idle frames, and each time it passes the
	 * limit a fetch starts and the limit doubles: 5, 10, 20, 40, 80, 160, 320, where it stops
	 * because 320 is not below the maximum. Any arriving movement or chat message resets the limit
	 * to 5.
	 */
	int onlineRefreshing=0;
	int onlineRefreshingLimit=5;
	int onlineRefreshingLimitMin=5;
	int onlineRefreshingLimitMax=320;
	
	private static int online_match_id;
	private static int online_user_id;
	private static int online_oponent_id;
	/**
	 * Sequence number of the next movement record expected from the server. The value -1 marks the
	 * initial positioning phase, and it is incremented after each played or sent movement.
	 */
	private static int online_actual_movement_id;
	/**
	 * These flags are copied from fields 17, 18, 20 and 21 of the last remote record.
	 * online_tactical and online_passive are consumed and cleared by later frames.
	 */
	boolean online_tactical = false;
	boolean online_goal = false;
	boolean online_passive = false;
	boolean online_autogoal = false;
	boolean tactical_mode_view = false;
	/**
	 * Twenty opponent coordinates taken from fields 42-61 of a tactical record, joined with ";;".
	 * They are applied to the remote team's caps in the next tactical frame.
	 */
	String tactical_positions = "";
	
	/**
	 * Copied from field 19 of the last remote record. onDraw checks for a passive-play ruling only
	 * while it is below 100, and Corralito sets it back to 300 so the ruling fires once.
	 */
	int ball_distance = 300;
	
	Bitmap cpu_wip;
	/**
	 * Two-frame handshake for the CPU: one frame raises the flag so the cpu_wip icon is drawn, and
	 * the next frame runs the blocking search and clears it.
	 */
	boolean showCPUisWorking = false;
	
	/**
	 * Frame timing. With cps 50 each frame has a budget of 1000/50 = 20 ms, and whatever the frame
	 * did not use is slept away before invalidate().
	 */
	double millisPre = 0;
	double millisPost = 0;
	int millisDiff = 0;
	int cps = 50;
	private int refreshTime=0;
		
	/**
	 * Record for the next upload. setPre and setMovement fill it at flick time, setMatchInfo and
	 * setPost fill it once the board rests, and a fresh object replaces it after it is queued.
	 */
	matchData actualData = new matchData();
	
	/**
	 * A single static network client, shared by every worker thread and every GameView instance.
	 */
	static final InternetConnection ic = new InternetConnection();
	
	boolean ballNearScoreboard;
	public MatchOptions matchOptions;
	

	/*  
	INITIALIZATION
	 */
	public GameView(Match context, MatchOptions initial_options, Team initial_local, Team initial_visitante)
	{
		// Copies the three inputs, builds ten caps (Ids 1-5 for local with Id 1 as goalkeeper, Ids
		// 6-10 for the visitor with Id 6 as goalkeeper), copies each team's per-slot stats into
		// them and creates the ball. Positions stay at 0 until onSizeChanged. Worker threads are
		// created but not started, so later isAlive() checks never meet null.
		super(context);
		
		match = context;
		
		// The ad containers stay hidden during play. showMatchResume shows the banner again when
		// the match ends.
		match.AdLayout.setVisibility(View.INVISIBLE);
		match.banner.setVisibility(View.INVISIBLE);
		
		this.p = new Paint();
		this.p.setAntiAlias(true);
		
		this.local = initial_local;
		this.visitante = initial_visitante;
		this.matchOptions = initial_options;
		
		// Must run before the turn fields of matchOptions are read by any drawing or input code.
		matchOptions.setStartingTurns(local, visitante);
		
		// The online ids are static, so worker threads read them without holding a reference to
		// this view.
		online_match_id = matchOptions.online_match_id;
		online_user_id = matchOptions.online_user_id;
		online_oponent_id = matchOptions.online_oponent_id;

		// List order is relied on everywhere: index = Id-1, indices 0 and 5 are the goalkeepers,
		// indices 4 and 9 are the caps Corralito hands the ball to, and Id <= 5 means local.
		this.players.add(new Player(1, "", "GK", local.number_1, 0, 0, local));
		this.players.add(new Player(2, "", "PL", local.number_2, 0, 0, local));
		this.players.add(new Player(3, "", "PL", local.number_3, 0, 0, local));
		this.players.add(new Player(4, "", "PL", local.number_4, 0, 0, local));
		this.players.add(new Player(5, "", "PL", local.number_5, 0, 0, local));
		this.players.add(new Player(6, "", "GK", visitante.number_1, 0, 0, visitante));
		this.players.add(new Player(7, "", "PL", visitante.number_2, 0, 0, visitante));
		this.players.add(new Player(8, "", "PL", visitante.number_3, 0, 0, visitante));
		this.players.add(new Player(9, "", "PL", visitante.number_4, 0, 0, visitante));
		this.players.add(new Player(10, "", "PL", visitante.number_5, 0, 0, visitante));
		
		players.get(0).radius = local.radius_1;			
		players.get(1).radius = local.radius_2;			
		players.get(2).radius = local.radius_3;			
		players.get(3).radius = local.radius_4;			
		players.get(4).radius = local.radius_5;			
		players.get(5).radius = visitante.radius_1;			
		players.get(6).radius = visitante.radius_2;			
		players.get(7).radius = visitante.radius_3;			
		players.get(8).radius = visitante.radius_4;			
		players.get(9).radius = visitante.radius_5;

		// radius_px is computed once here using the activity's current ratio. actualTurnRadius
		// starts at the cap radius because DrawPlayer pulses it between radius and 2*radius.
		for (int cont=0;cont<=9;cont++)
		{
			players.get(cont).radius_px= px(players.get(cont).radius);
			players.get(cont).actualTurnRadius = players.get(cont).radius;
		}
		
		players.get(0).weight = local.weight_1;			
		players.get(1).weight = local.weight_2;			
		players.get(2).weight = local.weight_3;			
		players.get(3).weight = local.weight_4;			
		players.get(4).weight = local.weight_5;			
		players.get(5).weight = visitante.weight_1;			
		players.get(6).weight = visitante.weight_2;			
		players.get(7).weight = visitante.weight_3;			
		players.get(8).weight = visitante.weight_4;			
		players.get(9).weight = visitante.weight_5;

		players.get(0).power = local.power_1;			
		players.get(1).power = local.power_2;			
		players.get(2).power = local.power_3;			
		players.get(3).power = local.power_4;			
		players.get(4).power = local.power_5;			
		players.get(5).power = visitante.power_1;			
		players.get(6).power = visitante.power_2;			
		players.get(7).power = visitante.power_3;			
		players.get(8).power = visitante.power_4;			
		players.get(9).power = visitante.power_5;
		
		players.get(0).posesion = local.posesion_1;			
		players.get(1).posesion = local.posesion_2;			
		players.get(2).posesion = local.posesion_3;			
		players.get(3).posesion = local.posesion_4;			
		players.get(4).posesion = local.posesion_5;			
		players.get(5).posesion = visitante.posesion_1;			
		players.get(6).posesion = visitante.posesion_2;			
		players.get(7).posesion = visitante.posesion_3;			
		players.get(8).posesion = visitante.posesion_4;			
		players.get(9).posesion = visitante.posesion_5;	
		
		players.get(0).Name = local.name_1;			
		players.get(1).Name = local.name_2;			
		players.get(2).Name = local.name_3;			
		players.get(3).Name = local.name_4;			
		players.get(4).Name = local.name_5;			
		players.get(5).Name = visitante.name_1;			
		players.get(6).Name = visitante.name_2;			
		players.get(7).Name = visitante.name_3;			
		players.get(8).Name = visitante.name_4;			
		players.get(9).Name = visitante.name_5;
		
		players.get(0).stat_weight = local.stat_weight_1;			
		players.get(1).stat_weight = local.stat_weight_2;			
		players.get(2).stat_weight = local.stat_weight_3;			
		players.get(3).stat_weight = local.stat_weight_4;			
		players.get(4).stat_weight = local.stat_weight_5;			
		players.get(5).stat_weight = visitante.stat_weight_1;			
		players.get(6).stat_weight = visitante.stat_weight_2;			
		players.get(7).stat_weight = visitante.stat_weight_3;			
		players.get(8).stat_weight = visitante.stat_weight_4;			
		players.get(9).stat_weight = visitante.stat_weight_5;
		
		players.get(0).stat_strength = local.stat_strength_1;			
		players.get(1).stat_strength = local.stat_strength_2;			
		players.get(2).stat_strength = local.stat_strength_3;			
		players.get(3).stat_strength = local.stat_strength_4;			
		players.get(4).stat_strength = local.stat_strength_5;			
		players.get(5).stat_strength = visitante.stat_strength_1;			
		players.get(6).stat_strength = visitante.stat_strength_2;			
		players.get(7).stat_strength = visitante.stat_strength_3;			
		players.get(8).stat_strength = visitante.stat_strength_4;			
		players.get(9).stat_strength = visitante.stat_strength_5;
		
		players.get(0).stat_posesion = local.stat_posesion_1;			
		players.get(1).stat_posesion = local.stat_posesion_2;			
		players.get(2).stat_posesion = local.stat_posesion_3;			
		players.get(3).stat_posesion = local.stat_posesion_4;			
		players.get(4).stat_posesion = local.stat_posesion_5;		
		players.get(5).stat_posesion = visitante.stat_posesion_1;			
		players.get(6).stat_posesion = visitante.stat_posesion_2;			
		players.get(7).stat_posesion = visitante.stat_posesion_3;			
		players.get(8).stat_posesion = visitante.stat_posesion_4;			
		players.get(9).stat_posesion = visitante.stat_posesion_5;	

		// Position 0,0 is temporary; onSizeChanged centres the ball. The copies made elsewhere
		// pass ball.radius and ball.weight in these slots, so the ball's radius is 8 and its
		// weight 5.
		this.ball = new Ball(0,0,8,5,BitmapFactory.decodeResource(getResources(), R.drawable.ball_white));        
        
        this.p.setTypeface(Typeface.MONOSPACE);
        this.p.setTextSize(16);
      
    	// The threads are only created here. onDraw, PlacePlayers and finishThreads start fresh
    	// ones when the current one is not alive, because a Java Thread cannot be restarted.
    	sendThread = new SendThread();
    	sendLogThread = new SendLogThread();
    	receiveThread = new ReceiveThread();
    	actualData = new matchData();
	}   

	
    /**
     * One frame of the game loop. The order matters: scoreboard, pauses for pending messages, ball
     * physics, CPU turn, online exchange, cap physics and drawing, goal check, then frame pacing
     * and invalidate(), which makes onDraw run continuously.
     */
    @Override protected void onDraw(final Canvas canvas) { 
    	
    	millisPre = System.currentTimeMillis();
    	match.gameFieldView.follow(gameMode, tactical_mode_view, gameFinished);
    	
    	// hasConnection returns true for offline matches, so only an online match closes its
    	// activity when the network or airplane mode changes.
    	if (!hasConnection())
    	{
    		match.finish();
    	}
    	
		if (!gameFinished)
		{
			DrawScoreboard(canvas);
		}
		
		// GoalMessage drew the goal image during the previous frame's CheckGoal. Sleeping here
		// keeps that image up for 3 s, and then the goal limit is checked. A goalLimit of 0 means
		// there is no limit.
		if (goalMessage)
		{
			try 
			{
				Thread.sleep(3000);
			} catch (InterruptedException e) {}			
			if (matchOptions.goalLimit > 0)
			{
				if (local.goles >= matchOptions.goalLimit || visitante.goles >= matchOptions.goalLimit)
				{
					gameFinished = true;
				}
			}
			this.ball.endMove();
			// Flags the next uploaded record as a goal restart in tactical mode, so the opponent's
			// client reproduces the reset.
			actualData.goal=true;
			actualData.tactical=true;
			goalMessage=false;
		}
		
		if (gameFinished)
		{	
			// The chat menu is closed before the summary is drawn because the summary covers the
			// whole field.
			if (match.Menu.getVisibility() == View.VISIBLE)
			{
				match.Menu.setVisibility(View.GONE);
			}
			showMatchResume(canvas);
		}
		
		// DetectFault already placed the caps and drew the icon. Stopping all caps keeps them
		// where the rule put them during the 2 s pause, and tactical=true tells the opponent to
		// reload positions.
		if (faultMessage)
		{
			for (final Player tempPlayer: players) {
				tempPlayer.endMove();
			}
			try 
			{
				Thread.sleep(2000);
			} catch (InterruptedException e) {}	
			actualData.tactical=true;
			faultMessage=false;
		}
		
		if (noFaultMessage)
		{
			try 
			{
				Thread.sleep(1000);
			} catch (InterruptedException e) {}	
			noFaultMessage=false;
		}
		
		// The ball moves before anything is drawn, so the drawn position matches this frame's
		// physics.
		ballMove(this.ball);
		
		if (!gameFinished)
		{
			DrawBall(canvas, this.p);
		}
		
		// For a CPU turn, the first frame only raises showCPUisWorking so the icon becomes
		// visible. The following frame runs generateIAMovement, which blocks the UI thread while
		// it searches.
		if ( (gameMode == "PLAY") && (matchOptions.turns) && (matchOptions.actualTurn.cpu) )
		{
			if (showCPUisWorking)
			{
	        	generateIAMovement();
	        	showCPUisWorking = false;
			}
			else
			{
				if (	(!showCPUisWorking)					
						&&	(gameMode == "PLAY")
						&& 	(matchOptions.turns)
						&& 	(matchOptions.actualTurn.cpu)
						&&	(playersMovement == 0)
						&&	(!this.ball.movement)
						)
				{
					showCPUisWorking = true;
				}
			}
		}
		
		if (matchOptions.online)
		{
			// Polling runs only when nothing is queued and the board is still. A fetch starts
			// after onlineRefreshingLimit idle frames, and the limit doubles after each fetch.
			if ((movements.size() == 0) 
					&& (!this.ball.movement)
					&& (!playerMovement)
					&& (playersMovement == 0)
					)
			{	
				onlineRefreshing++;
				if (onlineRefreshing > onlineRefreshingLimit)
				{
					if (gameMode == "PLAY")
					{
						if ((matchOptions.actualTurn.online) || (tactical_mode_view))
						{
							if ((!playerMovement)
								&& (playersMovement == 0)
								&& (!this.ball.movement)
								)
							{
								getMovements = true;
							}
						}
					}					
					
					if (movements.size() == 0)
					{					
						// Only one fetch runs at a time, because a new ReceiveThread starts only
						// after the previous one has finished.
						if (!receiveThread.isAlive())
						{
							receiveThread = new ReceiveThread();
							receiveThread.start();
						}
					}							

					onlineRefreshing = 0;
					if (onlineRefreshingLimit < onlineRefreshingLimitMax)
					{
						onlineRefreshingLimit = onlineRefreshingLimit * 2;
					}				
				}
			}	
			
			// Chat is fetched and shown only while the menu is open. A lastMatchMessageViewed of 0
			// means a full reload, so the layout is cleared and every message gets a name header.
			if ((match.Menu.getVisibility() == View.VISIBLE))
			{
				if ((matchMessages.size() > 0) 
						|| (matchMessagesToView.size() > 0))
				{
					boolean showAllMessages = false;
					if (lastMatchMessageViewed == 0)
					{
						match.ChatLayout.removeAllViews();
						showAllMessages = true;
					}
					
					if (matchMessagesToView.size() > 0)
					{
						// Raw chat lines are split on ";;". Lines with fewer than five fields,
						// non-numeric fields 0, 1 or 4, or a match id other than this match are
						// dropped. Field 0 raises lastMatchMessageViewed so later fetches ask only
						// for newer messages.
						while (matchMessagesToView.size() > 0)
						{
							String message = matchMessagesToView.get(0);
							String[] values = message.split(";;");
							if ((values.length >= 5)
									&& isInteger(values[0])
									&& isInteger(values[1])
									&& isInteger(values[4])
									&& (Integer.parseInt(values[4]) == online_match_id))
							{
								if (Integer.parseInt(values[0]) > lastMatchMessageViewed)
								{
									lastMatchMessageViewed = Integer.parseInt(values[0]);
								}
								matchMessages.add(new matchMessageData
										(Integer.parseInt(values[4]), Integer.parseInt(values[1]), values[2], values[3])
										);
							}
							matchMessagesToView.remove(0);
						}	
					}
					
					// Each message is inserted at index 0, so later ones appear above earlier
					// ones. A name header is added when the message is the last in the batch, when
					// the next message is from a different user, or on a full reload, so runs from
					// one sender share a header.
					while (matchMessages.size() > 0)
					{						
						if (matchMessages.get(0).online_match_id == online_match_id)
						{														
							LinearLayout ChatMessageLayout = new LinearLayout(match);
							ChatMessageLayout.setOrientation(LinearLayout.VERTICAL);
							LinearLayout.LayoutParams ChatMessageLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							ChatMessageLayoutParams.setMargins(0, px(5), 0, px(5));
							LinearLayout.LayoutParams ChatMessageTextLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							ChatMessageTextLayoutParams.setMargins(0, 0, 0, 0);							
							if ((matchMessages.size() == 1) 
									|| ((matchMessages.size() > 1) && (matchMessages.get(1).user != matchMessages.get(0).user))
									|| (showAllMessages)
									) 
							{
								TextView ChatUsername = new TextView(match); 
								ChatUsername.setPadding(0, 0, 0, 0);
								ChatUsername.setTextSize(12);  
								if (matchMessages.get(0).user == online_user_id) {
									ChatUsername.setText(match.getString(R.string.you) + ": ");
									ChatUsername.setTextColor(Color.parseColor("#BBD92C00"));
								}
								else
								{
									ChatUsername.setText(matchMessages.get(0).user_name + ": ");
									ChatUsername.setTextColor(Color.parseColor("#BB339900")); 
								}
								ChatMessageLayout.addView(ChatUsername, ChatMessageTextLayoutParams);
							}
							
							TextView ChatMessage = new TextView(match); 
							ChatMessage.setPadding(0, 0, 0, 0);
							ChatMessage.setTextSize(12);  
							ChatMessage.setTextColor(Color.parseColor("#90FFFFFF")); 
							// Messages arrive with escaped apostrophes, and the backslash is
							// removed for display.
							ChatMessage.setText(matchMessages.get(0).message.replace("\\'", "'"));
							ChatMessageLayout.addView(ChatMessage, ChatMessageTextLayoutParams);

							match.ChatLayout.addView(ChatMessageLayout, 0, ChatMessageLayoutParams);	
						}
						matchMessages.remove(0);
						onlineRefreshingLimit = onlineRefreshingLimitMin;
					}
				}
			}
			
			// Passive-play check after a local online flick has settled. It finds the team of the
			// cap nearest the ball, ignoring caps 900 or more units away. The code treats
			// remainingMoves == 3 as a fresh turn, so the team that just moved is then the waiting
			// one, and the ruling applies when the mover's team is still nearest.
			if ((gameMode == "PLAY")
					&& (sendData) 
					&& (!playerMovement)
					&& (playersMovement == 0)
					&& (!this.ball.movement)
					&& (ball_distance < 100)
				)
			{
				int tempPlayerDistance = 900;
				int tempPlayerTeamId = 0;
				for (final Player player: players) {	
					if  (distance(ball.Position, player.Position) < tempPlayerDistance)
					{
						tempPlayerDistance = (int) distance(ball.Position, player.Position);
						tempPlayerTeamId = player.team.Id;
					}
				}
				if ( ((tempPlayerTeamId == matchOptions.actualTurn.Id) && (matchOptions.remainingMoves != 3))
						|| ((tempPlayerTeamId != matchOptions.actualTurn.Id) && (matchOptions.remainingMoves == 3))
					)
				{
					Corralito(canvas);
				}
			}
			
			if ((gameMode == "PLAY") 
					&& (sendData) 
					&& (!playerMovement)
					&& (playersMovement == 0)
					&& (!this.ball.movement)
					)
			{				
				// Snapshots positions into new Player objects, so the queued record keeps this
				// instant's positions even though the live caps move later.
				ArrayList<Player> tempPlayers = new ArrayList<Player>();
				for (final Player tempPlayer: players) {
					tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number, tempPlayer.Position.x, tempPlayer.Position.y, tempPlayer.team));
				}
				
				if (sendData)
				{
					// actual_turn becomes the user id of whoever holds the turn now. If the remote
					// opponent is the visitor and the local team has the turn, that is this user;
					// if the remote opponent holds the turn, it is the opponent. The two
					// conditions cannot both hold when exactly one team is online.
					int actual_turn = online_user_id;
					int waiting_turn = online_oponent_id;
					if
					(
						(
							(visitante.online) 
							&& 	(matchOptions.actualTurn.Id == local.Id)
						)
						||
						(
							(local.online)
							&& (matchOptions.actualTurn.Id == visitante.Id)
						)
					)
					{
						actual_turn = online_user_id;
						waiting_turn = online_oponent_id;
					}
					if
					(
						(
							(visitante.online) 
							&& 	(matchOptions.actualTurn.Id == visitante.Id)
						)
						||
						(
							(local.online)
							&& (matchOptions.actualTurn.Id == local.Id)
						)
					)
					{
						actual_turn = online_oponent_id;
						waiting_turn = online_user_id;
					}
					Ball tempBall = new Ball(ball.Position.x, ball.Position.y, ball.radius, ball.weight, ball.background);
					actualData.setMatchInfo(online_match_id, actual_turn, waiting_turn, matchOptions.remainingMoves, local.goles, visitante.goles);
					actualData.setPost(tempPlayers, tempBall);
					pendingDataToSent.add(actualData);		
					CrownCapsSoccer.addMatch(actualData.online_match_id);
					// The queued record is left untouched, and a new one collects the next flick.
					actualData = new matchData();                
					sendData=false;
				}
			}	
			
			// The sender starts only when something is queued and the previous sender has
			// finished. It drains the queue and then exits.
			if (((pendingDataToSent.size() > 0) || (pendingMatchMessagesToSent.size() > 0)) && (!sendThread.isAlive()))
			{
            	sendThread = new SendThread();                
            	sendThread.start();
			}
			
			// Replays remote movements while the remote team holds the turn or this side is
			// watching the opponent's setup, and only while the board is still, so each record
			// starts from rest.
			if ((gameMode == "PLAY") 
					&& (matchOptions.actualTurn.online || tactical_mode_view)
					&& (!playerMovement)
					&& (playersMovement == 0)
					&& (!this.ball.movement)
					)
			{					
				// The last remote record flagged a passive-play ruling. This side repeats the
				// outcome: it shows the icon, pauses through faultMessage, enters TACTICAL_FAULT
				// and passes the turn.
				if (online_passive)
				{
					online_passive = false;
					canvas.drawBitmap(corralito_icon, (px(this.ball.Position.x)-(corralito_icon.getWidth()/2)), (px(this.ball.Position.y)-(corralito_icon.getHeight()/2)), this.p);
					faultMessage=true;	
					if (matchOptions.sounds){Sounds.playShortResource(3);}	
					gameMode = "TACTICAL_FAULT";
					playerSelected=0;
					playerMovement= false;
					setNearPlayerId(0);
					matchOptions.changeTurn();
				}
				
				// Moves records from the synchronized queue, which the receive thread fills, into
				// movements, which is touched only on the UI thread.
				while (pendingMovementsToPlay.size() > 0)
				{											
					movements.add(pendingMovementsToPlay.get(0));
					pendingMovementsToPlay.remove(0);									
				}
				
				if (movements.size() > 0)
				{
					// Record fields as read here: 0 is the flicked Player.Id, 2-5 the touch start
					// and end, 6 the flick time, 7-8 the ball position after any rotation, 9 the
					// movement id, 17-21 the flags and ball_distance, 22-41 the x,y pairs of all
					// ten caps, and 42-61 optional tactical positions.
					final String movement = movements.get(0);
					final String[] values = movement.split(";;");

					// A record is played only if it validates and its id equals the expected id.
					// Every other record is removed at the end of this block without being played,
					// so records arriving out of order are discarded.
					if ((online_actual_movement_id > 0) && isPlayableMovement(values) && (Integer.parseInt(values[9]) == online_actual_movement_id))
					{
						if (tactical_mode_view)
						{
							setNearPlayerId(0);
							nearPlayerDistance = 100;				
							tactical_mode_view = false;	
						}
						
						if (online_actual_movement_id >= 1)
						{
							// Both teams are snapped to the sender's pre-flick positions before
							// the replay, so both clients start the same shot from the same board.
							for (int cont=0;cont<=9;cont++)
							{
								double player_x = Double.parseDouble(values[(cont*2) + 22]);
								double player_y = Double.parseDouble(values[(cont*2) + 22 + 1]);
								players.get(cont).Position.set(player_x, player_y);
								checkPlayerPosesion(players.get(cont));
							}
						}	
						
						Integer playerSelectedOnline=Integer.parseInt(values[0]);
						
						double onlineTouchStartx=Double.parseDouble(values[2]);
						double onlineTouchStarty=Double.parseDouble(values[3]);
						double onlineTouchEndx=Double.parseDouble(values[4]);
						double onlineTouchEndy=Double.parseDouble(values[5]);
						double onlineTimediff=Double.parseDouble(values[6]);
						
						online_goal = (Integer.parseInt(values[17]) == 1);
						online_tactical = (Integer.parseInt(values[18]) == 1);
						ball_distance = Integer.parseInt(values[19]);
						online_passive = (Integer.parseInt(values[20]) == 1);
						online_autogoal = (Integer.parseInt(values[21]) == 1);
						if (online_tactical)
						{
							int starting_index = 42;				
							tactical_positions = "";
							if (values.length >= 62)
							{
								for (int cont=0;cont<=9;cont++)
								{
									tactical_positions =
										tactical_positions
										+ values[(cont*2) + starting_index] + ";;"
										+ values[(cont*2) + starting_index + 1] + ";;";
								}
							}
						}
						
						// Same angle and speed formula as MovePlayers (20 = 10*2). Example: a
						// 30-unit drag over 150 ms gives speed 20*30/150 = 4.
						double angleSelectedOnline = Math.atan2(onlineTouchEndy - onlineTouchStarty,onlineTouchEndx-onlineTouchStartx);							
						double speedSelectedOnline = (20 * distance(new Coordinate(onlineTouchStartx, onlineTouchStarty), new Coordinate(onlineTouchEndx, onlineTouchEndy)))/onlineTimediff;

						double initial_x = Double.parseDouble(values[7]);
						double initial_y = Double.parseDouble(values[8]);
						this.ball.Position.set(initial_x, initial_y);
						playerMovement = true;
						ballTouched = false;
						
						// The counter is incremented only for a resting cap, so a cap already in
						// motion is not counted twice.
						if (!players.get(playerSelectedOnline-1).movement && (!simulating))
						{
							playersMovement++;
						}
						
						playerSelected = playerSelectedOnline;
						players.get(playerSelectedOnline-1).move(angleSelectedOnline, speedSelectedOnline, matchOptions.field.friction);

						if (matchOptions.sounds && (!simulating))
						{
							Sounds.playShortResource(2);
						}

						if (matchOptions.faults)
						{
							fault_ventaja = false;
						}
						
						// Mirrors the local turn bookkeeping: decrement the moves left and pass
						// the turn at zero, then recompute possession for the new turn.
						if (matchOptions.turns)
						{
							lastMovementTurn = matchOptions.actualTurn.Id;
							
							matchOptions.remainingMoves--;
							
							if (matchOptions.remainingMoves <= 0)
							{
								matchOptions.changeTurn();
								for (final Player tempPlayer: players) {
									checkPlayerPosesion(tempPlayer);
								}
							}
						}	
						
						online_actual_movement_id++;
					}
					else if (online_actual_movement_id < 0)
					{
						boolean allPlayersPositioned = true;
						
						int min = 0;
						int max = 4;
						if (visitante.online) 
						{
							min = 5;
							max = 9;
						}											
						for (int cont=min;cont<=max;cont++)
						{
							if ((values.length >= ((cont*2) + 22 + 1))
									&& isDouble(values[(cont*2) + 22])
									&& isDouble(values[(cont*2) + 22 + 1]))
							{
								double player_x = Double.parseDouble(values[(cont*2) + 22]);
								double player_y = Double.parseDouble(values[(cont*2) + 22 + 1]);
								if ((player_x > 0) && (player_y > 0)) 
								{
									players.get(cont).Position.set(player_x, player_y);
								}
								else
								{ 
									allPlayersPositioned = false;
								}
								
								if (allPlayersPositioned)
								{
									online_actual_movement_id = 1;
									tactical_mode_view = false;
									matchOptions.actualTurn = local;
									matchOptions.waitingTurn = visitante;
								}
							}
						}
					}
					// The record is removed whether it was played, used for positioning or
					// rejected, and the polling back-off resets to its minimum.
					movements.remove(0);
					onlineRefreshingLimit = onlineRefreshingLimitMin;
				}
			}
		}

		
		if (!gameFinished)
		{
			// In the tactical modes an arrow marks every cap the local human may drag; CPU and
			// remote caps get none.
			if (((gameMode == "TACTICAL") || (gameMode == "TACTICAL_FAULT") || (gameMode == "TACTICAL_PENALT")) && (!faultMessage) )
			{
				for (final Player player: players) {	
					
					if ((player.team.cpu == false) && (player.team.online == false))
					{
						canvas.drawBitmap(player_move_arrow, (px(player.Position.x)-(player_move_arrow.getWidth()/2)), (px(player.Position.y)-(player_move_arrow.getHeight()/2)), this.p);
					}
				}
				// Applies the opponent's tactical coordinates to the remote team's caps only, then
				// clears online_tactical so this happens once.
				if ((matchOptions.online) && (online_tactical) && (!tactical_positions.equals("")))
				{
					String[] tactical_values = tactical_positions.split(";;");
					
					for (int cont=0;cont<=9;cont++)
					{
						double player_x = Double.parseDouble(tactical_values[(cont*2)]);
						double player_y = Double.parseDouble(tactical_values[(cont*2) + 1]);
						if (players.get(cont).team.online)
						{
							players.get(cont).Position.set(player_x, player_y);
						}
						checkPlayerPosesion(players.get(cont));
					}
					online_tactical = false;
				}
			}
			
			// For each cap: step its motion, then test it against the ball unless a foul pause is
			// active, then draw it. In a tactical view with matchOptions.myteam, its name and
			// three stats are drawn beside it.
			for (final Player player: players) {	
				MovePlayer(player, players, ball, canvas);
				if  (!faultMessage)
				{
					DetectCollision(ball, player);
				}
				DrawPlayer(player, canvas, p);
				if (matchOptions.myteam && ((gameMode == "TACTICAL") || (gameMode == "TACTICAL_FAULT") || (gameMode == "TACTICAL_PENALT") || tactical_mode_view))
				{
					p.setColor(Color.parseColor("#CCFFFFFF"));
					p.setTextSize(px(12));
					p.setTypeface(Typeface.SANS_SERIF);
					
					// The name goes above the cap unless it would cross the top of the field, in
					// which case it goes below.
					if ((px(player.Position.y)-player.radius_px-px(12)) > yMin)
					{
						canvas.drawText(player.Name, (px(player.Position.x)-(p.measureText(player.Name)/2)), (px(player.Position.y)-player.radius_px), p);
                    }
					else
					{
						canvas.drawText(player.Name, (px(player.Position.x)-(p.measureText(player.Name)/2)), (px(player.Position.y)+(player.radius_px)+px(12)), p);
					}
					
					p.setTextSize(px(10));
					// Stat icons go to the right of the cap unless they would run past the right
					// edge, in which case they are right-aligned on the left side.
					if ((px(player.Position.x)+(player.radius_px)+mt_icon_weight.getWidth()+px(5)) < px(xMax))
					{
						canvas.drawBitmap(mt_icon_weight, (px(player.Position.x)+(player.radius_px)), (px(player.Position.y)-px(5)-mt_icon_weight.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_weight), (px(player.Position.x)+(player.radius_px)+px(1)+mt_icon_weight.getWidth()), (px(player.Position.y)-px(5)), p);
						canvas.drawBitmap(mt_icon_strength, (px(player.Position.x)+(player.radius_px)), (px(player.Position.y)+px(7)-mt_icon_strength.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_strength), (px(player.Position.x)+(player.radius_px)+px(1)+mt_icon_strength.getWidth()), (px(player.Position.y)+px(5)), p);
						canvas.drawBitmap(mt_icon_posesion, (px(player.Position.x)+(player.radius_px)), (px(player.Position.y)+px(17)-mt_icon_posesion.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_posesion), (px(player.Position.x)+(player.radius_px)+px(1)+mt_icon_posesion.getWidth()), (px(player.Position.y)+px(15)), p);
					}
					else
					{
						canvas.drawBitmap(mt_icon_weight, (px(player.Position.x)-(player.radius_px)-p.measureText(Integer.toString(player.stat_weight))-mt_icon_weight.getWidth()-px(2)), (px(player.Position.y)-px(5)-mt_icon_weight.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_weight), (px(player.Position.x)-(player.radius_px)-px(1)-p.measureText(Integer.toString(player.stat_weight))), (px(player.Position.y)-px(5)), p);
						canvas.drawBitmap(mt_icon_strength, (px(player.Position.x)-(player.radius_px)-p.measureText(Integer.toString(player.stat_strength))-mt_icon_strength.getWidth()-px(2)), (px(player.Position.y)+px(7)-mt_icon_strength.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_strength), (px(player.Position.x)-(player.radius_px)-px(1)-p.measureText(Integer.toString(player.stat_strength))), (px(player.Position.y)+px(5)), p);
						canvas.drawBitmap(mt_icon_posesion, (px(player.Position.x)-(player.radius_px)-p.measureText(Integer.toString(player.stat_posesion))-mt_icon_posesion.getWidth()-px(2)), (px(player.Position.y)+px(17)-mt_icon_posesion.getHeight()), p);
						canvas.drawText(Integer.toString(player.stat_posesion), (px(player.Position.x)-(player.radius_px)-px(1)-p.measureText(Integer.toString(player.stat_posesion))), (px(player.Position.y)+px(15)), p);						
					}					
				}
			}
		}		
		
		// Goals are checked after all movement in this frame, so a ball pushed into the mouth by a
		// cap also counts.
		CheckGoal(canvas); 
		
		if (showCPUisWorking)
		{
			// The CPU icon is dimmed when the ball is near the bottom-right scoreboard, where the
			// icon sits.
			if ((ball.Position.x > xMax - 10 - scoreboard.getWidth() - (ball.radius * 4)) && (ball.Position.y > yMax - 10 - scoreboard.getHeight() - (ball.radius * 4)))
			{
				p.setColor(Color.parseColor("#50FFFFFF"));
			}
			canvas.drawBitmap(cpu_wip, px(xMax-10)-cpu_wip.getWidth(), px(yMax-10)-cpu_wip.getHeight() - scoreboard.getHeight(), p);
			p.setColor(Color.WHITE);
		}

		// Example frame pacing: a frame that took 8 ms sleeps 20 - 8 = 12 ms, while a frame that
		// took 25 ms sleeps 0 ms.
		millisPost = System.currentTimeMillis();
		millisDiff = (int) (millisPost - millisPre);
		if (millisDiff <= (1000/cps))
		{
			refreshTime = (1000/cps) - millisDiff;
		}
		else
		{
			refreshTime = 0;
		}
		try 
		{
			Thread.sleep(refreshTime);
		} catch (InterruptedException e) {}
	    invalidate();
    }
    
    /**
     * Chooses and executes the CPU flick. It picks a cap, then replays trial shots on copies of
     * the board over a grid of angle and speed corrections, keeps the correction that ends the
     * ball nearest the opposing goal point, and repeats with another cap if the best trial caused
     * a foul. Finally it adds level-based random noise and flicks the real cap.
     */
    public void generateIAMovement()
    {
    	simBall = new Ball(ball.Position.x,ball.Position.y,ball.radius,ball.weight,ball.background);
    	simPlayers = new ArrayList<Player>();
    	for (final Player player: players) {	
    		simPlayers.add(new Player(
    				player.Id, 
    				player.Name, 
    				player.Type, 
    				player.Number, 
    				player.Position.x, 
    				player.Position.y, 
    				player.team
    				));
    	}
    	
		// Searches only when the board is at rest. The 1 s sleep blocks the UI thread, and the
		// cpu_wip icon drawn in the previous frame stays visible meanwhile.
		if ((playersMovement == 0) && (!playerMovement) && (!this.ball.movement)) 
		{
	        try 
	        {        	
	    		Thread.sleep(1000);
			} catch (InterruptedException e) {}
	        
	    	Random randomGenerator = new Random();
	    	
	    	Coordinate defensivePosition;
	    	Coordinate offensivePosition;
	    	// When it is local's turn, local defends the top goal line (yMin) and attacks the
	    	// bottom one (yMax). CheckGoal scores a ball at yMax for local, which matches this.
	    	if (checkTurn(local.Id))
	    	{
	    		defensivePosition = new Coordinate(xMin + (xMax/2), yMin);
	        	offensivePosition = new Coordinate(xMin + (xMax/2), yMax);
	    	}
	    	else
	    	{
	    		defensivePosition = new Coordinate(xMin + (xMax/2), yMax);
	        	offensivePosition = new Coordinate(xMin + (xMax/2), yMin);
	    	}	    	
	    	
	    	// realDistance is the field diagonal and normalises shot power. A shot sized to a
	    	// distance equal to the whole diagonal gets speed 60.
	    	double realDistance = distance(new Coordinate(xMin, yMin), new Coordinate(xMax, yMax));

	    	ArrayList<Integer> bannedPlayers =  new ArrayList<Integer>();
	    	double selectedFinalAngle = 0;
	    	double selectedFinalAngleSpeed = 0;
	    	ArrayList<Integer> playerChecked =  new ArrayList<Integer>();
	    	boolean defensiveMove;
	    	int bestPlayer;
	    	double angulo;
	    	double maxPase;
	    	int playerToMove;
        	// Outer retry loop. A cap whose best trial caused a foul is banned and the search
        	// repeats, stopping once there is no foul, 4 caps are banned or 3 caps have been
        	// checked.
        	do
        	{
        		defensiveMove=false;
		    	double finalDistance = distance(new Coordinate(xMin, yMin), new Coordinate(xMax, yMax));
		    	bestPlayer = 0;
		    	double bestPlayerDistance = 0;
		    	simPlayers = new ArrayList<Player>();
		    	simBall = new Ball(ball.Position.x,ball.Position.y,ball.radius, ball.weight, ball.background);
		    	
		    	simPlayers = new ArrayList<Player>();
		    	for (final Player player: players) {	
		    		simPlayers.add(new Player(
		    				player.Id, 
		    				player.Name, 
		    				player.Type, 
		    				player.Number, 
		    				player.Position.x, 
		    				player.Position.y, 
		    				player.team
		    				));
		    	}
		    	// Candidates are the moving team's caps nearest the ball. Goalkeepers are skipped
		    	// unless CPULevel > 1, banned caps are skipped, and already-checked caps are
		    	// skipped until more than half the caps (more than 5) have been checked. The else
		    	// branch picks an own goalkeeper standing more than 3 radii from its goal point
		    	// and flags the move as defensive.
		    	for (final Player player: simPlayers) {	
		        	// Pick the own player nearest to the ball
		        	if ((checkTurn(player.team.Id)) && ((matchOptions.CPULevel > 1) || (player.Type != "GK"))
		        			&& ((bestPlayer == 0) || (distance(player.Position, simBall.Position) < bestPlayerDistance))
		        			&& (!bannedPlayers.contains(player.Id-1))
		        			&& ((!playerChecked.contains(player.Id-1))||(playerChecked.size() > simPlayers.size()/2)))
		        	{
		        		bestPlayer = player.Id-1;
		        		bestPlayerDistance = distance(player.Position, simBall.Position);
		        	}
		        	else if ((checkTurn(player.team.Id)) && (player.Type == "GK") && (distance(player.Position, defensivePosition) > 3*player.radius)
		        			&& (!bannedPlayers.contains(player.Id-1)))
		        	{
	        			bestPlayer = player.Id-1;
	        			bestPlayerDistance = 1;
	        			defensiveMove = true;
		        	}
		        }
		    	
		    	// If the ball lies within 3 ball radii plus the cap radius, it is first rotated
		    	// around the cap toward the attacked goal's centre at the same distance, which is
		    	// the same move a human makes with ball rotation.
		    	if (distance(simBall.Position, simPlayers.get(bestPlayer).Position) < 3*simBall.radius + simPlayers.get(bestPlayer).radius)
		    	{
					double angle = 0;
					if (checkTurn(local.Id))
		    		{
						angle = Math.atan2((yMin + yMax) - simPlayers.get(bestPlayer).Position.y,(xMin + (xMax/2)) - simPlayers.get(bestPlayer).Position.x);
		    		}
					else
					{
						angle = Math.atan2((yMin) - simPlayers.get(bestPlayer).Position.y,(xMin + (xMax/2)) - simPlayers.get(bestPlayer).Position.x);
					}
			    	double x = Math.cos(angle)*distance(simBall.Position, simPlayers.get(bestPlayer).Position);
			    	double y = Math.sin(angle)*distance(simBall.Position, simPlayers.get(bestPlayer).Position);
			    	double xPos = simPlayers.get(bestPlayer).Position.x + x;
			    	double yPos = simPlayers.get(bestPlayer).Position.y + y;
					simBall.Position.set(xPos, yPos);
		    	}
		    	
		    	// If the ball is between the cap and the attacked goal line and the cap-to-ball
		    	// direction is within 0.75 rad of the ball-to-goal direction, power scales with
		    	// cap-to-goal distance; otherwise it scales with cap-to-ball distance. Example:
		    	// with a diagonal of 500 and a cap 250 from goal, maxPase = 60*250/500 = 30.
		    	if (isBetween(simPlayers.get(bestPlayer).Position.y, simBall.Position.y, offensivePosition.y))
		    	{
		    		if (
		    				((calculateAngle(simPlayers.get(bestPlayer).Position, simBall.Position) - 0.75) < (calculateAngle(simBall.Position, offensivePosition)))
		    				&& ((calculateAngle(simPlayers.get(bestPlayer).Position, simBall.Position) + 0.75) > (calculateAngle(simBall.Position, offensivePosition)))
		    			)
		    		{ // Shot towards the goal
		    			angulo = calculateAngle(simPlayers.get(bestPlayer).Position, simBall.Position);
		    			maxPase = 60*distance(simPlayers.get(bestPlayer).Position, offensivePosition)/realDistance;
		    		}
		    		else
		    		{
		    			angulo = calculateAngle(simPlayers.get(bestPlayer).Position, simBall.Position);
		    			maxPase = 60*distance(simPlayers.get(bestPlayer).Position, simBall.Position)/realDistance;
		    		}
		    	}
		    	else
		    	{
					angulo = calculateAngle(simPlayers.get(bestPlayer).Position, simBall.Position);
					maxPase = 60*distance(simPlayers.get(bestPlayer).Position, simBall.Position)/realDistance;
		    	}
		    	
		    	// A defensive goalkeeper move aims at its own goal point instead, with power
		    	// scaled by that distance.
		    	if ((defensiveMove) && (simPlayers.get(bestPlayer).Type == "GK"))
		    	{
		    		angulo = calculateAngle(simPlayers.get(bestPlayer).Position, defensivePosition);
					maxPase = 60*distance(simPlayers.get(bestPlayer).Position, defensivePosition)/realDistance;
		    	}
		    			    	
		    	playerToMove = bestPlayer;				 	
	    		
	    		simulating = true;
	    		
	    		// Search grid. Angles run from -range to +range in steps of 0.01 rad (range 0.1
	    		// for levels 0-1, up to 0.6 for level 4), and each angle tries speed corrections
	    		// -2, -1, 0 and +1. Level 1 therefore runs about 20*4 = 80 trials and level 4
	    		// about 480.
	    		double desviation_range = 0.1;
	    		if (matchOptions.CPULevel == 1) { desviation_range = 0.1; }
	    		if (matchOptions.CPULevel == 2) { desviation_range = 0.2; }
	    		if (matchOptions.CPULevel == 3) { desviation_range = 0.3; }
	    		if (matchOptions.CPULevel == 4) { desviation_range = 0.6; }
	    		
	    		double current_angle_correction = desviation_range * -1;
	    		double increment_angle_correction = 0.01;
	    		
	    		double speed_desviation = 2.0;
	    		double current_speed_correction = speed_desviation*-1;
	    		double increment_speed_correction = 1.0;
	    		    		
		    	do
		    	{	    		
		    		// Every trial starts again from the real positions, so trials do not affect
		    		// one another.
		    		simPlayers = new ArrayList<Player>();
		    		for (final Player player: players) {	
		    			simPlayers.add(new Player(
		    					player.Id, 
		    					player.Name, 
		    					player.Type, 
		    					player.Number, 
		    					player.Position.x, 
		    					player.Position.y, 
		    					player.team
		    					));
		    		}		    		
		    		simBall = new Ball(ball.Position.x,ball.Position.y,ball.radius,ball.weight,ball.background);
		    		
			    	if (distance(simBall.Position, simPlayers.get(bestPlayer).Position) < 3*simBall.radius + simPlayers.get(bestPlayer).radius)
			    	{
						double angle = 0;
						if (checkTurn(local.Id))
			    		{
							angle = Math.atan2((yMin + yMax) - simPlayers.get(bestPlayer).Position.y,(xMin + (xMax/2)) - simPlayers.get(bestPlayer).Position.x);
			    		}
						else
						{
							angle = Math.atan2((yMin) - simPlayers.get(bestPlayer).Position.y,(xMin + (xMax/2)) - simPlayers.get(bestPlayer).Position.x);
						}						
				    	double x = Math.cos(angle)*distance(simBall.Position, simPlayers.get(bestPlayer).Position);
				    	double y = Math.sin(angle)*distance(simBall.Position, simPlayers.get(bestPlayer).Position);
				    	double xPos = simPlayers.get(bestPlayer).Position.x + x;
				    	double yPos = simPlayers.get(bestPlayer).Position.y + y;
						simBall.Position.set(xPos, yPos);
			    	}
		    		simPlayers.get(playerToMove).move(angulo + current_angle_correction, maxPase + current_speed_correction, matchOptions.field.friction);

		    		// playerMovement starts the replay loop below. MovePlayer clears it when the
		    		// simulated cap stops, while the simulating flag keeps playersMovement
		    		// unchanged.
		    		playerMovement = true;
			        
			    	faultMessage = false;
			    	ballTouched = false;
			    	playerSelected = players.get(playerToMove).Id;
			    	
	    			do
	    			{		    				    				
	    				ballMove(simBall);
		        		for (final Player player: simPlayers) {
		        			// A throwaway Canvas is passed because the cap-to-cap collision path
		        			// can call DetectFault, which draws icons.
		        			MovePlayer(player, simPlayers, simBall, new Canvas());
		        			DetectCollision(simBall, player);
		        		}
	    			}
	    			while ((playerMovement || simBall.movement) && (distance(simBall.Position, offensivePosition) > (2*simBall.radius)));	
	    			
		    		if (distance(simBall.Position, offensivePosition) < finalDistance)
		        	{
			        	finalDistance = distance(simBall.Position, offensivePosition);
			        	selectedFinalAngle = current_angle_correction;
			        	selectedFinalAngleSpeed = current_speed_correction;
		        	}

		    		current_speed_correction = current_speed_correction + increment_speed_correction;
		    		
		    		// After speed +1 the correction reaches 2, which resets it to -2 and advances
		    		// the angle, so each angle tries exactly four speeds.
		    		if (current_speed_correction >= (speed_desviation))
		    		{
		    			current_angle_correction = current_angle_correction + increment_angle_correction;	
		    			current_speed_correction = -(speed_desviation);
		    		}
		    	}
		    	while (current_angle_correction < desviation_range);				
				
		    	playerChecked.add(playerToMove);
		    	
		    	simulating = false;
		    	
	    		// DetectFault raises faultMessage even while simulating, so a foul in the best
	    		// trial bans this cap when fouls are enabled.
	    		if ((faultMessage) && (matchOptions.faults))
	    		{
	    			bannedPlayers.add(playerToMove);
	    		}
        	}
        	while	(
        			(faultMessage)
        			&& (bannedPlayers.size() < 4) 
        			&& (playerChecked.size() < 3)
        			&& ((!defensiveMove)||(faultMessage))
        			);
        	// If 4 caps are banned, the first banned cap moves anyway.
        	if (bannedPlayers.size() >= 4)
        	{
        		playerToMove = bannedPlayers.get(0);
        	}
        	
        	// Clears foul state left by the trials before the real flick.
        	faultMessage = false;
        	ballTouched = false;
        	
	    	// Applies to the real ball the same rotation toward the goal that the trials used.
	    	if (distance(ball.Position, players.get(playerToMove).Position) < 3*ball.radius + players.get(playerToMove).radius)
	    	{
				double angle = 0;
				if (checkTurn(local.Id))
	    		{
					angle = Math.atan2((yMin + yMax) - players.get(playerToMove).Position.y,(xMin + (xMax/2)) - players.get(playerToMove).Position.x);
	    		}
				else
				{
					angle = Math.atan2((yMin) - players.get(playerToMove).Position.y,(xMin + (xMax/2)) - players.get(playerToMove).Position.x);
				}						
		    	double x = Math.cos(angle)*distance(ball.Position, players.get(playerToMove).Position);
		    	double y = Math.sin(angle)*distance(ball.Position, players.get(playerToMove).Position);
		    	double xPos = players.get(playerToMove).Position.x + x;
		    	double yPos = players.get(playerToMove).Position.y + y;
				ball.Position.set(xPos, yPos);
	    	}
		    	
	    	// Angle noise in radians: level 1 is -0.04..+0.04 (nextInt(81) gives 0..80), level 2
	    	// is ±0.02, level 3 is ±0.005, level 4 has none, and any other level is ±0.01.
	    	double random_angle_correction = (10-randomGenerator.nextInt(21))/1000.0;
    		if (matchOptions.CPULevel == 1) { random_angle_correction = (40-randomGenerator.nextInt(81))/1000.0; }
    		if (matchOptions.CPULevel == 2) { random_angle_correction = (20-randomGenerator.nextInt(41))/1000.0; }
    		if (matchOptions.CPULevel == 3) { random_angle_correction = (5-randomGenerator.nextInt(11))/1000.0; }
    		if (matchOptions.CPULevel == 4) { random_angle_correction = 0; }

    		// Speed noise shrinks as the level rises. Example with MaxCPULevel 4: level 2 gives
    		// 4-2+4 minus 0..4, so 2..6; level 3 gives 4-3+1 minus 0..2, so 0..2.
    		double random_speed_correction = matchOptions.MaxCPULevel - matchOptions.CPULevel + 2 - randomGenerator.nextInt(5);
    		if (matchOptions.CPULevel == 1) { random_speed_correction = matchOptions.MaxCPULevel - matchOptions.CPULevel + 5 - randomGenerator.nextInt(5); } 
    		if (matchOptions.CPULevel == 2) { random_speed_correction = matchOptions.MaxCPULevel - matchOptions.CPULevel + 4 - randomGenerator.nextInt(5); }
    		if (matchOptions.CPULevel == 3) { random_speed_correction = matchOptions.MaxCPULevel - matchOptions.CPULevel + 1 - randomGenerator.nextInt(3); }
    		if (matchOptions.CPULevel == 4) { random_speed_correction = 0; }

    		double finalSpeed = maxPase + selectedFinalAngleSpeed + random_speed_correction;
    		// Speed is floored at 4 so that corrections plus noise never produce a shot too weak
    		// to move.
    		if (finalSpeed < 4) { finalSpeed = 4; }
    		
    		if ((!players.get(playerToMove).movement) && (!simulating))
			{
				playersMovement++;
			}
			
			players.get(playerToMove).move(angulo + selectedFinalAngle + random_angle_correction, finalSpeed, matchOptions.field.friction);
			
			if (matchOptions.sounds && (!simulating))
			{
				Sounds.playShortResource(2);
			}
			playerMovement = true;
	    	playerSelected = players.get(playerToMove).Id;

			if (matchOptions.turns)
			{
				matchOptions.remainingMoves--;
				if (matchOptions.remainingMoves <= 0)
				{
					matchOptions.changeTurn();
				}
			}	
		}
    }

	/*
	
	BALL PHYSICS
	 
	*/
       
	public void ballMove(final Ball ball)
	{
    	// One frame of ball motion. It moves the ball by speed along angle, rotates its sprite
    	// every second moving frame, slows it by aceleration, and resolves the four walls. Within
    	// the goal mouth the bottom and top walls let the ball pass so CheckGoal can score it.
    	if (ball.movement)
    	{
			ball.Position.move(ball.angle, ball.speed);
			// Possession is cleared as soon as the ball moves, and it is recomputed for every cap
			// when the ball stops.
			if	(this.nearPlayerId>0)
			{
				this.setNearPlayerId(0);
			}
			// Every second moving frame either rotates the sprite -90° or alternates two
			// backgrounds, and each rotation allocates a new bitmap.
			if (ball.numMovements == 2)
        	{
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				if (ball.changeBackground) 
				{
					if (ball.actualBack == 1)
					{
						ball.background = ball.background2;
						ball.actualBack = 2;
					}
					else if (ball.actualBack == 2)
					{
						ball.background1 = Bitmap.createBitmap(ball.background1, 0, 0, ball.background1.getWidth(), ball.background1.getHeight(), matrix, true);
						ball.background = ball.background1;
						ball.actualBack = 1;
					}
				}
				else
				{
					ball.background = Bitmap.createBitmap(ball.background, 0, 0, ball.background.getWidth(), ball.background.getHeight(), matrix, true);
				}
				ball.numMovements=0;
        	}
			ball.numMovements++;
			ball.speed=ball.speed-ball.aceleration;
			if (ball.speed <= 0)
			{
				ball.endMove();
				for (final Player tempPlayer: players) 
				{
					checkPlayerPosesion(tempPlayer);
				}
			}
			if (ball.Position.y + ball.radius >= yMax)
			{
				// Wall bounce speed uses a wall of weight 100000, which returns almost the full
				// speed, and the result is halved. Example: a ball of weight 5 at speed 6 leaves
				// at about 3.
				ball.speed = getSpeedCollition(1,ball.weight,ball.speed, 100000, 0, (Math.PI/2)+(Math.PI/4) - ball.angle)/2;
				// While moving downward (positive angle), the ball is walked back along its path
				// in 1-unit steps until it is inside the field or over the goal mouth, so it does
				// not tunnel past the line.
				if ((ball.angle > 0) && (ball.speed > 0))
				{
    				while
    				(
    						(ball.Position.y + ball.radius > yMax) 
    						&& 
    						((ball.Position.x - ball.radius < (xMax/2) - (matchOptions.field.goalSize/2)) || (ball.Position.x + ball.radius > (xMax/2) + (matchOptions.field.goalSize/2)))
    				)
					{
    					ball.Position.x = ball.Position.x - Math.cos(ball.angle);
    					ball.Position.y = ball.Position.y - Math.sin(ball.angle);
					}
				}
        		// Outside the goal mouth the vertical direction is reflected and the ball clamped
        		// inside. Within the mouth nothing is changed, which lets the goal check see the
        		// ball reach the line.
        		if 
        		(
        				(ball.Position.x - ball.radius < (xMax/2) - (matchOptions.field.goalSize/2)) 
        				|| 
        				(ball.Position.x + ball.radius > (xMax/2) + (matchOptions.field.goalSize/2))
           		)
				{
        			ball.angle = -ball.angle;
					ball.Position.y = yMax - ball.radius;
				}
			}
			else if (ball.Position.y - ball.radius <= yMin)
			{
				ball.speed = getSpeedCollition(1,ball.weight,ball.speed, 100000, 0, (Math.PI/2) - ball.angle)/2;
				if ((ball.angle > 0) && (ball.speed > 0))
				{
    				while
    				(
    						(ball.Position.y - ball.radius < yMin) 
    						&& 
    						((ball.Position.x - ball.radius < (xMax/2) - (matchOptions.field.goalSize/2)) || (ball.Position.x + ball.radius > (xMax/2) + (matchOptions.field.goalSize/2)))
    				)
					{
    					ball.Position.x = ball.Position.x - Math.cos(ball.angle);
    					ball.Position.y = ball.Position.y - Math.sin(ball.angle);
					}
				}
        		if 
        		(
        				(ball.Position.x - ball.radius < (xMax/2) - (matchOptions.field.goalSize/2)) 
        				|| 
        				(ball.Position.x + ball.radius > (xMax/2) + (matchOptions.field.goalSize/2))
           		)
				{
        			ball.angle = -ball.angle;
					ball.Position.y = yMin + ball.radius;										
				}
			}
			// Side walls have no opening. Reflecting via π - angle flips the horizontal direction,
			// and the ball is clamped one radius inside.
			if (ball.Position.x + ball.radius >= xMax)
			{
				ball.speed = getSpeedCollition(1,ball.weight,ball.speed,100000,0,Math.PI*2 - ball.angle)/2;
				ball.angle = Math.PI - ball.angle;
				ball.Position.x = xMax - ball.radius;
			}
			else if (ball.Position.x - ball.radius <= xMin)
			{
				ball.speed = getSpeedCollition(1,ball.weight,ball.speed,100000,0,Math.PI - ball.angle)/2;
				ball.angle = Math.PI - ball.angle;
				ball.Position.x = xMin + ball.radius;
			}	
    	}
	}
	
	/*

	PLAYER PHYSICS
	
	 */
	private void MovePlayer(Player player, ArrayList<Player> players, Ball ball, Canvas canvas)
	{
		// One frame of cap motion: move, bounce off the walls, collide with the ball, then with
		// every other cap, then decelerate. The same method serves the real board and the CPU's
		// copies, and the list and ball passed in decide which.
		if (player.movement)
		{
			// A cap that starts moving drops possession if it held it.
			if (this.nearPlayerId==player.Id)
			{
				this.setNearPlayerId(0);
			}
			player.Position.move(player.angle, player.speed);
			// Because xMin is 0, xMin + xMax - radius is simply xMax - radius. The same holds for
			// y below.
			if (player.Position.x + player.radius > xMax)
			{
				player.speed = getSpeedCollition(1,player.weight,player.speed, 100000, 0, (Math.PI*2) - player.angle)/2;
				player.angle = Math.PI - player.angle;
				player.Position.x = xMin + xMax - player.radius;
				vibrate(20);
			}
			else if (player.Position.x - player.radius < xMin)
			{
				player.speed = getSpeedCollition(1,player.weight,player.speed, 100000,0,Math.PI - player.angle)/2;
				player.angle = Math.PI - player.angle;
				player.Position.x = xMin + player.radius;
				vibrate(20);
			}
			if (player.Position.y + player.radius > yMax)
			{		
				player.speed = getSpeedCollition(1,player.weight,player.speed, 100000, 0, (Math.PI/2)+(Math.PI/4) - player.angle)/2;
				player.angle = - player.angle; 
				player.Position.y = yMin + yMax - player.radius;
				vibrate(20);
			}
			else if (player.Position.y - player.radius < yMin)
			{
				player.speed = getSpeedCollition(1,player.weight,player.speed, 100000, 0, (Math.PI/2) - player.angle)/2;
				player.angle = - player.angle; 
				player.Position.y = yMin + player.radius;										
				vibrate(20);
			}
			// The ball is tested before other caps, so a cap that reaches both in one frame hits
			// the ball first.
			DetectCollision(player, ball);
			for (final Player player2: players) {	
				DetectCollision(player, player2, canvas);
			}          
			player.speed -= player.aceleration;
			if (player.speed <= 0)
			{
				// When any cap stops, playerMovement and playerSelected are cleared even if others
				// still slide. playersMovement is what tracks whether the whole board is at rest.
				player.endMove();
				if (!simulating)
				{
					playersMovement--;
				}
				playerMovement=false;
				playerSelected = 0;
				checkPlayerPosesion(player);
			}
		}
	}
	
	/**
	 * Scores a goal when the moving ball lies entirely within the goal mouth and touches a goal
	 * line: the bottom line scores for local, the top for the visitor. It then freezes everything,
	 * resets positions, hands the kickoff to the conceding team, sets up the goal pause and
	 * chooses the next mode.
	 */
	private boolean CheckGoal(Canvas canvas)
	{
		if (ball.movement)
		{
			// Example: with xMax 340 the goal is 340/3.4 = 100 wide, spanning 120..220, so a ball
			// of radius 8 must have x between 128 and 212.
			if	
			(
					((ball.Position.x - ball.radius) >= (xMax/2) - (matchOptions.field.goalSize/2)) 
					&& ((ball.Position.x + ball.radius) <= (xMax/2) + (matchOptions.field.goalSize/2))
					&& ((ball.Position.y + ball.radius) >= yMax)
			)
			{
				local.goles++;
				playerMovement=false;
				this.ball.endMove();
				for (final Player player: players) {
					player.endMove();
				}
				// The counter is forced to 0 because every cap was stopped directly, bypassing
				// MovePlayer's decrement.
				playersMovement = 0;
				ball.Position.set(xMax/2, yMax/2);
	            setPlayersToStartPosition();
				// In an online match, when the remote team made the last move, this side only
				// watches the following setup.
				if ((matchOptions.online) && (this.lastMovementTurn == visitante.Id) && (visitante.online))
				{
					tactical_mode_view = true;
				}
				else
				{
					tactical_mode_view = false;
				}					
				// The conceding team kicks off.
				if (matchOptions.turns) {matchOptions.setTurn(visitante);}
				GoalMessage(canvas);	
				this.playerSelected = 0;
				this.setNearPlayerId(0);
				// Online, a watching side stays in PLAY so that replay keeps running, and
				// otherwise the kicking side enters TACTICAL to arrange its caps.
				if (matchOptions.online)
				{
					if (tactical_mode_view == false)
					{					
						gameMode = "TACTICAL";
					}
					else
					{
						gameMode = "PLAY";						
					}
				}
				else
				{
					gameMode = "TACTICAL";
				}
				if (matchOptions.sounds && (!simulating))
				{
					Sounds.playShortResource(3);
				}
				return true;
			}
			else if 
			(
					((ball.Position.x - ball.radius) >= (xMax/2) - (matchOptions.field.goalSize/2)) 
					&& ((ball.Position.x + ball.radius) <= (xMax/2) + (matchOptions.field.goalSize/2))
					&& ((ball.Position.y - ball.radius) <= yMin)
			)
			{
				visitante.goles++;
				playerMovement=false;
				this.ball.endMove();
				for (final Player player: players) {
					player.endMove();
				}
				playersMovement = 0;
				ball.Position.set(xMax/2, yMax/2);
	            setPlayersToStartPosition();
				if ((matchOptions.online) && (this.lastMovementTurn == local.Id) && (local.online))
				{
					tactical_mode_view = true;
				}
				else
				{
					tactical_mode_view = false;
				}					
				if (matchOptions.turns) {matchOptions.setTurn(local);}
				GoalMessage(canvas);
				this.playerSelected = 0;
				this.setNearPlayerId(0);
				if (matchOptions.online)
				{
					if (tactical_mode_view == false)
					{					
						gameMode = "TACTICAL";
					}
					else
					{
						gameMode = "PLAY";						
					}
				}
				else
				{
					gameMode = "TACTICAL";
				}
				if (matchOptions.sounds && (!simulating))
				{
					Sounds.playShortResource(3);
				}
				return true;
			}
		}
		return false;
	}
	Bitmap goal_image;

	/**
	 * Draws the goal banner across the field's vertical middle and raises goalMessage, so the next
	 * frame pauses for 3 s with the banner visible.
	 */
	public void GoalMessage(Canvas canvas)
	{
		goalMessage=true;
		canvas.drawBitmap(goal_image, px(xMin), px(yMax/2.0)-goal_image.getHeight()/2, this.p);
	}

	/**
	 * Makes onSizeChanged do its setup only the first time; later size changes keep the current
	 * state.
	 */
	boolean startGame = true;
	
    /**
     * One-time setup on the first size callback. It reads the field size from the activity rather
     * than from w and h, picks the field texture, sets the goal width and start positions,
     * restores an online match from the activity's record history, and scales every bitmap onDraw
     * uses.
     */
    @Override 
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
    	if (startGame)
    	{
    		xMax = match.ccsWidth;
    		yMax = match.ccsHeight;
    		
    		xMob = match.mobWidth;
    		yMob = match.mobHeight;
    		
    		adShowed = false;
    		
			Bitmap bmp;
			// Wood is the default texture, and a matching field background name replaces it. The
			// texture is stretched to the field size in pixels and then tiled.
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_wood);				 	
			ball.px_radius = (px(ball.radius));
			ball.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.ball_white));		
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_ice")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_ice);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_cement")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_cement);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_green_tapete")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_green_tapete);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_gress")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_gress);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_grass")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_grass);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_grass_wet")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_grass_wet);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_grass_waterlogged")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_grass_waterlogged);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_snowy")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_snowy);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_mud")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_mud);				
			}
			if ((matchOptions.field.background != null) && (matchOptions.field.background.equals("field_sand")))
			{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.field_sand);				
			}
            
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResizedBitmap(bmp, px(yMax), px(xMax)));        
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            match.gameFieldBackgroundView.setBackgroundDrawable(bitmapDrawable);
                       
            // The goal width is a fixed fraction of the field width: 340 wide gives a 100-wide
            // goal.
            matchOptions.field.goalSize = xMax/3.4;   
            ball.Position.set(xMax/2, yMax/2);	
	            // Local caps start in the top half (goalkeeper on the top line, others at yMax/5
	            // and 2*yMax/5) and the visitor mirrors them in the bottom half, with radius
	            // offsets keeping caps inside their zones.
	            players.get(0).StartPosition.set(xMax/2, players.get(0).radius);	
	            players.get(1).StartPosition.set(((2*xMax/6)+players.get(1).radius), (yMax/5)-players.get(1).radius);	
	            players.get(2).StartPosition.set(((4*xMax/6)-players.get(2).radius), (yMax/5)-players.get(2).radius);	
	            players.get(3).StartPosition.set(((3*xMax/4)-players.get(3).radius), (2*(yMax/5)));	
	            players.get(4).StartPosition.set((xMax/4)+players.get(4).radius, (2*(yMax/5)));	
	            players.get(5).StartPosition.set(xMax/2, yMax - players.get(5).radius);	
	            players.get(6).StartPosition.set(((2*xMax/6)+players.get(6).radius), (4*(yMax/5)+players.get(6).radius));	
	            players.get(7).StartPosition.set(((4*xMax/6)-players.get(7).radius), (4*(yMax/5)+players.get(7).radius));	
	            players.get(8).StartPosition.set(((3*xMax/4)-players.get(8).radius), (3*(yMax/5)));	
	            players.get(9).StartPosition.set((xMax/4)+players.get(9).radius, (3*(yMax/5)));	
	        setPlayersToStartPosition();
            
            if (matchOptions.online)
            {
            	// Online, any tactical coordinates the activity stored replace the default start
            	// positions, and a (0,0) pair means no stored position.
            	for (int cont=0;cont<10;cont++)
            	{
            		if (((match.tactical_x.get(cont) != 0) && (match.tactical_y.get(cont) != 0)))
            		{
			            players.get(cont).Position.set(match.tactical_x.get(cont),match.tactical_y.get(cont));	
            		}
            	}
            }
            
    		if (matchOptions.online)
    		{
    			online_actual_movement_id = 0;
    			onlineRefreshing = onlineRefreshingLimit;
    			lastMatchMessageViewed = 0;
    			// Walks the record history from newest to oldest, queuing for replay each record
    			// whose field 16 is 0. The first record with a nonzero field 16 becomes the
    			// baseline state. When every record qualifies, the baseline string becomes empty
    			// and is skipped.
    			ArrayList<String> match_info = match.match_info;
    			if (match_info.size() > 0) 
    			{
    				int index = match_info.size();
    				index--;
    				String initial_match_info = match_info.get(index);
	    			String[] values = initial_match_info.split(";;");
					while((Integer.parseInt(values[16]) == 0) && (index >= 0))
	    			{
						movements.add(initial_match_info);
						index--;
						if (index >= 0)
						{
							initial_match_info = match_info.get(index);
	    					values = initial_match_info.split(";;");
						}
						else
						{
							initial_match_info = "";
						}
					}
	    			if ((initial_match_info != null) && (!initial_match_info.equals("")))	    			
	    			{
	        			// Field 10 names the user whose turn it is. If it is this user, the turn
	        			// goes to the team that is not online; otherwise it goes to the online
	        			// opponent.
	        			if (Integer.parseInt(values[10]) == online_user_id) // My turn
	        			{
	        				if (local.online == false)
	        				{
	        					matchOptions.actualTurn = local;
	        					matchOptions.waitingTurn = visitante;
	        				}
	        				if (visitante.online == false)
	        				{
	        					matchOptions.actualTurn = visitante; 
	        					matchOptions.waitingTurn = local; 
	        				}
	        			}	        			
	        			else 
	        			{
	        				if (local.online)
	        				{
	        					matchOptions.actualTurn = local; 
	        					matchOptions.waitingTurn = visitante; 
	        				}
	        				if (visitante.online) 
	        				{
	        					matchOptions.actualTurn = visitante; 
	        					matchOptions.waitingTurn = local; 
	        				}
	        			}
	        			
	        			// The baseline restores the expected movement id, moves left, score, ball
	        			// position (fields 14-15) and the flags.
	        			online_actual_movement_id = Integer.parseInt(values[9]);
	            		matchOptions.remainingMoves = Integer.parseInt(values[11]);
	                	local.goles = Integer.parseInt(values[12]);
	                	visitante.goles = Integer.parseInt(values[13]);
	                	ball.Position.set(Double.parseDouble(values[14]),Double.parseDouble(values[15]));
						online_goal = (Integer.parseInt(values[17]) == 1);
						online_tactical = (Integer.parseInt(values[18]) == 1);
						ball_distance = Integer.parseInt(values[19]);
	        			if (online_actual_movement_id > 0)
	        			{
		                	// Long records carry tactical positions at 42-61, which are preferred;
		                	// shorter ones fall back to the pre-flick positions at 22-41.
		                	int starting_index = 42;				
	        				if (values.length < 62)
	        				{
	        					starting_index = 22;
	        				}	        				
		                	for (int cont=0;cont<=9;cont++)
		                	{
		                		double player_x = Double.parseDouble(values[(cont*2) + starting_index]);
		                		double player_y = Double.parseDouble(values[(cont*2) + starting_index + 1]);
		                		
		                	    players.get(cont).Position.set(player_x, player_y);
		                	    checkPlayerPosesion(players.get(cont));
		                	}	
	        			}  
	    			}
    			}
        		
    			// Mode after restore: a non-tactical record resumes PLAY. A tactical record on
    			// this side's turn gives TACTICAL after a goal, TACTICAL_PENALT when the ball lies
    			// in the attacked penalty area (middle two thirds of the width, last fifth of the
    			// length), and TACTICAL_FAULT otherwise. On the opponent's turn this side watches
    			// in PLAY.
    			if (!online_tactical)
    			{							
					gameMode = "PLAY";							
    			}
    			else if ((online_tactical) && (online_goal) && (!matchOptions.actualTurn.online))
    			{							
					gameMode = "TACTICAL";							
    			}
    			else if 	(
    						(online_tactical) && 
    						(!online_goal) && 
    						(!matchOptions.actualTurn.online) && 
    						((ball.Position.x>(xMin+(xMax/6)) && (ball.Position.x<xMax-(xMax/6))) && 
    								(
    									(matchOptions.actualTurn.Id == local.Id && (ball.Position.y>(yMax - (yMax/5)))) 
    									|| 
    									(matchOptions.actualTurn.Id == visitante.Id && (ball.Position.y<(yMin + (yMax/5))))
    								))
    			)
    			{							
					gameMode = "TACTICAL_PENALT";							
    			}
    			else if ((online_tactical) && (!matchOptions.actualTurn.online))
    			{							
					gameMode = "TACTICAL_FAULT";							
    			}
    			else if ((online_tactical) && (matchOptions.actualTurn.online))
    			{							
					tactical_mode_view = true;	
					setNearPlayerId(0);
					nearPlayerDistance = 100;				
					gameMode = "PLAY";
    			}
    			
        		// Before the first movement, a goalkeeper without a stored position ((0,0)) means
        		// a team has not placed its caps. The phase becomes -1, and this side either
        		// arranges its own caps in TACTICAL or watches while the opponent arranges.
        		if (online_actual_movement_id < 1)
        		{
        			if
		    		(
	    				(
			    				(match.tactical_x.get(0) == 0)
			    				&&
			    				(match.tactical_y.get(0) == 0)
		    			)
		    			||
		    			(
			    				(match.tactical_x.get(5) == 0)
			    				&&
			    				(match.tactical_y.get(5) == 0)
		    			)
		    		)
		    		{
		    			online_actual_movement_id = -1;
		    			if (!local.online)
		    			{
		    				if 
		    				(
			    				(match.tactical_x.get(0) == 0)
			    				&&
			    				(match.tactical_y.get(0) == 0)
		    				)
		    				{
		    	    			matchOptions.actualTurn = local;	    	
								gameMode = "TACTICAL";							
		    				}
		    				else  if 
		    				(
				    				(match.tactical_x.get(5) == 0)
				    				&&
				    				(match.tactical_y.get(5) == 0)
			    			)
		    				{
		    					tactical_mode_view = true;	
		    				}
		    			}
		    			if (!visitante.online)
		    			{
		    				if 
		    				(
			    				(match.tactical_x.get(5) == 0)
			    				&&
			    				(match.tactical_y.get(5) == 0)
		    				)
		    				{
								gameMode = "TACTICAL";							
		    				}
		    				else
		    				{
		    					tactical_mode_view = true;	
		    				}
		    			}
		    		}
		    		else
		    		{
		    			// Otherwise the counter moves past the baseline record, so the next fetch
		    			// asks for the following movement.
		    			online_actual_movement_id++;
					}
        		}
        		else
        		{
        			online_actual_movement_id++;
        		}
    		}	  
         		
			// Icons scale with the activity's cap radius and ball radius, so they keep their size
			// relative to the caps on any screen.
			int radius=match.playerRadius;
			player_move_arrow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_move_arrow), px(radius*4), px(radius*4), true);
			fault_icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fault_icon), px(radius)*4, px(radius)*4, true);
			no_fault_icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_fault_icon), px(radius)*4, px(radius)*4, true);
			corralito_icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.corralito_icon), px(radius)*4, px(radius)*4, true);
			goal_image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.goal_message), px(xMax), px(xMax/2.7), true);
			ball_arrow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball_arrow), px(ball.radius*16), px(ball.radius*8), true);
			Matrix matrix = new Matrix();
			matrix.postRotate(180);	
			// The inverted arrow is the normal arrow rotated 180°, and DrawBall picks it when the
			// ball lies left of centre.
			inversed_ball_arrow = Bitmap.createBitmap(ball_arrow, 0, 0, ball_arrow.getWidth(), ball_arrow.getHeight(), matrix, true);
			ball_posesion = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball_posesion), px(radius*2*3), px(radius*2*3.6), true);
			scoreboard = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard), px(xMax/4), px(xMax/12), true);    	
			cpu_wip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cpu_wip), px(ball.radius*10), px(ball.radius*10), true);    	    			
			posesion_arrow_up = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.posesion_up), px(2*ball.radius), px(3*ball.radius), true);
			posesion_arrow_down = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.posesion_down), px(2*ball.radius), px(3*ball.radius), true);
			mt_icon_weight = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_weight_icon), px(10), px(10), true);
			mt_icon_strength = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_strength_icon), px(10), px(10), true);
			mt_icon_posesion = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_posesion_icon), px(10), px(10), true);

			Sounds = new SoundManager(match);			
			startGame = false;
    	}
    }

    /* 
    
    TOUCH EVENTS
    
    */
   
	@Override
    public boolean onTouchEvent(final MotionEvent event)
    {
    	// Converts the touch to field units (dividing by the activity ratio, then dp). It then
    	// routes the event: three fingers toggle the chat menu online, any touch after the match
    	// ends closes the activity, PLAY on a human turn goes to MovePlayers, and the tactical
    	// modes go to PlacePlayers. Returning true keeps the move and up events coming.
    	int eventaction = event.getAction(); 
		Touch.x=dp(event.getX()/match.getRatio());
		Touch.y=dp(event.getY()/match.getRatio());
		if (event.getPointerCount() == 3)
		{
			if (match.onlineMatch)
			{
				if (!match.gameView.gameFinished)
				{
					if (match.Menu.getVisibility() != View.VISIBLE)
					{
						match.Menu.setVisibility(View.VISIBLE);
					}
					else
					{
						match.Menu.setVisibility(View.GONE);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}
				}				
			}
		}	
		if (gameFinished)
		{
			match.finish();
		}
		if ((gameMode == "PLAY")
				&& (!matchOptions.actualTurn.cpu)
				&& (!matchOptions.actualTurn.online))
		{
			MovePlayers(eventaction);
		}
		if ((gameMode == "TACTICAL") || (gameMode == "TACTICAL_FAULT") || (gameMode == "TACTICAL_PENALT"))
		{
			PlacePlayers(eventaction);
		}
		invalidate();
		return true;
	} 
    
    /*
     
     COLLISION CALCULATION
     
     */
    public double getSpeedCollition(int el, double weight, double speed2, double weight2, double speed3, double angle)
    {
        double speed; // el == 1: speed after an elastic collision; otherwise speed transferred to the other object
        
        // Returns a speed magnitude. Elastic case: sqrt(m1² + m2² + 2·m1·m2·cos θ)·v/(m1+m2), so
        // equal weights give v at θ = 0 and 0 at θ = π. Other case: 2·m1/(m1+m2)·v·sin(θ/2), so
        // equal weights at θ = π pass on the full v. The result is made non-negative.
        if (el == 1)
        {
        	speed = Math.sqrt((weight*weight)+(weight2*weight2)+(2*weight*weight2*Math.cos(angle)))*speed2/(weight+weight2);
        }	
        else
        {
        	speed = 2*weight/(weight+weight2)*speed2*Math.sin(angle/2);
        }
        
        if (speed < 0){speed = -speed;}
        return speed;
    }   
    
    /*
     
    PLAYERS MOVEMENT
     
    */
    static boolean getMovements = false;
    
	/**
	 * These lists are static, so they are shared with the worker threads and keep their contents
	 * across GameView instances. The four that a worker thread fills or drains are synchronized.
	 */
	static ArrayList<Boolean> isTactical = new ArrayList<Boolean>();
	/**
	 * Remote movement records waiting to be replayed. Only the UI thread reads and writes this
	 * list.
	 */
	static ArrayList<String> movements = new ArrayList<String>();
	static List<String> pendingMovementsToPlay = Collections.synchronizedList(new ArrayList<String>());
	static ArrayList<pendingMovement> pendingMovementsToSent = new ArrayList<pendingMovement>();
	static ArrayList<matchMessageData> matchMessages = new ArrayList<matchMessageData>();
	static List<matchMessageData> pendingMatchMessagesToSent = Collections.synchronizedList(new ArrayList<matchMessageData>());
	static List<String> matchMessagesToView = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Highest chat message id already shown. 0 means none, which makes the next chat render clear
	 * the layout and show every name header.
	 */
	static int lastMatchMessageViewed = 0;
	static List<matchData> pendingDataToSent = Collections.synchronizedList(new ArrayList<matchData>());
	
	/**
	 * Handles flick input while the board is at rest. DOWN selects an own cap (or enters
	 * ball-rotation mode), MOVE rotates the ball or restarts the flick timer, and UP turns the
	 * drag into a cap launch with turn bookkeeping and, online, a record for upload.
	 */
	public void MovePlayers(int eventaction)
    {   		
        if ((!playerMovement) 
        		&& (playersMovement == 0) 
        		&& (!this.ball.movement) 
        		)
        {
	        switch (eventaction) 
	        { 
		        case MotionEvent.ACTION_DOWN:  
		        	
		        	// A cap counts as touched within 1.5 radii of its centre. Touching just
		        	// outside that, but inside the possession ring drawn around the holding cap,
		        	// selects ball rotation (-1) instead of a cap.
		        	this.nearPlayerDistance = 100;
		        	this.playerSelected = 0;
		        	
	        		for (final Player player:players){
	        			
	        			if ((!matchOptions.turns) || (checkTurn(player.team.Id) && (!matchOptions.online || (matchOptions.online && !tactical_mode_view))))
	        			{   			
		        			if (distance(player.Position, Touch) < player.radius * 1.5)
		        			{
			        			playerSelected = player.Id;
			        			TouchStart.x=Touch.x;
			        			TouchStart.y=Touch.y;
		        				vibrate(10);
		        				break;
		        			}
		        			else if ((player.Id == this.nearPlayerId)
		        					&&  (distance(player.Position, Touch) > player.radius * 1.5)
		        					&&  (px(distance(player.Position, Touch)) < (this.ball_posesion.getWidth()/2)))
		        			{
		        				this.nearPlayerPosition = player.Position;
		        				this.nearPlayerDistance = distance(ball.Position, player.Position);
			        			playerSelected = -1;
		        				vibrate(10);
		        			}
	        			}
	        		}       
	        		
	        		// Touching within 3 ball radii of the ball also starts rotation, but only when
	        		// no cap was picked and the holder belongs to the team whose turn it is.
	        		if ((this.nearPlayerId >0) 
	        				&& (distance(this.ball.Position, Touch) < this.ball.radius*3)
	        				&& (playerSelected == 0)
	        				&& checkTurn(this.players.get(this.nearPlayerId-1).team.Id))
	    			{
	    				this.nearPlayerPosition = players.get(this.nearPlayerId-1).Position;
	    				this.nearPlayerDistance = distance(ball.Position, players.get((this.nearPlayerId-1)).Position);
	        			playerSelected = -1;
	    				vibrate(10);
	    			}
					timeFistTouch = System.currentTimeMillis();
	    			timeStart = timeFistTouch;	
		            break; 
		        case MotionEvent.ACTION_UP: 
		        	
		        	timeEnd = System.currentTimeMillis();	
					
		        	if (playerSelected > 0)
		        	{
	        			// A flick needs more than 1 unit of movement on either axis (the square
	        			// root of a square is the absolute difference), a duration of at most 500
	        			// ms, and a cap of the team whose turn it is.
	        			if (((Math.sqrt((TouchStart.x - Touch.x) * (TouchStart.x - Touch.x)) > 1) || (Math.sqrt((TouchStart.y - Touch.y) * (TouchStart.y - Touch.y)) > 1))
	        					&& 
	        					((timeEnd - timeStart) <= 500) // Flicks longer than half a second are ignored
	        					&&
	        					((matchOptions.turns && checkTurn(players.get(playerSelected-1).team.Id)) || (!matchOptions.turns))
	        					)
	        			{
	        				TouchEnd.x=Touch.x;
	        				TouchEnd.y=Touch.y;	
			        		
			        		double angle = Math.atan2((TouchEnd.y-TouchStart.y), (TouchEnd.x-TouchStart.x));
			        		timeDiff = (timeEnd-timeStart);
							// The flick time is floored at 50 ms. Example: a 40-unit drag over 200
							// ms gives speed 20*40/200 = 4, while the same drag in 20 ms is
							// treated as 50 ms and gives 16.
							if (timeDiff < 50) {timeDiff = 50;}
			        		double speed1 = ((10*2)*distance(new Coordinate(TouchStart.x,TouchStart.y), new Coordinate(TouchEnd.x,TouchEnd.y)))/(timeDiff);

	        	            playerMovement = true;
	        	            ballTouched = false;
	        	            
	        	            // Launching a new flick ends any advantage still pending from the
	        	            // previous one.
	        	            if (matchOptions.faults)
	        				{
	        					fault_ventaja = false;
	        				}
	                		if (!players.get(playerSelected-1).movement && (!simulating))
	                		{
	                			playersMovement++;
	                		}
	        	            
	        	            players.get(playerSelected-1).move(angle, speed1, matchOptions.field.friction);
	        	            
	        	            if (matchOptions.sounds && (!simulating))
	        				{
	        					Sounds.playShortResource(2);
	        				}

	        				if (matchOptions.turns)
	        				{
	        					if (matchOptions.online)
	        					{
	        						lastMovementTurn = matchOptions.actualTurn.Id;
	        					}
	        					matchOptions.remainingMoves--;
	        					if (matchOptions.remainingMoves <= 0)
	        					{
		        					matchOptions.changeTurn();
									for (final Player tempPlayer: players) {
										checkPlayerPosesion(tempPlayer);
									}
	        					}
	        				}
	              		  
	                		// Online, the pre-flick snapshot and the touch data are stored now and
	                		// the post-shot state is added by onDraw once the board rests
	                		// (sendData). The expected movement id advances so this side does not
	                		// replay its own record.
	                		if (matchOptions.online)
	                		{
	                			Ball tempBall = new Ball(ball.Position.x, ball.Position.y, ball.radius, ball.weight, ball.background);
	                			ArrayList<Player> tempPlayers = new ArrayList<Player>();
	            				for (final Player tempPlayer: players) {
	            					tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number, tempPlayer.Position.x, tempPlayer.Position.y, tempPlayer.team));
	            				}	
	            				actualData.setPre(tempPlayers, tempBall); 
	            				actualData.setMovement(playerSelected, angle, TouchStart.x, TouchStart.y, TouchEnd.x, TouchEnd.y, timeDiff, ballRotated, tempBall, online_actual_movement_id); 
	            				online_actual_movement_id++;
	            				CrownCapsSoccer.addMatchToSend(online_match_id);
	                			sendLogThread = new SendLogThread();	
		                		sendLogThread.start();
	            				sendData = true;
	                		}
	                		ballRotated = false;
        				}
	        			else
	        			{
	        				playerSelected = 0;
	        			}
		        	}
	    			// Lifting the finger ends ball rotation. The ball stays where it was rotated
	    			// to and ballRotated goes into the next record.
	    			if (playerSelected == -1)
	    			{
	        			playerSelected = 0;
	    			}
		            break; 
		        // Rotation keeps the ball at its current distance from the holding cap and turns
		        // it toward the finger. It is refused if the finger is within a ball radius of an
		        // edge or the new spot overlaps any cap other than the holder.
		        case MotionEvent.ACTION_MOVE:    
		        	if (
		        			(playerSelected == -1)
		        			&& (isBetween(xMin + ball.radius, Touch.x, xMax - ball.radius))
		        			&& (isBetween(yMin + ball.radius, Touch.y, yMax - ball.radius))
		        	)
		        	{
		        		double angle = Math.atan2(Touch.y - this.nearPlayerPosition.y, Touch.x - this.nearPlayerPosition.x);
		        		double x = Math.cos(angle)*distance(ball.Position, this.nearPlayerPosition);
		        		double y = Math.sin(angle)*distance(ball.Position, this.nearPlayerPosition);
		        		double xPos = this.nearPlayerPosition.x + x;
		        		double yPos = this.nearPlayerPosition.y + y;
				         
		        		if (!(isOverPlayer(new Coordinate(xPos, yPos), ball.radius, players, this.nearPlayerId)))
		        		{
		        			ball.Position.set(xPos, yPos);
		        			this.ballRotated = true;
		        		}
		        	}
		        	else if ((playerSelected > 0) 
							&& (timeFistTouch == timeStart)
							&& (distance(TouchStart,Touch) > players.get(playerSelected-1).radius))
					{
						timeStart = System.currentTimeMillis();
					}
		        	break;   
		        default:
		        	break;
	        }     
        }
    }    

    /* 
     
     FIELD MANAGEMENT
     
     */
	public void PlacePlayers(int eventaction)
    {    
        // Handles placement in the tactical modes. DOWN grabs a human cap with its finger offset,
        // or, on a touch near the ball with no cap grabbed, kicks off into PLAY (and online,
        // during the initial phase, uploads the setup). MOVE drags the grabbed cap through the
        // mode's placement rules and commits the position only when every rule passes.
        switch (eventaction) {
        case MotionEvent.ACTION_DOWN:     
        	for (final Player player: players) {
        		if (distance(player.Position, Touch) < player.radius * 1.5 && (!player.team.cpu) && (!player.team.online))
        		{
        			playerSelected = player.Id;
    	            desviation.x = (Touch.x - player.Position.x);
    	            desviation.y = (Touch.y - player.Position.y);
    	            break;
        		}
        	}
        	
        	if ((distance(ball.Position, Touch) < ball.radius * 5) && (playerSelected == 0))
        	{
        		// Offline tactical kickoff saves the arranged positions as start positions, so
        		// later goal resets return to this formation.
        		if ((gameMode == "TACTICAL") && (!matchOptions.online))
        		{
                	for (final Player player: players) {
                		player.StartPosition.set(player.Position);
                	}
        		}
        		if (gameMode == "TACTICAL_FAULT")
        		{
                	for (final Player player: players) {
                		player.Position.set(player.Position);
                	}
        		}
        		
        		if (matchOptions.sounds && (!simulating)) {Sounds.playShortResource(3);}
                setNearPlayerId(0); 
	            nearPlayerDistance = 100;
        		playersMovement = 0;
        		gameMode="PLAY";
        		
        		// Online, this side only watches when the remote team holds the turn after
        		// kickoff.
        		if (((matchOptions.online) && (visitante.online) && (matchOptions.actualTurn.Id == visitante.Id))
    					||
    				((local.online) && (matchOptions.actualTurn.Id == local.Id))
    			)
				{
					tactical_mode_view = true;								
				}
        		
        		// During the initial positioning phase the arrangement is uploaded as movement -1.
        		// This side's caps use live positions and the other side's use the activity's
        		// stored tactical coordinates.
        		if (matchOptions.online && online_actual_movement_id < 0)
		    	{
			    	actualData = new matchData();
    				ArrayList<Player> tempPlayers = new ArrayList<Player>();
    				for (final Player tempPlayer: players) {
    					if (!local.online)
    					{
    						if (tempPlayer.Id <= 5)
    						{
    							tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number, tempPlayer.Position.x, tempPlayer.Position.y, tempPlayer.team));
    						}
    						else
    						{
    							tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number,  match.tactical_x.get(tempPlayer.Id-1), match.tactical_y.get(tempPlayer.Id-1), tempPlayer.team));
    						}
    					}
    					if (!visitante.online)
    					{
    						if (tempPlayer.Id > 5)
    						{
    							tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number, tempPlayer.Position.x, tempPlayer.Position.y, tempPlayer.team));
    						}
    						else
    						{
    							tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number,  match.tactical_x.get(tempPlayer.Id-1), match.tactical_y.get(tempPlayer.Id-1), tempPlayer.team));
    						}
    					}
    				}	
    				
    				Ball tempBall = new Ball(ball.Position.x, ball.Position.y, ball.radius, ball.weight, ball.background);

					int actual_turn = online_user_id;
					int waiting_turn = online_oponent_id;
					if ((local.online))
					{
						actual_turn = online_oponent_id;
						waiting_turn = online_user_id;
					}
    				actualData.setMatchInfo(online_match_id, actual_turn, waiting_turn, matchOptions.remainingMoves, local.goles, visitante.goles);
    				actualData.setPost(tempPlayers, tempBall);
    				actualData.setMovement(0, 0, 0, 0, 0, 0, 0, false, tempBall, -1); 
    				pendingDataToSent.add(actualData);		
    				CrownCapsSoccer.addMatch(actualData.online_match_id);
    				if (!sendThread.isAlive())
    				{
    					sendThread = new SendThread();	
                		sendThread.start();
    				}
    				actualData = new matchData();
    				
    				// Local kicks off. If the visitor's goalkeeper has no stored position, the
    				// local human waits in watch mode for the opponent's setup; otherwise play
    				// begins with movement 1.
    				matchOptions.actualTurn = local;
    				
					if (!(local.online))
					{
						if 
						(
							(match.tactical_x.get(5) == 0)
							&&
							(match.tactical_y.get(5) == 0)
						)
						{
							tactical_mode_view = true;
						}
	    				else
	    				{
	    					online_actual_movement_id = 1;
	    					matchOptions.actualTurn = local;
	    				}
					}
	    				
					if (
						(match.tactical_x.get(0) == 0)
						&&
						(match.tactical_y.get(0) == 0)
						&&
						!(visitante.online)															
					)
					{
						tactical_mode_view = true;
					}
		    	}
        	}
            break; 
        case MotionEvent.ACTION_UP:
        	playerSelected = 0;
        	break;
        case MotionEvent.ACTION_MOVE:    
	        if (playerSelected > 0)
	        {
		        newPosition.x = Touch.x-desviation.x;
		        newPosition.y = Touch.y-desviation.y;

		        if ((newPosition.x > xMin + players.get(playerSelected-1).radius) && (newPosition.x < xMax - players.get(playerSelected-1).radius)
		        		&& (newPosition.y > yMin + players.get(playerSelected-1).radius) && (newPosition.y < yMax - players.get(playerSelected-1).radius)
		        		) 
		        {
		        	// Outside TACTICAL and TACTICAL_FAULT only penalty setup allows dragging, and
		        	// there the defending goalkeeper is fixed. Defenders must stay more than
		        	// 3*default_size_value (60) plus their radius from the ball.
		        	if (gameMode != "TACTICAL" && gameMode != "TACTICAL_FAULT")
		        	{
		        		if (gameMode != "TACTICAL_PENALT" || (players.get(playerSelected-1).Type == "GK" && !checkTurn(players.get(playerSelected-1).team.Id)))
		        		{
		        			break;
		        		}
		        		if (!checkTurn(players.get(playerSelected-1).team.Id))
		        		{
		        			if (!(distance(newPosition, this.ball.Position) > players.get(playerSelected-1).radius + (default_size_value*3)))
		        			{
		        				break;
		        			}
		        		}
		        		// During a penalty, players must stay out of the penalty area
		        		if (!(checkTurn(visitante.Id) && (newPosition.y > players.get(playerSelected-1).radius + yMin + (yMax/5))))
		        		{
		        			if (!checkTurn(local.Id) || !(newPosition.y < (yMax-players.get(playerSelected-1).radius)-(yMax/5)))
		        			{
		        				break;
		        			}
		        		}
		        	}
		        	boolean playerColision = false;
		        	boolean ballRestriction = false;
		        	boolean fieldRestriction = false;
		        	
		        	// Ball clearance defaults to just touching distance plus 1. In TACTICAL, and
		        	// for defenders in TACTICAL_FAULT, it becomes 60 plus the radius, and a cap
		        	// dragged inside it is placed on that circle in the finger's direction.
		        	double minDistance = players.get(playerSelected-1).radius + this.ball.radius + 1;
		        	if	((gameMode == "TACTICAL_FAULT") && (!checkTurn(players.get(playerSelected-1).team.Id)))
		        	{
		        		minDistance = (default_size_value*3) + players.get(playerSelected-1).radius;
		        	}
		        	else if	(gameMode == "TACTICAL")
		        	{
		        		minDistance = (default_size_value*3) + players.get(playerSelected-1).radius;
		        	}
		        	if (distance(newPosition, this.ball.Position) < minDistance)
		        	{
		        		newPosition.x = this.ball.Position.x + (Math.cos(calculateAngle(this.ball.Position, Touch)) * minDistance);
		        		newPosition.y = this.ball.Position.y + (Math.sin(calculateAngle(this.ball.Position, Touch)) * minDistance);
		        	}

					// At kickoff each team stays in its own half: local above the midline and the
					// visitor below it. If clamping to the midline re-enters the ball clearance, y
					// is mirrored around the ball.
					if  (gameMode == "TACTICAL")
					{
				        if	(( players.get(playerSelected-1).team.Id == local.Id) && (((newPosition.y + players.get(playerSelected-1).radius) > (yMax / 2))))
				        {
		        			newPosition.y = (yMax / 2) - players.get(playerSelected-1).radius;
		        			if (distance(newPosition, this.ball.Position) < minDistance)
		        			{
		        				newPosition.y = this.ball.Position.y - (Math.sin(calculateAngle(this.ball.Position, Touch)) * minDistance);
		        			}
				        }
					}

					if ((gameMode == "TACTICAL") 
							&& (players.get(playerSelected-1).team.Id == visitante.Id) 
							&& (newPosition.y - players.get(playerSelected-1).radius < (yMax / 2))
							)
				        {
		        			newPosition.y = (yMax / 2) + players.get(playerSelected-1).radius;
		        			if (distance(newPosition, this.ball.Position) < minDistance)
		        			{
		        				newPosition.y = this.ball.Position.y - (Math.sin(calculateAngle(this.ball.Position, Touch)) * minDistance);
		        			}
				        }

					// Caps other than the local goalkeeper are kept out of the top small area
					// (middle third, depth yMax/10) unless the ball is within 140 plus the radius
					// of the top goal centre. The next block does the same at the bottom for caps
					// other than the visitor's goalkeeper.
					if ((players.get(playerSelected-1).Type != "GK")
	        				|| (players.get(playerSelected-1).Type == "GK") && (players.get(playerSelected-1).team.Id != local.Id))
					{
						if	((distance(new Coordinate(xMax/2,yMin), ball.Position) > ((default_size_value*7) + players.get(playerSelected-1).radius)) 
								&& (newPosition.y - players.get(playerSelected-1).radius < (yMax / 10)) 
								&& (newPosition.x + players.get(playerSelected-1).radius > (xMax / 3)) 
								&& (newPosition.x - players.get(playerSelected-1).radius < (xMax - (xMax/3)))
						)
				        {
		        			newPosition.y = (yMax / 10) + players.get(playerSelected-1).radius;
				        }
					}
					
					if ((players.get(playerSelected-1).Type != "GK") 
        					|| (players.get(playerSelected-1).Type == "GK") && (players.get(playerSelected-1).team.Id == local.Id))
        			{
						if ((distance(new Coordinate(xMax/2,yMax), ball.Position) > ((default_size_value*7) + players.get(playerSelected-1).radius))
						) 
						{
							if ((newPosition.y + players.get(playerSelected-1).radius > yMax - (yMax / 10)) 
        						&& (newPosition.x + players.get(playerSelected-1).radius > (xMax / 3)) 
        						&& (newPosition.x - players.get(playerSelected-1).radius < (xMax - (xMax/3)))
							)
							{
								newPosition.y = yMax - (yMax / 10) - players.get(playerSelected-1).radius;
							}
						}
        			}
					
					for (final Player tempPlayer: players) {
						if ((players.get(playerSelected-1).Id != tempPlayer.Id)
								&& (distance(newPosition, tempPlayer.Position) < players.get(playerSelected-1).radius + tempPlayer.radius)
								&& (newPosition.y - players.get(playerSelected-1).radius > yMax / 10)
								&& (newPosition.x + players.get(playerSelected-1).radius < (xMax / 3)) 
								&& (newPosition.x - players.get(playerSelected-1).radius > (xMax - (xMax/3)))
								&& (newPosition.y + players.get(playerSelected-1).radius < yMax - (yMax / 10)) 
								&& (newPosition.x + players.get(playerSelected-1).radius < (xMax / 3)) 
								&& (newPosition.x - players.get(playerSelected-1).radius > (xMax - (xMax/3)))
						)
						{
			        		newPosition.x = players.get(tempPlayer.Id-1).Position.x + (Math.cos(calculateAngle(players.get(tempPlayer.Id-1).Position, Touch)) * (players.get(tempPlayer.Id-1).radius + players.get(playerSelected-1).radius));
			        		newPosition.y = players.get(tempPlayer.Id-1).Position.y + (Math.sin(calculateAngle(players.get(tempPlayer.Id-1).Position, Touch)) * (players.get(tempPlayer.Id-1).radius + players.get(playerSelected-1).radius));
						}
					}
					
		        	// The move is refused if the new spot leaves the field or the cap is currently
		        	// touching the ball.
		        	if ((newPosition.x < xMin + players.get(playerSelected-1).radius) || (newPosition.y < yMin + players.get(playerSelected-1).radius)
		        			|| (newPosition.x > xMax - players.get(playerSelected-1).radius) || (newPosition.y > yMax - players.get(playerSelected-1).radius)
		        			|| (this.distance(players.get(playerSelected-1).Position, this.ball.Position) < players.get(playerSelected-1).radius + ball.radius)
		        	)
		        	{
		        		playerColision=true;
		        	}
		        	
		        	if (distance(newPosition, ball.Position) < minDistance)
		        	{
		        		ballRestriction = true;
		        	}
		        	
			        if	((gameMode == "TACTICAL")
				        && 
				        	((
				        		( players.get(playerSelected-1).team.Id == local.Id) 
				        		&& (newPosition.y + players.get(playerSelected-1).radius > yMax / 2)
				        	) 
				        	|| (
				        			(players.get(playerSelected-1).team.Id == visitante.Id)
				        			&& (newPosition.y - players.get(playerSelected-1).radius < yMax / 2)
				        		)
				        	)
			            )
			        {
		        		fieldRestriction = true;
			        }
			        
			        // Overlap with any other cap is checked only when the ball and half rules
			        // already passed, and any overlap refuses the move.
			        if ((fieldRestriction == false) && (ballRestriction == false))
			        {
		        		for (final Player tempPlayer: players) {
				        	if ((playerColision == false) 
		        					&& (players.get(playerSelected-1).Id != tempPlayer.Id)
		        					&& (this.distance(newPosition, tempPlayer.Position) < players.get(playerSelected-1).radius + tempPlayer.radius))
		        			{
		        					playerColision = true;
		        			}
		        		}	
	                }		        	
		        	
	                if ((playerColision == false) 
		        			&& (ballRestriction == false) 
		        			&& (fieldRestriction == false)
		        	)
					{	
                		players.get(playerSelected-1).Position.set(newPosition);
					}
		        }   
			}
            break; 
        default:  
            break; 
        }
	}
    
    /*
	
	COLLISION MANAGEMENT
		
	*/
	public void DetectCollision(Ball ball, Player player)
    {
		// Collision between the ball and a player
        if (distance(ball.Position, player.Position) <= player.radius + ball.radius)
        {
            // When the ball meets a cap, the cap is placed 1 unit beyond contact on the line from
            // the ball's centre and then driven along that line with the transferred speed. The
            // ball rebounds the opposite way at half its elastic speed. During a foul pause only
            // the separation happens.
            double newAngle = Math.atan2(player.Position.y - ball.Position.y, player.Position.x - ball.Position.x);
        	double x = Math.cos(newAngle)*(ball.radius + player.radius + 1);
        	double y = Math.sin(newAngle)*(ball.radius + player.radius + 1);
           	player.Position.set(ball.Position.x + x, ball.Position.y + y);
            if (!faultMessage)
            {
            	// A resting cap set moving by the ball is counted, so onDraw waits for it to stop.
            	if (!player.movement && !simulating) {
            		playersMovement++; 
            	}
		        player.move(newAngle, getSpeedCollition(2,ball.weight,ball.speed,player.power,player.speed,newAngle - ball.angle), matchOptions.field.friction);
            }
            if (!faultMessage)
            {
            	ball.move(newAngle + Math.PI, getSpeedCollition(1,ball.weight,ball.speed,player.power,player.speed,newAngle - ball.angle)/2, matchOptions.field.friction);
            }
            if (matchOptions.sounds && (!simulating)) {
            	Sounds.playShortResource(1);
            }
		}
    }   
	/**
	 * Cap-on-cap collision. The struck cap is placed 1 unit beyond contact and sent along the line
	 * of centres, while the striking cap keeps its heading with the reduced speed. A foul check
	 * runs before either speed changes, and DetectFault can stop everything.
	 */
	public void DetectCollision(Player ColPlayer, Player ColPlayer2, Canvas canvas)
    {
		// Collision between two players
        if (ColPlayer.Id != ColPlayer2.Id)
        {
            if (distance(ColPlayer.Position, ColPlayer2.Position) <= ColPlayer.radius + ColPlayer2.radius)
            {
                double angle = Math.atan2(ColPlayer2.Position.y - ColPlayer.Position.y,ColPlayer2.Position.x - ColPlayer.Position.x);
                double x = Math.cos(angle)*(ColPlayer2.radius + ColPlayer.radius + 1);
            	double y = Math.sin(angle)*(ColPlayer2.radius + ColPlayer.radius + 1);
               	ColPlayer2.Position.set(ColPlayer.Position.x + x, ColPlayer.Position.y + y);
				vibrate(20);
            	if (matchOptions.faults)
				{
					DetectFault(ColPlayer, ColPlayer2, canvas);
				}            
            	if (!ColPlayer2.movement && !simulating)
            	{
            		playersMovement++; 
            	}
    	        ColPlayer2.move(angle, getSpeedCollition(1,ColPlayer.power,ColPlayer.speed,ColPlayer.weight,ColPlayer2.speed,angle - ColPlayer.angle), matchOptions.field.friction);
            	if (!ColPlayer.movement && !simulating)
            	{
            		playersMovement++; 
            	}
    	        ColPlayer.move(ColPlayer.angle, getSpeedCollition(2,ColPlayer.power,ColPlayer.speed,ColPlayer.weight,ColPlayer2.speed,angle - ColPlayer.angle), matchOptions.field.friction);
	            if (matchOptions.sounds && (!simulating)) {
	            	Sounds.playShortResource(1);
	            }
            }
        }
    } 
	/**
	 * A moving cap reaching the ball. The bounce direction comes from the cap's position one step
	 * earlier, so it follows the cap's approach rather than where overlap ended. The ball is
	 * placed beyond contact and launched, the cap is slowed, and ballTouched is set, which exempts
	 * later contacts in this shot from fouls.
	 */
	public void DetectCollision(Player ColPlayer, Ball ColBall)
    {
        // Collision between a moving player and the ball
        if (distance(ColPlayer.Position, ColBall.Position) <= ColPlayer.radius + ColBall.radius)
        {
            double oldx = ColPlayer.Position.x - Math.cos(ColPlayer.angle) * ColPlayer.speed;
            double oldy = ColPlayer.Position.y - Math.sin(ColPlayer.angle) * ColPlayer.speed;
            double angle = Math.atan2(ColBall.Position.y - oldy,ColBall.Position.x - oldx);
            double x = Math.cos(angle)*(ColBall.radius + ColPlayer.radius + 1);
        	double y = Math.sin(angle)*(ColBall.radius + ColPlayer.radius + 1);
           	ColBall.Position.set(ColPlayer.Position.x + x, ColPlayer.Position.y + y);
           	vibrate(20);
        	if (!faultMessage)
				{
    	        	ColBall.move(angle, getSpeedCollition(1,ColPlayer.weight,ColPlayer.speed,ColBall.weight,ColBall.speed,ColPlayer.angle - angle), matchOptions.field.friction);
				}
        	
        	if (!faultMessage)
			{
	            ColPlayer.speed=getSpeedCollition(2,ColPlayer.weight,ColPlayer.speed,ColBall.weight,ColBall.speed,ColPlayer.angle - angle);
			}        	
            if (matchOptions.sounds && (!simulating)) {
            	Sounds.playShortResource(1);
            }    		
			ballTouched=true;
        }
    } 
	/**
	 * True after an advantage is granted for the current shot. MovePlayers and the remote replay
	 * clear it on the next flick, and while it is set no foul is given.
	 */
	boolean fault_ventaja = false;

	/**
	 * Decides whether a cap-on-cap contact is a foul, an advantage, or nothing. A foul ends the
	 * shot, applies a penalty or free-kick layout, shows the icon, switches to the matching
	 * tactical mode and gives the turn to the fouled team. A foul in a CPU trial stops the trial
	 * and raises faultMessage without changing mode or turn.
	 */
	public void DetectFault(Player ColPlayer, Player ColPlayer2, Canvas canvas)
	{
		int currentMovementTeam = matchOptions.actualTurn.Id;		
		// With remainingMoves == 3 the turn has just passed, so the cap in motion belongs to
		// waitingTurn.
		if (matchOptions.remainingMoves == 3)
		{
			currentMovementTeam = matchOptions.waitingTurn.Id;
		}
		
		// Advantage applies when the moving team's cap hits an opponent standing more than a
		// quarter field away from the ball. Example with yMax 600: ball at y 400 and a local cap
		// at y below 250.
		if ((ColPlayer.team.Id == currentMovementTeam)
				&& (ColPlayer2.team.Id != currentMovementTeam)
				&& (!fault_ventaja))
		{
			if (ColPlayer2.team.Id == local.Id)
			{
				if	(
						(this.ball.Position.y > (yMax)/2)
						&& 
						(ColPlayer2.Position.y < this.ball.Position.y - (yMax)/4)
					)
				{
					fault_ventaja = true;
				}
				else
				{
					fault_ventaja = false;
				}
			}
			else
			{
				if	(
						(this.ball.Position.y < (yMax)/2)
						&& 
						(ColPlayer2.Position.y > this.ball.Position.y + (yMax)/4)
					)
				{
					fault_ventaja = true;
				}
				else
				{
					fault_ventaja = false;
				}					
			}
		}
		// Advantage on the flicked cap: the no-fault icon shows for 1 s, and the turn changes
		// unless remainingMoves is still 3. A CPU trial leaves both alone.
		if	((fault_ventaja) && (!simulating) && (playerSelected>0) && (this.players.get(playerSelected-1).Id == ColPlayer.Id))
		{
			if (matchOptions.remainingMoves < 3)
			{
				matchOptions.changeTurn();
			}
			for (final Player tempPlayer: this.players) {
				checkPlayerPosesion(tempPlayer);
			}
			canvas.drawBitmap(no_fault_icon, (px(ColPlayer2.Position.x)-(no_fault_icon.getWidth()/2)), (px(ColPlayer2.Position.y)-(no_fault_icon.getHeight()/2)), this.p);
			noFaultMessage=true;
		}
		
		// Fouls are enforced offline, for tactical records, and whenever the moving team is the
		// side not online, so each client rules only on shots it owns.
		if
		(
			(!matchOptions.online)
			||
			(online_tactical)
			||
			(
				(!local.online)
				&&
				(currentMovementTeam == local.Id)
			)
			||
			(
				(!visitante.online)
				&&
				(currentMovementTeam == visitante.Id)
			)
		)
		{    
	        // A foul is the moving team's cap hitting an opponent before touching the ball at
	        // speed above 2.6, with no advantage given.
	        if (
	        		!fault_ventaja &&
					(ColPlayer.team.Id != ColPlayer2.team.Id) 
					&& (ColPlayer.team.Id == currentMovementTeam)
					&&	(!ballTouched)
	        		&&	(ColPlayer.speed > 2.6)
        	)
	        {	
	        	boolean fallaPenal = false;
	        	Ball ball;
	        	ArrayList<Player> players;
	        	// The local ball and players shadow the fields, so a trial stops only the
	        	// simulated board and a real foul stops the real one.
	        	if (simulating)
	        	{
	        		ball = simBall;
	        		players = simPlayers;
		        	simBall.endMove();
	        	}
	        	else
	        	{
	        		setNearPlayerId(0); 
	        		ball = this.ball;
	        		players = this.players;
		        	ball.endMove();
	        	}
	        	ColPlayer.endMove();
	        	ColPlayer2.endMove();
	        	for (final Player player: players) {
	        		player.endMove();
	        	}
        		playersMovement = 0;
	        	ball.endMove();
	        	
	        	// A penalty is given when the fouled cap stands in the area it attacks: the middle
	        	// two thirds of the width and the last fifth of the length.
	        	if ( 		(ColPlayer2.Position.x > (xMin+(xMax/6))) 
	        			&& 	(ColPlayer2.Position.x < xMax-(xMax/6))
	        			&& 	(
	        					(ColPlayer2.team.Id == local.Id && (ColPlayer2.Position.y>(yMax - (yMax/5))))
                				|| (ColPlayer2.team.Id == visitante.Id && (ColPlayer2.Position.y<(yMin + (yMax/5))))
        					)
	        		)
	        	{
        			fallaPenal = true;
	        	}
	        	
	        	if (fallaPenal)
	        	{
	        		// The ball goes to the penalty spot yMax/6 in from the goal line. Outfield
	        		// caps are moved outside the area plus 40 units, the defending goalkeeper goes
	        		// to the centre of its line, the other goalkeeper to its start, and defenders
	        		// near the spot are pushed two radii further.
	        		ColPlayer2.Position.x = xMax/2;
		        	if (ColPlayer2.team.Id == local.Id)
		        	{
	            		ball.Position.set(xMin + (xMax/2),yMax - (yMax/6));       		
	            		for (final Player tempPlayer: players){	
		            		if (		(tempPlayer.Position.y > yMax - tempPlayer.radius - (yMax/5) - (default_size_value*2))
		        				&& 	(tempPlayer.Type != "GK")
	            			)
		            		{
		        				tempPlayer.Position.y = yMax - (yMax/5) - (default_size_value*2) - tempPlayer.radius;
		            		}
	            			else if (tempPlayer.Type == "GK" && tempPlayer.team.Id == visitante.Id)
	            			{
		        				tempPlayer.Position.set(xMax/2,yMax - tempPlayer.radius);
	            			}
	            			else if (tempPlayer.Type == "GK")
	            			{
		        				tempPlayer.Position.set(tempPlayer.StartPosition);
	            			}
	            			if (tempPlayer.Type != "GK" && tempPlayer.team.Id == visitante.Id && distance(tempPlayer.Position, ball.Position) < (6*ColPlayer.radius) + ball.radius)
	            			{		           			
		        				tempPlayer.Position.y = tempPlayer.Position.y - (tempPlayer.radius*2);
	            			}
	            		}
		        	}
		        	if (ColPlayer2.team.Id == visitante.Id)
		        	{
	            		ball.Position.set(xMin + (xMax/2),yMin + (yMax/6));
	            		for (final Player tempPlayer: players){	
		            		if (		(tempPlayer.Position.y < yMin + tempPlayer.radius + (yMax/5) + (default_size_value*2))
		        				&& 	(tempPlayer.Type != "GK")
	            			)
		            		{		        				
		        				tempPlayer.Position.y = yMin + (yMax/5) + (default_size_value*2) + tempPlayer.radius;
		            		}
	            			else if (tempPlayer.Type == "GK" && tempPlayer.team.Id == local.Id)
	            			{
		        				tempPlayer.Position.set(xMax/2,yMin + tempPlayer.radius);
	            			}
	            			else if (tempPlayer.Type == "GK")
	            			{
		        				tempPlayer.Position.set(tempPlayer.StartPosition);
	            			}
	            			if (tempPlayer.Type != "GK" && tempPlayer.team.Id == local.Id && distance(tempPlayer.Position, ball.Position) < (6*ColPlayer.radius) + ball.radius)
	            			{		           			
		        				tempPlayer.Position.y = tempPlayer.Position.y + (tempPlayer.radius*2);
	            			}
	            		}
		        	}	            		        	
					canvas.drawBitmap(fault_icon, (px(ball.Position.x)-(fault_icon.getWidth()/2)), (px(ball.Position.y)-(fault_icon.getHeight()/2)), this.p);
					faultMessage=true;	
	    			if (matchOptions.sounds && (!simulating)){Sounds.playShortResource(3);}	       	
	    			if (!simulating) {gameMode = "TACTICAL_PENALT";}
	        	}
	        	else
	        	{
		        	// Free kick at the fouled cap's position, kept at least two cap radii from the
		        	// walls. newAngle points from the ball at the goal the fouled team attacks.
		        	ball.Position.set(ColPlayer2.Position);
		        	if (ball.Position.x < 2*ColPlayer.radius){ball.Position.x = 2*ColPlayer.radius + 2*ball.radius;}
		        	if (ball.Position.x > xMax - 2*ColPlayer.radius){ball.Position.x = xMax - 2*ColPlayer.radius - 2*ball.radius;}
		        	if (ball.Position.y < 2*ColPlayer.radius){ball.Position.y = 3*ColPlayer.radius + ball.radius;}
		        	if (ball.Position.y > yMax - 2*ColPlayer.radius){ball.Position.y = yMax - 3*ColPlayer.radius - ball.radius;}
		        	double newAngle=0;
		        	if (ColPlayer2.team.Id == local.Id)
		        	{
		        		newAngle=calculateAngle(ball.Position, new Coordinate(xMax/2, yMax));
		        	}
		        	else
		        	{
		        		newAngle=calculateAngle(ball.Position, new Coordinate(xMax/2, yMin));
		        	}
		        	
		        	// At CPU level above 1 the CPU side's caps that are past the ball (toward the
		        	// opponent's goal) return to their start positions.
		        	if ((matchOptions.CPULevel > 1) && (!simulating) && (local.cpu) && (matchOptions.actualTurn.Id == visitante.Id))
					{
						for (final Player tempPlayer: players) 
						{	// Send local CPU players behind the ball back to their start position
							if ((tempPlayer.team.Id == local.Id) && (tempPlayer.Position.y-tempPlayer.radius) > (ball.Position.y))
							{
								tempPlayer.Position.set(tempPlayer.StartPosition);
							}
						}
					}
			    	else if ((matchOptions.CPULevel > 1) && (!simulating) && (visitante.cpu) && (matchOptions.actualTurn.Id == local.Id))
					{
						for (final Player tempPlayer: players) 
						{	// Send visiting CPU players behind the ball back to their start position
							if ((tempPlayer.team.Id == visitante.Id) && (tempPlayer.Position.y-tempPlayer.radius) < (ball.Position.y))
							{
								tempPlayer.Position.set(tempPlayer.StartPosition);
							}
						}
					}
		        	
		        	// Goalkeepers return to their start positions. Opponents within 4 cap radii
		        	// plus the ball are pushed out to that distance; if that leaves the field they
		        	// move the other way, and failing that they are placed along newAngle.
		        	// updatePlayerPosition then clears any remaining overlaps.
		        	for (final Player tempPlayer: players) {
		        		if (tempPlayer.Id != ColPlayer2.Id)
		        		{
		        			if (tempPlayer.Type == "GK")
		        			{
		        				tempPlayer.Position.set(tempPlayer.StartPosition);
		        			}
		        			if (tempPlayer.team.Id != ColPlayer2.team.Id && distance(tempPlayer.Position, ball.Position) < (4*ColPlayer.radius) + ball.radius)
		        			{
		        				tempPlayer.Position.move(calculateAngle(ball.Position, tempPlayer.Position), (4*ColPlayer.radius) + ball.radius -  distance(tempPlayer.Position, ball.Position));
		        				if (tempPlayer.Position.x < this.xMin || tempPlayer.Position.y < this.yMin || tempPlayer.Position.x > this.xMax || tempPlayer.Position.y > this.yMax)
		        				{
			        				tempPlayer.Position.move(calculateAngle(ball.Position, tempPlayer.Position)-Math.PI, 2*((4*tempPlayer.radius) + ball.radius -  distance(tempPlayer.Position, ball.Position)));
		        				}
		        				if (tempPlayer.Position.x < this.xMin || tempPlayer.Position.y < this.yMin || tempPlayer.Position.x > this.xMax || tempPlayer.Position.y > this.yMax)
		        				{
		        					tempPlayer.Position.set(ball.Position);
		        					tempPlayer.Position.move(newAngle, (4*tempPlayer.radius) + ball.radius);
			        			}
		        			}	
		        			if (!simulating)
		        			{
		        				updatePlayerPosition(tempPlayer);
		        			}		        			
		        		}
		            }
		        	
		        	// The fouled cap is set behind the ball, opposite newAngle, at its radius plus
		        	// two ball radii, ready to shoot at goal.
		        	ColPlayer2.Position.set(ball.Position);
		        	ColPlayer2.Position.move(newAngle - Math.PI, ColPlayer.radius +  2*ball.radius);
		        	
		        	if (!simulating)
		        	{
		        		updatePlayerPosition(ColPlayer);
		        	}
		        	canvas.drawBitmap(fault_icon, (px(ball.Position.x)-(fault_icon.getWidth()/2)), (px(ball.Position.y)-(fault_icon.getHeight()/2)), this.p);
		        	faultMessage=true;
	    			if (matchOptions.sounds && (!simulating)){Sounds.playShortResource(3);}	    			
	    			if (!simulating) {gameMode = "TACTICAL_FAULT";}
	        	}
	        	
	        	playerSelected=0;
	        	playerMovement= false;
	        	setNearPlayerId(0);
	        	if (!simulating)
	        	{
	        		matchOptions.setTurn(ColPlayer2.team);
	        	}
	        }
		}
    }   
	
	/**
	 * Passive-play ruling: the ball goes to the last outfield cap (index 4 or 9) of the team that
	 * did not just move, with the same rearrangement as a free kick. The record is marked tactical
	 * and passive, and ball_distance is reset so the check does not fire again.
	 */
	public void Corralito(Canvas canvas)
	{
		Player player = players.get(4);
		// With local on the move (remaining under 3), or the visitor's turn freshly started (3),
		// the last mover is local, so the visitor's cap at index 9 receives the ball.
		if ((matchOptions.actualTurn.Id == local.Id && matchOptions.remainingMoves < 3)
				|| (matchOptions.actualTurn.Id == visitante.Id && matchOptions.remainingMoves == 3))
		{
			player = players.get(9);
		}
		
		canvas.drawBitmap(corralito_icon, (px(this.ball.Position.x)-(corralito_icon.getWidth()/2)), (px(this.ball.Position.y)-(corralito_icon.getHeight()/2)), this.p);
		if (this.ball.Position.x < 2*player.radius){this.ball.Position.x = 2*player.radius + 2*this.ball.radius;}
		if (this.ball.Position.x > xMax - 2*player.radius){this.ball.Position.x = xMax - 2*player.radius - 2*this.ball.radius;}
		if (this.ball.Position.y < 2*player.radius){this.ball.Position.y = 3*player.radius + this.ball.radius;}
		if (this.ball.Position.y > yMax - 2*player.radius){this.ball.Position.y = yMax - 3*player.radius - this.ball.radius;}
    	double newAngle=0;
    	if (player.team.Id == local.Id)
    	{
    		newAngle=calculateAngle(this.ball.Position, new Coordinate(xMax/2, yMax));
    	}
    	else
    	{
    		newAngle=calculateAngle(this.ball.Position, new Coordinate(xMax/2, yMin));
    	}
    	for (final Player tempPlayer: players) {
    		if (tempPlayer.Id != player.Id)
    		{
    			if (tempPlayer.Type == "GK")
    			{
    				tempPlayer.Position.set(tempPlayer.StartPosition);
    			}
    			if (tempPlayer.team.Id != player.team.Id && distance(tempPlayer.Position, this.ball.Position) < (4*player.radius) + this.ball.radius)
    			{
    				tempPlayer.Position.move(calculateAngle(this.ball.Position, tempPlayer.Position), (4*player.radius) + this.ball.radius -  distance(tempPlayer.Position, this.ball.Position));
    				if (player.Position.x < this.xMin || player.Position.y < this.yMin || player.Position.x > this.xMax || player.Position.y > this.yMax)
    				{
        				tempPlayer.Position.move(calculateAngle(this.ball.Position, tempPlayer.Position)-Math.PI, 2*((4*tempPlayer.radius) + this.ball.radius -  distance(tempPlayer.Position, this.ball.Position)));
    				}
    				if (player.Position.x < this.xMin || player.Position.y < this.yMin || player.Position.x > this.xMax || player.Position.y > this.yMax)
    				{
    					tempPlayer.Position.set(this.ball.Position);
    					tempPlayer.Position.move(newAngle, (4*tempPlayer.radius) + this.ball.radius);
        			}	
    			}		 
    			if (!simulating)
    			{
    				updatePlayerPosition(tempPlayer);
    			}
    		}
        }
    	player.Position.set(this.ball.Position);
    	player.Position.move(newAngle - Math.PI, player.radius +  2*this.ball.radius);
    	if (!simulating)
		{
			updatePlayerPosition(player);
		}		    	
    	faultMessage = true;
		if (matchOptions.sounds && (!simulating)){Sounds.playShortResource(3);}
		if (!simulating) {gameMode = "TACTICAL_FAULT";}
		actualData.tactical = true;
		actualData.passive = true;
		ball_distance = 300;
		playerSelected=0;
		playerMovement= false;
		setNearPlayerId(0);
    	if (!simulating) {matchOptions.setTurn(player.team);}
	}
    
    /*
     
    DRAWING TOOLS
     
    */
    
    Bitmap player_move_arrow;
    /**
     * Scaled in onSizeChanged from the cap and ball radii and the field width, and drawn by onDraw
     * and the drawing helpers.
     */
    Bitmap fault_icon;
    Bitmap no_fault_icon;
    Bitmap corralito_icon;
    Bitmap ball_arrow;
    Bitmap inversed_ball_arrow;
    Bitmap ball_posesion;
    Bitmap scoreboard;
    
    Bitmap posesion_arrow_up;
    Bitmap posesion_arrow_down;

    Bitmap mt_icon_weight;
    Bitmap mt_icon_strength;
    Bitmap mt_icon_posesion;
    
    
    /**
     * Draws one cap: a darkened area underneath, a body oval inset by radius/8, a pattern in the
     * second colour chosen by shirtStyle, the centred number and an overlay bitmap. The underlay
     * is larger for a selected cap at rest, and is a pulsing halo for caps the human may flick
     * now.
     */
    public void DrawPlayer(Player player, Canvas canvas, Paint paint)
    {
    	RectF PlayerShirt = new RectF();
    	if ((this.playerSelected==player.Id) && (!player.movement))
        {
    		Paint paintTransp = new Paint();
    		RadialGradient gradient = new RadialGradient(px(player.Position.x), px(player.Position.y), px(player.radius*2), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    		paintTransp.setShader(gradient);
    		paintTransp.setColor(Color.BLACK);
    		// DST_OUT erases what this view already drew under the circle with a radial fade,
    		// letting the field view underneath show through.
    		paintTransp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    		canvas.drawCircle(px(player.Position.x), px(player.Position.y), px(player.radius*2), paintTransp);
        }
		else if (	(gameMode == "PLAY")
				&& 	(!playerMovement)
				&& 	(!ball.movement) 
				&& 	(matchOptions.turns) 
				&& 	(player.team.Id == matchOptions.actualTurn.Id)
				&&	(!(matchOptions.actualTurn.cpu))
				&&	(!(matchOptions.actualTurn.online))
				&& 	(!matchOptions.online 
						|| (matchOptions.online && !tactical_mode_view)
					)
				)
		{
    		Paint paintTransp = new Paint();
    		RadialGradient gradient = new RadialGradient(px(player.Position.x), px(player.Position.y), px(player.radius + (player.actualTurnRadius / 2)), Color.parseColor("#90FFFFFF"), Color.parseColor("#00FFFFFF"), Shader.TileMode.CLAMP);
    		paintTransp.setShader(gradient);
    		canvas.drawCircle(px(player.Position.x), px(player.Position.y), px(player.actualTurnRadius), paintTransp);
			// The halo radius bounces between radius and 2*radius by reversing actualTurnDiff at
			// each end, which animates it across frames.
			if ((player.actualTurnRadius > player.radius * 2) || (player.actualTurnRadius < player.radius))
			{
				player.actualTurnDiff = -player.actualTurnDiff;
			}
			player.actualTurnRadius += player.actualTurnDiff;
		}
        else
        {
    		Paint paintTransp = new Paint();
    		RadialGradient gradient = new RadialGradient(px(player.Position.x), px(player.Position.y), px(player.radius+(player.radius/5)), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    		paintTransp.setShader(gradient);
    		paintTransp.setColor(Color.BLACK);
    		paintTransp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    		canvas.drawCircle(px(player.Position.x), px(player.Position.y), px(player.radius*2), paintTransp);
        }
        
        PlayerShirt.set(px(player.Position.x-player.radius+(player.radius/8)),px(player.Position.y-player.radius+(player.radius/8)),px(player.Position.x+player.radius-(player.radius/8)),px(player.Position.y+player.radius-(player.radius/8)));
        paint.setColor(Color.parseColor(player.team.shirtColor));
        canvas.drawOval(PlayerShirt, paint);
        if (player.team.shirtStyle.equals("Strips"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x-(player.radius/10)),px(player.Position.y-player.radius+(player.radius/5)), px(player.Position.x+(player.radius/10)),px(player.Position.y+player.radius-(player.radius/5)), paint);
            canvas.drawRect(px(player.Position.x-(5*(player.radius/10))),px(player.Position.y-player.radius+(player.radius/5)), px(player.Position.x-(3*(player.radius/10))),px(player.Position.y+player.radius-(player.radius/5)), paint);
            canvas.drawRect(px(player.Position.x+(3*(player.radius/10))),px(player.Position.y-player.radius+(player.radius/5)), px(player.Position.x+(5*(player.radius/10))),px(player.Position.y+player.radius-(player.radius/5)), paint);
        }
        if (player.team.shirtStyle.equals("HStrips"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x-player.radius+(player.radius/5)),px(player.Position.y-(player.radius/10)), px(player.Position.x+player.radius-(player.radius/5)),px(player.Position.y+(player.radius/10)), paint);
            canvas.drawRect(px(player.Position.x-player.radius+(player.radius/5)),px(player.Position.y-(5*(player.radius/10))), px(player.Position.x+player.radius-(player.radius/5)),px(player.Position.y-(3*(player.radius/10))), paint);
            canvas.drawRect(px(player.Position.x-player.radius+(player.radius/5)),px(player.Position.y+(3*(player.radius/10))), px(player.Position.x+player.radius-(player.radius/5)),px(player.Position.y+(5*(player.radius/10))), paint);
        }
        if (player.team.shirtStyle.equals("Half"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x),px(player.Position.y-(player.radius)+(player.radius/5)), px(player.Position.x+((player.radius)/3)),px(player.Position.y+(player.radius)-(player.radius/5)), paint);
            canvas.drawRect(px(player.Position.x+((player.radius)/3)),px(player.Position.y-(player.radius)+((player.radius)/3)), px(player.Position.x+(player.radius)-((player.radius)/3)),px(player.Position.y+(player.radius)-((player.radius)/3)), paint);
            canvas.drawRect(px(player.Position.x+(player.radius)-((player.radius)/3)),px(player.Position.y-(player.radius)+((player.radius)/2)), px(player.Position.x+((player.radius))-5),px(player.Position.y+(player.radius)-((player.radius)/2)), paint);
        }
        if (player.team.shirtStyle.equals("Line"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x-((player.radius)/4)),px(player.Position.y-(player.radius)+(player.radius/5)), px(player.Position.x+((player.radius)/4)),px(player.Position.y+(player.radius)-(player.radius/5)), paint);
        }
        if (player.team.shirtStyle.equals("HLine"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x-(player.radius)+(player.radius/5)),px(player.Position.y-((player.radius)/4)), px(player.Position.x+(player.radius)-(player.radius/5)),px(player.Position.y+((player.radius)/4)), paint);
        }
        if (player.team.shirtStyle.equals("Cross"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.drawRect(px(player.Position.x-((player.radius)/4)),px(player.Position.y-(player.radius)+(player.radius/5)), px(player.Position.x+((player.radius)/4)),px(player.Position.y+(player.radius)-(player.radius/5)), paint);
            canvas.drawRect(px(player.Position.x-(player.radius)+(player.radius/5)),px(player.Position.y-((player.radius)/4)), px(player.Position.x+(player.radius)-(player.radius/5)),px(player.Position.y+((player.radius)/4)), paint);
        }
        if (player.team.shirtStyle.equals("Rayo"))
        {
            canvas.save();
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.rotate(45, px(player.Position.x), px(player.Position.y));
        	canvas.drawRect(px(player.Position.x-((player.radius)/5)),px(player.Position.y-(player.radius)+(player.radius/5)), px(player.Position.x+((player.radius)/5)),px(player.Position.y+(player.radius)-(player.radius/5)), paint);
            canvas.restore();
        }
        if (player.team.shirtStyle.equals("Rayo2"))
        {
            canvas.save();
            paint.setColor(Color.parseColor(player.team.shirtColor2));
            canvas.rotate(-45, px(player.Position.x), px(player.Position.y));
        	canvas.drawRect(px(player.Position.x-((player.radius)/5)),px(player.Position.y-(player.radius)+(player.radius/5)), px(player.Position.x+((player.radius)/5)),px(player.Position.y+(player.radius)-(player.radius/5)), paint);
            canvas.restore();
        }
        if (player.team.shirtStyle.equals("Shorts"))
        {
            paint.setColor(Color.parseColor(player.team.shirtColor2));
        	canvas.drawRect(px(player.Position.x-(player.radius)+(2*(player.radius/5))),px(player.Position.y+(4*(player.radius/10))), px(player.Position.x+(player.radius)-(2*(player.radius/5))),px(player.Position.y+(6*(player.radius/10))), paint);
        	canvas.drawRect(px(player.Position.x-(player.radius)+(3*(player.radius/5))),px(player.Position.y+(6*(player.radius/10))), px(player.Position.x+(player.radius)-(3*(player.radius/5))),px(player.Position.y+(8*(player.radius/10))), paint);
        }
        if (player.team.shirtStyle.equals("Round"))
        {
            RectF PlayerShirt2 = new RectF();
            paint.setColor(Color.parseColor(player.team.shirtColor2));
        	PlayerShirt2.set(px(player.Position.x-(player.radius)/2),px(player.Position.y-(player.radius)/2),px(player.Position.x+(player.radius)/2),px(player.Position.y+(player.radius)/2));
        	canvas.drawOval(PlayerShirt2, paint);
        }
        paint.setColor(Color.parseColor(player.team.numberColor));
        paint.setTextSize(px(player.radius*0.8));
        // Adding a quarter of the font height to the centre y roughly centres the digits
        // vertically on the cap.
        canvas.drawText((Integer.toString(player.Number)), px(player.Position.x)-( paint.measureText(Integer.toString(player.Number))/2) , px(player.Position.y)+((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/4), paint);
        canvas.drawBitmap(player.getShirt(), px(player.Position.x-player.radius), px(player.Position.y-player.radius), paint);
    }
    
    /**
     * Draws the ball with a larger cutout while it is being rotated, the possession ring around
     * the holding cap when it is that team's turn at rest, and in the tactical modes the kickoff
     * arrow and label on the side facing the field centre. The ball is clamped into the field
     * before being drawn.
     */
    public void DrawBall(Canvas canvas, Paint paint)
    {	    
		if (playerSelected == -1)
		{
    		Paint paintTransp = new Paint();
    		RadialGradient gradient = new RadialGradient(px(this.ball.Position.x), px(this.ball.Position.y), px(ball.radius*4), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    		paintTransp.setShader(gradient);
    		paintTransp.setColor(Color.BLACK);
    		paintTransp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    		canvas.drawCircle(px(this.ball.Position.x), px(this.ball.Position.y), px(ball.radius*4), paintTransp);
		}
		else
		{
    		Paint paintTransp = new Paint();
    		RadialGradient gradient = new RadialGradient(px(this.ball.Position.x), px(this.ball.Position.y), px(ball.radius+4), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    		paintTransp.setShader(gradient);
    		paintTransp.setColor(Color.BLACK);
    		paintTransp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    		canvas.drawCircle(px(this.ball.Position.x), px(this.ball.Position.y), px(ball.radius*2), paintTransp);
		}
    	if ((gameMode == "PLAY") 
    			&& (!this.ball.movement)
    			&& (!playerMovement)
    			&& (this.nearPlayerId > 0)
    			&& (checkTurn(players.get(this.nearPlayerId-1).team.Id))
    			)
        {
    		canvas.drawBitmap(this.ball_posesion, px(players.get(this.nearPlayerId-1).Position.x)-(this.ball_posesion.getWidth()/2), px(players.get(this.nearPlayerId-1).Position.y)-(this.ball_posesion.getHeight()/2), paint);    		
        }
    	if ((gameMode == "TACTICAL") || (gameMode == "TACTICAL_FAULT") || (gameMode == "TACTICAL_PENALT"))
    	{
    		paint.setColor(Color.WHITE);
    		paint.setTextSize(px(xMax / 43));
    		if (this.ball.Position.x > (xMax/2))
    		{
    			canvas.drawBitmap(this.ball_arrow, px(this.ball.Position.x-(this.ball.radius*16)), px(this.ball.Position.y-(this.ball.radius*4)), paint);
    			canvas.drawText(
    					match.getString(R.string.ingame_press_to_kickoff),
    					px(this.ball.Position.x-(3*this.ball.radius))-paint.measureText(match.getString(R.string.ingame_press_to_kickoff)), 
    					px(this.ball.Position.y+(3)), paint
    					);
    		}
    		else
    		{
    			canvas.drawBitmap(this.inversed_ball_arrow, px(this.ball.Position.x), px(this.ball.Position.y-(this.ball.radius*4)), paint);
    			canvas.drawText(
    					match.getString(R.string.ingame_press_to_kickoff),
    					px(this.ball.Position.x+(3*this.ball.radius)), 
    					px(this.ball.Position.y+(3)), paint
    					);
    		}
    	}
	    if (this.ball.Position.x < 0){this.ball.Position.x = this.ball.radius;}
	    if (this.ball.Position.y < 0){this.ball.Position.y = this.ball.radius;}  
	    if (this.ball.Position.x > xMax){this.ball.Position.x = xMax - this.ball.radius;}
	    if (this.ball.Position.y > yMax){this.ball.Position.y = yMax - this.ball.radius;}
	    canvas.drawBitmap(this.ball.background, px(this.ball.Position.x - this.ball.radius), px(this.ball.Position.y - this.ball.radius), paint);  
    }  
    
    /**
     * Draws the score board top-left and, with turns enabled, the turn board bottom-right showing
     * an arrow, the team name and the moves left. Each board dims when the ball comes within 4
     * ball radii of it, so the ball stays visible.
     */
    public void DrawScoreboard(Canvas canvas)
    {
    	if (matchOptions.online)
    	{
    		CrownCapsSoccer.removeMatchToSend(online_match_id);
    	}
    	ballNearScoreboard = false;
    	if ((ball.Position.x < 10+scoreboard.getWidth()+(ball.radius*4)) && ((ball.Position.y < 10+scoreboard.getHeight()+(ball.radius*4))))
    	{
    		ballNearScoreboard = true;
    	}
    	if (ballNearScoreboard){p.setColor(Color.parseColor("#50000000"));}
    	canvas.drawBitmap(this.scoreboard, px(10), px(10), this.p);
    	if (ballNearScoreboard)
    	{
    		// Adding two ARGB ints wraps around for an opaque colour: 0xFFFF0000 + 0x50000000
    		// becomes 0x4FFF0000, so the stripe is drawn with alpha 0x4F, or 0x8F for the undimmed
    		// 0x90 case.
    		p.setColor(Color.parseColor("#50000000") + Color.parseColor(local.shirtColor)); 
    	}
    	else
    	{
    		p.setColor(Color.parseColor("#90000000") + Color.parseColor(local.shirtColor));    		
    	}
    	canvas.drawRect(px(18), px(14), px(22), px(10) + scoreboard.getHeight() - px(4), p);    	
    	if (ballNearScoreboard)
    	{
    		p.setColor(Color.parseColor("#50000000") +Color.parseColor(local.shirtColor2)); 
    	}
    	else
    	{
    		p.setColor(Color.parseColor("#90000000") + Color.parseColor(local.shirtColor2));    		
    	}  	
    	canvas.drawRect(px(22), px(14), px(26), px(10) + scoreboard.getHeight() - px(4), p);    	
    	if (ballNearScoreboard)
    	{
    		p.setColor(Color.parseColor("#50000000") +Color.parseColor(visitante.shirtColor)); 
    	}
    	else
    	{
    		p.setColor(Color.parseColor("#90000000") + Color.parseColor(visitante.shirtColor));    		
    	}
    	canvas.drawRect(px(10) + scoreboard.getWidth() - px(16), px(14), px(10) + scoreboard.getWidth() - px(12), px(10) + scoreboard.getHeight() - px(4), p);    	
    	if (ballNearScoreboard)
    	{
    		p.setColor(Color.parseColor("#50000000") +Color.parseColor(visitante.shirtColor2)); 
    	}
    	else
    	{
    		p.setColor(Color.parseColor("#90000000") + Color.parseColor(visitante.shirtColor2));    		
    	}
    	canvas.drawRect(px(10) + scoreboard.getWidth() - px(12), px(14), px(10) + scoreboard.getWidth() - px(8), px(10) + scoreboard.getHeight() - px(4), p);
       	if (ballNearScoreboard)
    	{
    		p.setColor(Color.parseColor("#40FFFF66")); 
    	}
    	else
    	{
    		p.setColor(Color.parseColor("#80FFFF66")); 
    	}
    	p.setTextSize(px(xMax / 20));
    	p.setTypeface(Typeface.DEFAULT_BOLD);
    	canvas.drawText(Integer.toString(local.goles) + " - " + Integer.toString(visitante.goles), 
    			(px(10) + (scoreboard.getWidth() / 2)) - (p.measureText(Integer.toString(local.goles) + " - " + Integer.toString(visitante.goles)) / 2), 
    			px(10) + (scoreboard.getHeight() / 2) + ((p.getFontMetrics().descent-p.getFontMetrics().ascent)/4), 
    			p);
    	p.setTypeface(Typeface.MONOSPACE);
    	p.setColor(Color.WHITE);
    	
    	ballNearScoreboard = false;
    	if (matchOptions.turns)
        {
        	if ((ball.Position.x > (xMax - 10 - scoreboard.getWidth()) - (ball.radius*4)) && ((ball.Position.y > (yMax - 10 - scoreboard.getHeight()) - (ball.radius*4))))
        	{
        		ballNearScoreboard = true;
        	}
        	if (ballNearScoreboard){p.setColor(Color.parseColor("#50FFFFFF"));}
    		canvas.drawBitmap(this.scoreboard, px(xMax) - scoreboard.getWidth() - px(10), px(yMax) - scoreboard.getHeight() - px(10), this.p);
    		// The arrow points down when local holds the turn, since local attacks the bottom
    		// line.
    		if (matchOptions.actualTurn.Id == local.Id)
    		{
    			canvas.drawBitmap(this.posesion_arrow_down, px(xMax) - scoreboard.getWidth() - px(5), px(yMax) - scoreboard.getHeight()+(scoreboard.getHeight() - posesion_arrow_down.getHeight())/2 - px(10), this.p);
    		}
    		else
    		{
    	        canvas.drawBitmap(this.posesion_arrow_up, px(xMax) - scoreboard.getWidth() - px(5), px(yMax) - scoreboard.getHeight()+(scoreboard.getHeight() - posesion_arrow_up.getHeight())/2 - px(10), this.p);
    		}
    		
        	if (ballNearScoreboard)
        	{
        		p.setColor(Color.parseColor("#40FFFF66")); 
        	}
        	else
        	{
        		p.setColor(Color.parseColor("#80FFFF66")); 
        	}
        	p.setTypeface(Typeface.DEFAULT_BOLD);
        	p.setTextSize(px(xMax/25));
        	canvas.drawText(matchOptions.actualTurn.name + " (" + matchOptions.remainingMoves + ")", 
        			(px(xMax-10) - (scoreboard.getWidth()/2)) - (p.measureText(matchOptions.actualTurn.name + " (" + matchOptions.remainingMoves + ")") / 2) + (posesion_arrow_down.getWidth()/2), 
        			px(yMax-10) - (scoreboard.getHeight()/2) + ((p.getFontMetrics().descent-p.getFontMetrics().ascent)/4), 
        			p);
        	p.setTypeface(Typeface.MONOSPACE);
        	p.setColor(Color.WHITE);
        }
    }
    
    /**
     * Draws the field markings in field units: goal bars, midline and centre spot, a centre circle
     * of radius xMax/6, areas spanning xMax/6..5xMax/6 and yMax/5 deep, penalty spots at yMax/6
     * with arcs to yMax/4, and small areas over the middle third yMax/10 deep. These are the same
     * regions the placement and foul rules test. A tactical banner is added in the tactical modes.
     */
    public void DrawField(Canvas canvas) 
    {
    	p.setColor(Color.WHITE);
    	
    	canvas.drawRect(px((xMax/2) - (matchOptions.field.goalSize / 2)), px(yMin), px((xMax/2) + (matchOptions.field.goalSize / 2)), px(yMin + 3), p);
    	canvas.drawRect(px((xMax/2) - (matchOptions.field.goalSize / 2)), px(yMax), px((xMax/2) + (matchOptions.field.goalSize / 2)), px(yMax - 3), p);
    	canvas.drawRect(px(xMin), px((yMax/2) - 2), px(xMax), px((yMax/2) + 1), p);
    	
    	canvas.drawOval(new RectF(px(xMin + (xMax/2) - 3),px(yMin + (yMax/2) - 3),px(xMin + (xMax/2) + 3),px(yMin + (yMax/2) + 3)), p);
    	
    	if	(
    			!gameFinished &&
    			(
				(
    				(gameMode == "TACTICAL") 
    				|| (gameMode == "TACTICAL_FAULT") 
    				|| (gameMode == "TACTICAL_PENALT")
    			)
    			|| tactical_mode_view
    			)
			)
		{
    		p.setColor(Color.parseColor("#20FFFFFF"));
    		canvas.drawRect(px(xMin), px(0), px(xMax), px(40), p);
    		canvas.drawRect(px(xMin), px(yMax - 40), px(xMax), px(yMax), p);
    		p.setColor(Color.parseColor("#50FFFFFF"));
    		p.setTextSize(28);
    		canvas.drawText("TACTICAL MODE   TACTICAL MODE   TACTICAL MODE   TACTICAL MODE", 0, px(30), p);
    		canvas.drawText("TACTICAL MODE   TACTICAL MODE   TACTICAL MODE   TACTICAL MODE", 0, px(yMax - 10), p);
    		
    		p.setColor(Color.WHITE);
		}
    	
    	p.setStyle(Paint.Style.STROKE);
    	p.setStrokeWidth(px(3));
    	canvas.drawOval(new RectF(px(xMin + (xMax/2) - (xMax / 6)),px(yMin + (yMax/2) - (xMax / 6)),px(xMin + (xMax/2) + (xMax / 6)),px(yMin + (yMax/2) + (xMax / 6))), p);
    	p.setStyle(Paint.Style.FILL);
  
    	canvas.drawRect(px(xMin+(xMax/6)), px(yMin), px(xMin+3+(xMax/6)), px(yMin+(yMax/5)), p);
    	canvas.drawRect(px(xMax-(xMax/6)), px(yMin), px(xMax+3-(xMax/6)), px(yMin+(yMax/5)), p);
    	canvas.drawRect(px(xMin+(xMax/6)), px(yMin+(yMax/5)), px(xMax+3-(xMax/6)), px(yMin+3+(yMax/5)), p);    	 	
    	canvas.drawOval(new RectF(px(xMin + (xMax/2) - 3),px(yMin + (yMax/6) - 3),px(xMin + (xMax/2) + 3),px(yMin + (yMax/6) + 3)), p);
    	p.setStyle(Paint.Style.STROKE);
    	p.setStrokeWidth(px(3));
    	Path myPath = new Path();
    	myPath.moveTo(px(xMin + (xMax/2) - (xMax / 6)),px(yMin + (yMax/5)));    	
    	myPath.quadTo(
    			px(xMin + (xMax/2) - (xMax / 6) + (xMax / 20)),px(yMin + (yMax/5) + (yMax/20)),
    			px(xMin + (xMax/2)),px(yMin + (yMax/4)));
    	myPath.quadTo(
    			px(xMin + (xMax/2) + (xMax / 6) - (xMax / 20)),px(yMin + (yMax/5) + (yMax/20)),
    			px(xMin + (xMax/2) + (xMax / 6)),px(yMin + (yMax/5)));
    	canvas.drawPath(myPath, p);
    	p.setStyle(Paint.Style.FILL);
    	
    	canvas.drawRect(px(xMin+(2*xMax/6)), px(yMin), px(xMin+3+(xMax/6)+(xMax/6)), px(yMin+(yMax/10)), p);
    	canvas.drawRect(px(xMax-(2*xMax/6)), px(yMin), px(xMax-3-(xMax/6)-(xMax/6)), px(yMin+(yMax/10)), p);
    	canvas.drawRect(px(xMin+3+(xMax/6)+(xMax/6)), px(yMin+(yMax/10)), px(xMax-3-(xMax/6)-(xMax/6)), px(yMin-3+(yMax/10)), p);    	 	

    	canvas.drawRect(px(xMin+(xMax/6)), px(yMax), px(xMin+3+(xMax/6)), px(yMax-(yMax/5)), p);
    	canvas.drawRect(px(xMax-(xMax/6)), px(yMax), px(xMax+3-(xMax/6)), px(yMax-(yMax/5)), p);
    	canvas.drawRect(px(xMin+(xMax/6)), px(yMax-(yMax/5)), px(xMax+3-(xMax/6)), px(yMax-3-(yMax/5)), p);    	 	
    	canvas.drawOval(new RectF(px(xMin + (xMax/2) - 3),px(yMax - (yMax/6) - 3),px(xMin + (xMax/2) + 3),px(yMax - (yMax/6) + 3)), p);
    	
    	p.setStyle(Paint.Style.STROKE);
    	p.setStrokeWidth(px(3));
    	Path myPath1 = new Path();
    	myPath1.moveTo(px(xMin + (xMax/2) - (xMax / 6)),px(yMax - (yMax/5)));    	
    	myPath1.quadTo(
    			px(xMin + (xMax/2) - (xMax / 6) + (xMax / 20)),px(yMax - (yMax/5) - (yMax/20)),
    			px(xMin + (xMax/2)),px(yMax - (yMax/4)));
    	myPath1.quadTo(
    			px(xMin + (xMax/2) + (xMax / 6) - (xMax / 20)),px(yMax - (yMax/5) - (yMax/20)),
    			px(xMin + (xMax/2) + (xMax / 6)),px(yMax - (yMax/5)));
    	canvas.drawPath(myPath1, p);
    	p.setStyle(Paint.Style.FILL);
    	
    	canvas.drawRect(px(xMin+(2*xMax/6)), px(yMax), px(xMin+3+(xMax/6)+(xMax/6)), px(yMax-(yMax/10)), p);
    	canvas.drawRect(px(xMax-(2*xMax/6)), px(yMax), px(xMax-3-(xMax/6)-(xMax/6)), px(yMax-(yMax/10)), p);
    	canvas.drawRect(px(xMin+3+(xMax/6)+(xMax/6)), px(yMax-(yMax/10)), px(xMax-3-(xMax/6)-(xMax/6)), px(yMax+3-(yMax/10)), p);    	 	
    }
    
    /**
     * Draws the final overlay each frame after the match ends. It also calls finishThreads every
     * frame so queued data keeps being sent, and shows an interstitial ad at most once per view
     * when the activity reports one available.
     */
    public void showMatchResume(Canvas canvas)
    {
    	finishThreads();
    	
    	if (!adShowed)
    	{
    		if (match.AdAvailable)
    		{
    	    	DalnoNix.showAd(match);
    	    	adShowed = true;
    		}
    	}
    	
    	match.banner.setVisibility(View.VISIBLE);
    	p.setColor(Color.parseColor("#99000000"));
    	canvas.drawRect(px(xMin), px(yMin), px(xMax + 1), px(yMax + 1), p);
    	p.setColor(Color.parseColor("#CCFFFFFF"));
    	p.setTextSize(px(xMax / 14));
    	canvas.drawText(
    			match.getString(R.string.ingame_match_finished),
    			(px(xMax)/2)
    			-
    			(p.measureText(match.getString(R.string.ingame_match_finished))/2),
    			px(yMin) + match.banner.getHeight() + px(xMax / 20),
    			p
    			);
    	
    	p.setTextSize(px(xMax / 10));
    	canvas.drawText(
    			local.name,
    			px(xMax/4) - p.measureText(local.name) / 2,
    			px((2*xMax/5)+(xMax/10)),
    			p
    			);
    	canvas.drawText(
    			visitante.name,
    			px((3*xMax/4)) - p.measureText(visitante.name) / 2,
    			px((2*xMax/5)+(xMax/10)),
    			p
    			);

    	p.setTextSize(px(yMax/4));
    	canvas.drawText(
    			Integer.toString(local.goles),
    			px(xMax/4) - p.measureText(Integer.toString(local.goles)) / 2,
    			px((yMax/2)+(yMax/16)),
    			p
    			);    	
    	canvas.drawText(
    			Integer.toString(visitante.goles),
    			px((3*xMax/4)) - p.measureText(Integer.toString(visitante.goles)) / 2,
    			px((yMax/2)+(yMax/16)),
    			p
    			);

    	p.setTextSize(px(xMax/10));
    	String WinnerTeam;
    	if (local.goles > visitante.goles)
    	{
    		WinnerTeam = local.name;
    	}
    	else
    	{
    		WinnerTeam = visitante.name;
    	}
    	canvas.drawText(
    			match.getString(R.string.ingame_winner)
    			+ WinnerTeam,
    			px(xMax/2)
    			-
    			(p.measureText(match.getString(R.string.ingame_winner) + WinnerTeam)
    			/2),
    			px((3*yMax/4)-(xMax/20)),
    			p
    			);
    	
    	p.setTextSize(px(xMax/25));
    	canvas.drawText(
    			match.getString(R.string.ingame_finish_message),
    			px(xMax/2)
    			-
    			(p.measureText(match.getString(R.string.ingame_finish_message)) / 2),
    			px(yMax - (xMax / 25)) - match.AdLayout.getHeight(),
    			p
    			);    	
    }

    /**
     * When the sender is idle, queues one final record if a tactical setup is pending (non-zero
     * movement id in a tactical mode), using the same turn-owner rule as onDraw, and starts a new
     * sender. With nothing queued that sender exits at once.
     */
    public void finishThreads()
    {    	    
    	if (!(sendThread.isAlive()))           	
    	{
	    	if ((actualData.online_actual_movement_id != 0)
	    		&& 
	    		(
	    		(gameMode == "TACTICAL") 
	        	|| (gameMode == "TACTICAL_FAULT") 
	        	|| (gameMode == "TACTICAL_PENALT"))
	    		)
	    	{
	    		ArrayList<Player> tempPlayers = new ArrayList<Player>();
	    		for (final Player tempPlayer: players) {
	    			tempPlayers.add(new Player(tempPlayer.Id, tempPlayer.Name, tempPlayer.Type, tempPlayer.Number, tempPlayer.Position.x, tempPlayer.Position.y, tempPlayer.team));
	    		}	   
	            Ball tempBall = new Ball(ball.Position.x, ball.Position.y, ball.radius, ball.weight, ball.background);
				
				int actual_turn = online_user_id;
				int waiting_turn = online_oponent_id;
				if (
						(visitante.online) 
						&& 	(matchOptions.actualTurn.Id == local.Id)
						||
						(local.online)
						&& 	(matchOptions.actualTurn.Id == visitante.Id)
					)
				{
					actual_turn = online_user_id;
					waiting_turn = online_oponent_id;
				}
				if (
						(visitante.online) 
						&& 	(matchOptions.actualTurn.Id == visitante.Id)
						||
						(local.online)
						&& 	(matchOptions.actualTurn.Id == local.Id)
					)
				{
					actual_turn = online_oponent_id;
					waiting_turn = online_user_id;
				}				
				
				actualData.setMatchInfo
				(
						online_match_id,
						actual_turn,
						waiting_turn, 
						matchOptions.remainingMoves, 
						local.goles, 
						visitante.goles
				);
	
				actualData.setPost(tempPlayers, tempBall);
				pendingDataToSent.add(actualData);		
				CrownCapsSoccer.addMatch(actualData.online_match_id);
				actualData = new matchData();
	    	}
    		sendThread = new SendThread();                
    		sendThread.start();
    	}
    }   
    
    /**
     * Does nothing when vibration is off or during CPU trials.
     */
    public void vibrate(int vibration) {    	
    	if (matchOptions.vibration && (!simulating))
    	{
		    Vibrator vibratorAction;  
	    	vibratorAction = ((android.os.Vibrator) getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE));
	    	vibratorAction.vibrate(vibration);
    	}
    }

    /*
       
    MATH TOOLS
    
    */
    public double distance(Coordinate coord, Coordinate coord2)
	{
	    // Euclidean distance in field units.
	    return Math.sqrt( (coord.x - coord2.x) * (coord.x - coord2.x) + (coord.y - coord2.y) * (coord.y - coord2.y) );
	}
    
    public double distance(double pos, double pos2)
	{
	    // One-dimensional form, equal to the absolute difference.
	    return Math.sqrt( (pos - pos2) * (pos - pos2));
	}
    
    public boolean checkTurn(int Id)
    {
		// With turns disabled every team counts as on turn.
		if (!matchOptions.turns || matchOptions.actualTurn.Id == Id)
		{
			return true;
		}
		return false;
    }
    
    /**
     * True if a circle of the given radius at position overlaps any cap.
     */
    public boolean isOverPlayer(Coordinate position, double radius, ArrayList<Player> players)
    {
    	boolean bool = false;
    	for (final Player player: players) {
        	if (distance(position, player.Position) < (player.radius + radius))
        	{
        		bool= true;
        		break;
        	}
		}
    	return bool;
    }
    
    /**
     * Same as above but ignores the cap with Id escPlayer, used to let the rotated ball sit next
     * to its holder.
     */
    public boolean isOverPlayer(Coordinate position, double radius, ArrayList<Player> players, int escPlayer)
    {
    	boolean bool = false;
    	for (final Player player: players) {
        	if ((player.Id != escPlayer) && (distance(position, player.Position) < (player.radius + radius)))
        	{
        		bool= true;
        		break;
        	}
		}
    	return bool;
    }
    /**
     * Makes this cap the possession holder when its team is on turn, it is closer than the current
     * holder (or there is none), and it lies within (posesion+1) ball radii plus its own radius.
     * Example: posesion 2, ball radius 8, cap radius 20 gives a reach of 44.
     */
    public void checkPlayerPosesion(Player player)
    {
    	if ((checkTurn(player.team.Id))
	  			&& 	((nearPlayerDistance > distance(this.ball.Position, player.Position)) || (this.nearPlayerId == 0))
	  			&&	(checkTurn(player.team.Id))
	  			&&	(distance(this.ball.Position, player.Position) < (player.posesion + 1) * this.ball.radius + player.radius))
        {
			this.setNearPlayerId(player.Id);
	  		nearPlayerDistance = distance(this.ball.Position, player.Position);
        }
    }
    
    /**
     * Pushes a repositioned cap toward the field centre in steps of one radius until it is inside
     * the field and off the ball. It then resolves overlaps by moving one of each overlapping pair
     * toward the centre, repeating for at most 60 passes.
     */
    public void updatePlayerPosition(Player player)
    {
    	int limit = 0;
    	boolean repeat = false;
    	do
    	{
    		repeat = false;
	    	while
	    	(
	    			(player.Position.x < xMin + player.radius) 
	    			|| (player.Position.y < yMin + player.radius) 
	    			|| (player.Position.x > xMax - player.radius) 
	    			|| (player.Position.y > yMax - player.radius)
	    			|| (distance(player.Position, this.ball.Position) < player.radius + this.ball.radius)
	    	)
	    	{
	    		player.Position.move(this.calculateAngle(player.Position, new Coordinate(xMax/2,yMax/2)), player.radius);
	    	}
	    	
	    	for (final Player tempPlayer: players) {
	    		if ((player.Id != tempPlayer.Id)
	    				&& (distance(player.Position, tempPlayer.Position) < player.radius + tempPlayer.radius)
	    		) 
	    		{
	    			if 
	    			(
		    				distance(player.Position, new Coordinate(xMax/2,yMax/2))
		    				<
		    				distance(tempPlayer.Position, new Coordinate(xMax/2,yMax/2))
	    				 )
	    			{
	    				player.Position.move(this.calculateAngle(player.Position, new Coordinate(xMax/2,yMax/2)), player.radius);
	    			}
	    			else
	    			{
	    				tempPlayer.Position.move(this.calculateAngle(tempPlayer.Position, new Coordinate(xMax/2,yMax/2)), tempPlayer.radius);
	    			}
	    			repeat = true;
	    		}
	    	}
	    	limit++;
    	}
    	while ((repeat==true) && (limit<60));
    }
    
    public void setNearPlayerId(int value)
	{
    	// Ignored during CPU trials, so the possession shown to the player is not changed by
    	// simulated shots.
    	if (!simulating)
    	{
			this.nearPlayerId = value;
    	}
	}
    
    /**
     * Field units to screen pixels using the activity's ratio, truncated to an int.
     */
    public int px(double dp) {
        return match.px(dp, match.ratio);
    } 
    
    public double dp(double px) {
        return match.dp(px);
    } 
    
    /**
     * Worker that fetches movement records after the expected id into the synchronized queue, plus
     * chat messages newer than the last shown while the menu is open. IOException is only logged,
     * and the next poll tries again.
     */
    public class ReceiveThread extends Thread{    	
    	@Override
        public void run() {
	        try 
	        {
	        	for (String temp_movement: ic.getMovement(online_match_id, online_user_id, online_actual_movement_id))
	        	{
	        		pendingMovementsToPlay.add(temp_movement);
	        	}
	        	getMovements = false;
	        	
	        	if (match.Menu.getVisibility() == View.VISIBLE)
				{
	            	for (String temp_message: ic.getMatchMessages(online_match_id, online_user_id, lastMatchMessageViewed))
	            	{
	            		matchMessagesToView.add(temp_message);
	            	}
				}	        	
			} 
	        catch (IOException e1) 
	        {
				e1.printStackTrace();
			}
	    }  
    }
    
    /**
     * Plain holder for one flick: angle, speed, selected cap, a positions list, ball position, the
     * rotation flag and the turn and score values, stored as given.
     */
    public class pendingMovement
    {
		double  angle;
		double  speed;
		int     playerSelected;
		ArrayList<Player> playersPositions = new ArrayList<Player>();
		double  ballx;
		double  bally;
		boolean ballRotated;
		int actual_turn;
		int waiting_turn;
		int remaining_moves;
		int local_goals;
		int visiting_goals;
    	
		public pendingMovement(double a, double s, int p, ArrayList<Player> players, double bx, double by, boolean br, int at, int wt, int rm, int lg, int vg)
    	{
    		this.angle=a;	
    		this.speed=s;	
			this.playerSelected=p;	
			this.playersPositions=players;	
			this.ballx=bx;	
			this.bally=by;	
    		this.ballRotated=br;	
			this.actual_turn=at;
			this.waiting_turn=wt;
			this.remaining_moves=rm;
			this.local_goals=lg;
			this.visiting_goals=vg;	
    	}
    }
	
    /**
     * Worker that reports the current movement id for this user and match to the server, logging
     * any IOException.
     */
    public class SendLogThread extends Thread{    	
    	@Override
        public void run() {
	        try 
	        {
	            ic.uploadMovementLog(online_user_id, match.online_match_id, online_actual_movement_id);
	        } 
	        catch (IOException e1) 
	        {
				e1.printStackTrace();
			}
	    }  
    }
    
    /**
     * Worker that uploads queued match records in order, then queued chat messages. A record is
     * removed only when the reply parses to 0 or more, or to -1, so a rejected head is retried
     * before any later record. A chat message is removed on any non-null reply.
     */
    public class SendThread extends Thread{    	
    	@Override
        public void run() {
	        try 
	        {
	        	while (pendingDataToSent.size() > 0)
	        	{
	        		matchData match_data = pendingDataToSent.get(0);
	        		String movementSended = ic.uploadMatchData(match_data.online_match_id, online_user_id, match_data, match.unique_id);
	            	if ((movementSended != null) && ((Integer.parseInt(movementSended) >= 0) || (Integer.parseInt(movementSended) == -1)))
	            	{
	            		if (pendingDataToSent.size() > 0)
	            		{
		            		CrownCapsSoccer.removeMatch(match_data.online_match_id);
	            			pendingDataToSent.remove(0);	
	            		}
	            	}
	        	}
	        	while (pendingMatchMessagesToSent.size() > 0)
	        	{
	        		matchMessageData match_message = pendingMatchMessagesToSent.get(0);
	        		String messageSended = ic.uploadMatchMessageData(match_message.online_match_id, online_user_id, match_message.message);
	            	if (messageSended != null)
	            	{
	            		if (pendingMatchMessagesToSent.size() > 0)
	            		{
	            			pendingMatchMessagesToSent.remove(0);	
	            		}
	            	}
	        	}
	        } 
	        catch (IOException e1) 
	        {
				e1.printStackTrace();
			}
	    }  
    }
    
    public void setPlayersToStartPosition()
    {
		Random randomGenerator = new Random();
        int delantero = randomGenerator.nextInt(2);
        for (final Player player: players) {    
        	if 
        	(
        			player.team.cpu
        			&&
        			matchOptions.CPULevel >= 3
        			&&
        			player.Type != "GK"
        	)
        	{
        		int x_desviation = 10;
        		int x_correction = 21;
        		int y_desviation = 10;
        		int y_correction = 21;

        		player.Position.x = player.StartPosition.x;
        		player.Position.y = player.StartPosition.y;
        		
        		if (player.team.Id == matchOptions.actualTurn.Id)
        		{
        			if (player.Id == 2 || player.Id == 7)
        			{
        				x_desviation = 20;
        				x_correction = 31;
    	        		y_desviation = 20;
    	        		y_correction = 41;
        			}
        			if (player.Id == 3 || player.Id == 8)
        			{
    	        		x_desviation = 10;
    	        		x_correction = 31;
    	        		y_desviation = 20;
    	        		y_correction = 41;
        			}				
        			if (
        					(delantero == 1 && (player.Id == 4 || player.Id == 9))
        					|| (delantero != 1 && (player.Id == 5 || player.Id == 10))
        			)
		    		{
		        		player.Position.x = xMax/2;			
		        		if (player.Id == 4 || player.Id == 5)
		        		{
		        			player.Position.y = yMax/2 - (player.radius*5);
		        		}
		        		else if (player.Id == 9 || player.Id == 10)
		        		{
		        			player.Position.y = yMax/2 + (player.radius*5);
		        		}
		    		}
        			else
        			{
        				if (player.Id == 4 || player.Id == 9)
        				{
    	            		x_desviation = 50;
    	            		x_correction = 51;
        				}
        				if (player.Id == 5 || player.Id == 10)
        				{
    	            		x_desviation = 0;
    	            		x_correction = 51;
        				}
        				if (player.Id == 4 || player.Id == 5)
        				{
    	            		y_desviation = 0;
    	            		y_correction = 51;
        				}
        				if (player.Id == 9 || player.Id == 10)
        				{    	            		
    	            		y_desviation = 50;
    	            		y_correction = 51;
        				}
        			}  
        		}
        		else
        		{
        			if (player.Id == 2 || player.Id == 7)
        			{
        				x_desviation = 20;
        				x_correction = 31;
    	        		y_desviation = 20;
    	        		y_correction = 41;
        			}
        			if (player.Id == 3 || player.Id == 8)
        			{
    	        		x_desviation = 10;
    	        		x_correction = 31;
    	        		y_desviation = 20;
    	        		y_correction = 41;
        			}
            		if (player.Id == 4 || player.Id == 9)
            		{
	            		x_desviation = 50;
	            		x_correction = 51;
            		}
            		if (player.Id == 5 || player.Id == 10)
            		{
	            		x_desviation = 0;
	            		x_correction = 51;
            		}
            		if (player.Id == 4 || player.Id == 5)
            		{
	            		y_desviation = 0;
	            		y_correction = 51;
            		}
            		if (player.Id == 9 || player.Id == 10)
            		{	            		
	            		y_desviation = 50;
	            		y_correction = 51;
            		}
        		}        		
        		int random_x = x_desviation-randomGenerator.nextInt(x_correction);
        		int random_y = y_desviation-randomGenerator.nextInt(y_correction);
        		player.Position.set(player.Position.x+random_x, player.Position.y+random_y);
        	}
        	else
        	{
        		player.Position.set(player.StartPosition.x, player.StartPosition.y);
        	}
    	}
    }
    
    /**
     * Angle in radians from Position1 toward Position2, in screen coordinates where y grows
     * downward.
     */
    public double calculateAngle(Coordinate Position1, Coordinate Position2)
    {
    	return Math.atan2(Position2.y - Position1.y, Position2.x - Position1.x);
    }
    
	/**
	 * True when b lies strictly between a and c in either order, and false when it equals either
	 * bound.
	 */
	public boolean isBetween (double a, double b, double c) {
	    return a< b && b< c || a> b && b> c ;
	}
	
	/**
	 * Validates a movement record before onDraw parses it. It needs at least 42 fields, integers
	 * at 0, 9 and 17-21, numbers at 2-8 and 22-41 (and 42-61 when present), and field 0 must be an
	 * existing Player.Id.
	 */
	private boolean isPlayableMovement(String[] values)
	{
		if (values.length < 42)
		{
			return false;
		}
		int[] integerFields = {0, 9, 17, 18, 19, 20, 21};
		for (int index: integerFields)
		{
			if (!isInteger(values[index])) { return false; }
		}
		for (int index = 2; index <= 8; index++)
		{
			if (!isDouble(values[index])) { return false; }
		}
		int lastCoordinate = (values.length >= 62) ? 62 : 42;
		for (int index = 22; index < lastCoordinate; index++)
		{
			if (!isDouble(values[index])) { return false; }
		}
		int player = Integer.parseInt(values[0]);
		return (player >= 1) && (player <= players.size());
	}
	
	private static boolean isInteger(String value)
	{
		try
		{
			Integer.parseInt(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	private static boolean isDouble(String value)
	{
		try
		{
			Double.parseDouble(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * Scales width and height independently to the target size, so the aspect ratio is not
	 * preserved, and no filtering is applied.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
	{
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    // recreate the new Bitmap
	    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

    /**
     * Always true offline. Online, it is false when airplane mode is on (read from Settings.System
     * below API 17, Settings.Global otherwise) or when there is no active network or it is not
     * connected or not available.
     */
    public boolean hasConnection() 
    {
        boolean data_connection = true;
        if (matchOptions.online)
        {
	        if(Build.VERSION.SDK_INT < 17)
	        {
	            if (
	            		Settings.System.getInt
	            		(
	            				match.getContentResolver(), 
	            				Settings.System.AIRPLANE_MODE_ON, 
	            				0
	            		) 
	            		!= 0
	            )
	            {
	            	return false;
	            }
	        } 
	        else 
	        {
	            if (
	            		Settings.Global.getInt
	            		(
	            				match.getContentResolver(), 
	            				Settings.Global.AIRPLANE_MODE_ON, 
	            				0
	            		) 
	            		!= 0
	            )
	            {
	            	return false;
	            }
	        }   
	        
	        ConnectivityManager conMgr = (ConnectivityManager) match.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
	        if (networkInfo == null)
	        {
	        	data_connection = false;
	        }
	        else
	        {
	      	  	if (!networkInfo.isConnected())
	      	  	{
	      	  		data_connection = false;
	      	  	}
	        	else if (!networkInfo.isAvailable())
	        	{
	        		data_connection = false;
	        	}
	        }
        }
          
        return data_connection;
    }
}
