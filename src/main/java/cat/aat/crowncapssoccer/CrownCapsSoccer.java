package cat.aat.crowncapssoccer;

import android.app.Application;

import java.util.ArrayList;

/**
 * The application. It keeps count of the online moves that are not on the server yet: one entry
 * per queued record in matchesSending, and one per move made but not yet queued in
 * matchesToSend. The UI thread and GameView's send thread both use them, so every access is
 * synchronized.
 */
public class CrownCapsSoccer extends Application {
	static ArrayList<Integer> matchesSending = new ArrayList<Integer>();
	static ArrayList<Integer> matchesToSend = new ArrayList<Integer>();

	public static synchronized void addMatch(int match_id) {
		matchesSending.add(match_id);
	}

	public static synchronized void removeMatch(int match_id) {
		matchesSending.remove(Integer.valueOf(match_id));
	}

	public static synchronized boolean checkMatchPending(int match_id) {
		return matchesSending.contains(match_id);
	}

	public static synchronized void addMatchToSend(int match_id) {
		matchesToSend.add(match_id);
	}

	public static synchronized void removeMatchToSend(int match_id) {
		matchesToSend.remove(Integer.valueOf(match_id));
	}

	public static synchronized boolean checkMatchPendingToSend(int match_id) {
		return matchesToSend.contains(match_id);
	}
}
