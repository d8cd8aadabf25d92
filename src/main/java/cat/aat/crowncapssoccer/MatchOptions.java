/*
 * Holds the settings of one match and tracks whose turn it is and how many moves remain.
 * setStartingTurns must run before setTurn, which reads actualTurn; changeTurn swaps the two teams
 * and refills remainingMoves from movesByTurn.
 */
package cat.aat.crowncapssoccer;

public class MatchOptions {
	public boolean turns;
	public int goalLimit;
	public boolean faults;
	public boolean sounds;
	public boolean vibration;
	public int CPULevel;
	public int MaxCPULevel = 4;
	
	public boolean myteam = false;
	
	public boolean online;
	public int online_match_id;
	public int online_user_id;
	public int online_oponent_id;
	
	public Team actualTurn;
	public Team waitingTurn;
	public int movesByTurn; 
	public int remainingMoves; 
	public Field field;
	public String ball;
	
	public MatchOptions(boolean startingTurns, String matchLimit,
			boolean startingFaults, boolean startingSounds,
			boolean startingVibration, int cpu_level, 
			Field startingField, String startingBall) {
		turns = startingTurns;
		goalLimit = Integer.parseInt(matchLimit);
		faults = startingFaults;
		sounds = startingSounds;
		vibration = startingVibration;
		// With turns on, each turn allows 3 moves; with turns off both counters stay 0.
		if (turns){
			movesByTurn = 3; // Default
			remainingMoves = 3;
		}
		CPULevel = cpu_level;
		field = startingField;
		ball = startingBall;
	}
	
	public void setStartingTurns(Team startingTeam,Team otherTeam){
		actualTurn = startingTeam; 
		waitingTurn = otherTeam;
	}
	
	public void changeTurn(){
		Team temp = actualTurn;
		actualTurn = waitingTurn;
		waitingTurn = temp;
    	remainingMoves = movesByTurn;
	}
	
	/**
	 * The same team by Id only refills moves, e.g. 1 left becomes 3; any other team triggers
	 * changeTurn.
	 */
	public void setTurn(Team team){
		if (actualTurn.Id == team.Id) remainingMoves = movesByTurn;
		else changeTurn();
	}
	
}
