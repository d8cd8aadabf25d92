/*
 * Carries one chat message for an online match; the three-argument constructor leaves user_name
 * null.
 */
package cat.aat.crowncapssoccer;

public class matchMessageData {
	
	int online_match_id;
	int user;
	String user_name;
	String message;
	
	public matchMessageData (int _match_id,int _user,String _message){
		online_match_id=_match_id;
		user=_user;
		message=_message;
	}
	
	public matchMessageData (int _match_id,int _user,String _user_name,String _message){
		online_match_id=_match_id;
		user=_user;
		user_name=_user_name;
		message=_message;
	}
}
