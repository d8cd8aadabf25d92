/*
 * Records one turn as four groups filled by separate setters: the board before the move (setPre),
 * the touch gesture and chosen piece (setMovement), the board after (setPost), and score, turn and
 * online ids (setMatchInfo). Each setter only assigns fields, so callers choose the order. The
 * lists and balls are kept by reference, so later changes the caller makes to them show up here.
 */
package cat.aat.crowncapssoccer;

import java.util.ArrayList;

public class matchData {
	
	double TouchStartx;
	double TouchStarty;
	double TouchEndx;
	double TouchEndy;
	double TimeDiff;
	double speed;
	double angle;
	
	/**
	 * Both lists start empty so they are non-null before setPre or setPost replaces them with the
	 * caller's list.
	 */
	ArrayList<Player> prePlayers = new ArrayList<Player>();
	Ball preBall;
	
	ArrayList<Player> postPlayers = new ArrayList<Player>();
	Ball postBall;

	int playerSelected;
	
	boolean goal = false;
	boolean tactical = false;
	boolean passive = false;
	boolean ballRotated;
	Ball rotatedBall;
	
	int local_goals;
	int visiting_goals;
	
	int actual_turn;
	int waiting_turn;
	int remaining_moves;
	
	int online_match_id;
	int online_actual_movement_id;

	public void setPre(ArrayList<Player> _Players, Ball _Ball){
		prePlayers = _Players;
		preBall = _Ball;
	}
	
	/**
	 * speed and the goal, tactical and passive flags are not set here and keep whatever they held.
	 */
	public void setMovement(int _playerSelected, double _angle, double _TouchStartx, double _TouchStarty, double _TouchEndx, double _TouchEndy, double _TimeDiff, boolean _ballRotated, Ball _rotatedBall, int _online_actual_movement){
		playerSelected = _playerSelected;
		angle = _angle;
		TouchStartx = _TouchStartx;
		TouchStarty = _TouchStarty;
		TouchEndx = _TouchEndx;
		TouchEndy = _TouchEndy;
		TimeDiff = _TimeDiff;
		ballRotated = _ballRotated;
		rotatedBall = _rotatedBall;
		online_actual_movement_id=_online_actual_movement;
	}
	
	public void setPost(ArrayList<Player> _Players, Ball _Ball){
		postPlayers =_Players;
		postBall = _Ball;
	}
	
	public void setMatchInfo(int _online_match_id, int _actual_turn, int _waiting_turn, int _remaining_moves, int _local_goals, int _visiting_goals){
		online_match_id=_online_match_id;
		actual_turn = _actual_turn;
		waiting_turn = _waiting_turn;
		remaining_moves = _remaining_moves;
		local_goals=_local_goals;
		visiting_goals=_visiting_goals;
	}
    
}
