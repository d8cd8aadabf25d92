/*
 * Wraps the game server's HTTP endpoints in blocking GET calls: each method appends a script name
 * and query parameters to base_url and sends the request. Single-value calls go through httpQuery,
 * which signs the URL with secureUrl, replaces spaces, logs the path and returns the first line of
 * the reply. List calls sign the URL themselves and collect every reply line into an ArrayList.
 * Signing must come after every parameter is in place, because the hash covers the whole URL
 * string. No state is shared between calls apart from base_url, and network IOExceptions are
 * passed on to the caller.
 */
package cat.aat.crowncapssoccer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps no connection between calls: every request opens its own HttpURLConnection and disconnects
 * it, so one instance can serve every endpoint in turn.
 */
public class InternetConnection {
    /**
     * Read once per instance from the JVM system property ccs.server.url, falling back to the
     * built-in address. Endpoint script names are appended with no separator, so any override
     * needs its trailing slash.
     */
    String base_url = System.getProperty("ccs.server.url", "http://game.soccer-server.example/v12/");

    public String getServer(String option) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The option value is appended unencoded; httpQuery later changes only its spaces, to %20.
        urlStr += "get-server-option.php?option="+option;
        return httpQuery(urlStr);
    }

    public String userRegister(String username,String email,String password,String name) throws IOException {
        // Delegates with an empty facebook_id, which the five-argument form treats as absent and
        // leaves out of the URL.
        return userRegister(username, email, password, name, "");
    }

    public String userRegister(String username, String email, String password, String name, String facebook_id) throws IOException {
        String urlStr;
        urlStr = base_url;
        // username and email are URL-encoded, but password is appended as given. language is the
        // device's default locale code, for example "es" on a device set to Spanish.
        urlStr += "user-register.php?username="+URLEncoder.encode(username,"UTF-8")+"&email="+URLEncoder.encode(email,"UTF-8")+"&password="+password+"&language="+Locale.getDefault().getLanguage();
        // Only a non-empty id adds facebook_id; a null here throws NullPointerException from
        // equals before any request is made.
        if(!facebook_id.equals("")) urlStr += "&facebook_id="+facebook_id;
        // name always comes last, after the optional facebook_id.
        urlStr += "&name="+URLEncoder.encode(name,"UTF-8");
        return httpQuery(urlStr);
    }

    public String rememberPassword(String username) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The username goes in unencoded: spaces become %20 in httpQuery, and other reserved
        // characters reach the URL as written.
        urlStr += "remember-password.php?username="+username;
        return httpQuery(urlStr);
    }

    public String loginUser(String username,String password) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Credentials travel as query parameters, which is why httpQuery cuts the query off before
        // logging.
        urlStr += "user-login.php?username="+username+"&password="+password;
        return httpQuery(urlStr);
    }

    public String changeProfile(int id,String Password, int visible) throws IOException {
        String urlStr;
        urlStr = base_url;
        // visible is appended as whatever int the caller passes, and the password is sent
        // unencoded.
        urlStr += "change-name.php?id="+id+"&password="+Password+"&visible="+visible;
        return httpQuery(urlStr);
    }

    public String getName(int id) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-name.php?id="+id;
        return httpQuery(urlStr);
    }

    public String getProfile(int id) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-profile.php?id="+id;
        return httpQuery(urlStr);
    }

    public String loginFacebook(String email, String id) throws IOException {
        // Delegates with an empty name, which still produces an empty name= parameter rather than
        // leaving it out.
        return loginFacebook(email, id, "");
    }

    public String loginFacebook(String email, String id, String name) throws IOException {
        String urlStr;
        urlStr = base_url;
        // email and name are encoded, while the id is appended as given.
        urlStr += "fb-login.php?email="+URLEncoder.encode(email,"UTF-8")+"&id="+id+"&name="+URLEncoder.encode(name,"UTF-8")+"&language="+Locale.getDefault().getLanguage();
        return httpQuery(urlStr);
    }

    public String getUserIdByUsername(String username) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-user-id-by-username.php?username="+username;

        return httpQuery(urlStr);
    }

    public String getUserIdByUsernameWithPassword(String username, String password) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Same query shape as loginUser, so the same unencoded username and password rules apply.
        urlStr += "get-user-id-by-username-with-password.php?username="+username+"&password="+password;
        return httpQuery(urlStr);
    }

    public String updateRegid(String username,String password,String regid) throws IOException {
        String urlStr;
        urlStr = base_url;
        // regid is appended unencoded, after the credentials.
        urlStr += "update-reg-id.php?username="+username+"&password="+password+"&regid="+regid;
        return httpQuery(urlStr);
    }

    /**
     * Returns one list entry per reply line, in order. An empty body gives an empty list rather
     * than the null httpQuery would return.
     */
    public ArrayList<String> getMyTeamTeam(int user) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-myteam-team.php?user="+user;

        // Signed here directly rather than through httpQuery, so no space replacement happens; the
        // only parameter is an int, so no spaces can appear.
        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        // The connection is opened before the try, so the finally block covers only the reading.
        conn.connect();//generar el gettt a partir del link anterior


        try {
            // The reply is decoded as UTF-8 whatever the platform default is.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> myteam = new ArrayList<>();
            // readLine returns null at end of stream, which ends the loop. Line terminators are
            // stripped, so each entry is the bare line text.
            while (line != null) {
                myteam.add(line);
                line = rd.readLine();

            }

        return myteam;
        }finally {
            // Runs whether reading succeeds or throws, releasing the connection before the list or
            // the exception leaves.
            conn.disconnect();

        }

    }

    public String updateMyTeamTeam(int user, String name, String local_style, String local_color, String local_color2, String local_color_number, String visiting_style, String visiting_color, String visiting_color2, String visiting_color_number, int player1,int player2,int player3,int player4,int player5,int local_number_1,int local_number_2,int local_number_3,int local_number_4, int local_number_5,String field,int player1b,int player2b,int player3b,int player4b,int player5b,int local_number_1b,int local_number_2b,int local_number_3b,int local_number_4b, int local_number_5b, boolean reserve_active) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The base team fields are always sent. Text values such as name and colours are appended
        // unencoded, and httpQuery later turns their spaces into %20.
        urlStr += "update-myteam-team.php?user="+user+"&name="+name+"&local_team_style="+local_style+"&local_team_color1="+local_color+"&local_team_color2="+local_color2+"&local_team_number_color="+local_color_number+"&visiting_team_style="+visiting_style+"&visiting_team_color1="+visiting_color+"&visiting_team_color2="+visiting_color2+"&visiting_team_number_color="+visiting_color_number+"&player1="+player1+"&player2="+player2+"&player3="+player3+"&player4="+player4+"&player5="+player5+"&player_number1="+local_number_1+"&player_number2="+local_number_2+"&player_number3="+local_number_3+"&player_number4="+local_number_4+"&player_number5="+local_number_5+"&field="+field;
        // The ten reserve parameters are added only when reserve_active is true; otherwise every
        // b-suffixed argument is ignored.
        if(reserve_active) urlStr += "&player1b="+player1b+"&player2b="+player2b+"&player3b="+player3b+"&player4b="+player4b+"&player5b="+player5b+"&player_number1b="+local_number_1b+"&player_number2b="+local_number_2b+"&player_number3b="+local_number_3b+"&player_number4b="+local_number_4b+"&player_number5b="+local_number_5b;

        return httpQuery(urlStr);
    }


    public String getNewCrownCap(int user) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The user id is the only input; what the reply line holds is decided by the server.
        urlStr += "myteam-new-player.php?user=" + user;
        return httpQuery(urlStr);

    }

    public String deletePlayer(int user_id, int player_id,int player1,int player2,int player3,int player4, int player5) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The current five-player lineup is sent with the player to delete.
        urlStr += "myteam-delete-player.php?user=" + user_id+"&player="+player_id+"&player1="+player1+"&player2="+player2+"&player3="+player3+"&player4="+player4+"&player5="+player5;
        return httpQuery(urlStr);

    }

    public String transferPlayer(int user_id, int player_id, String value,int player1,int player2,int player3,int player4, int player5,int player1b,int player2b,int player3b,int player4b, int player5b, boolean reserve_active) throws IOException {
        String urlStr;
        urlStr = base_url;
        // value is a String appended exactly as given, with no formatting applied.
        urlStr += "myteam-transfer-player.php?user=" + user_id+"&player="+player_id+"&value="+value+"&player="+player_id+"&player1="+player1+"&player2="+player2+"&player3="+player3+"&player4="+player4+"&player5="+player5;
        // When reserve_active is true, the five reserve player ids are added; reserve numbers are
        // not sent here.
        if(reserve_active) urlStr += "&player1b="+player1b+"&player2b="+player2b+"&player3b="+player3b+"&player4b="+player4b+"&player5b="+player5b;
        return httpQuery(urlStr);
    }

    public String transferPlayerOffert(int user_id, int player_id) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Only the user and player ids are sent.
        urlStr += "myteam-transfer-player-offert.php?user=" + user_id+"&player="+player_id;
        return httpQuery(urlStr);
    }


    public ArrayList<String> getMyTeamTransfers(int user) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-myteam-transfers.php?user="+user;

        // Signed directly, with the same read-all-lines pattern as getMyTeamTeam.
        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion
        conn.connect();//generar el gettt a partir del link anterior

        try {
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
        String line = rd.readLine();
        ArrayList<String> myteam = new ArrayList<String>();
        while (line != null) {
            myteam.add(line);
            line = rd.readLine();

        }

        return myteam;

        }finally {
            conn.disconnect();

        }
    }


    public ArrayList<String> getMyTeamTransfersHistory(int user) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Same pattern as getMyTeamTransfers, against the history script.
        urlStr += "get-myteam-transfers-history.php?user="+user;

        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        conn.connect();//generar el gettt a partir del link anterior

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> myteam = new ArrayList<>();
            while (line != null) {
                myteam.add(line);
                line = rd.readLine();

            }

            return myteam;

        }finally {
            conn.disconnect();

        }



    }




    public String getTip() throws IOException {
        String urlStr;
        urlStr = base_url;
        // The query holds only the device language, so the same tip request differs only by
        // locale.
        urlStr += "get-tip.php?"+"language="+Locale.getDefault().getLanguage();
        return httpQuery(urlStr);
    }

    public ArrayList<String> getFBFriends(int user_id, String friends) throws IOException {
        String urlStr;
        urlStr = base_url;
        // friends is placed unencoded under the query key and signed as is. No space replacement
        // happens on this list path, so a space in it reaches new URL unchanged.
        urlStr += "fb-get-friends.php?"+"user="+user_id+"&query="+friends;
        urlStr = secureUrl(urlStr);
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion
        conn.connect();//generar el gettt a partir del link anterior


        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> requests = new ArrayList<String>();
            while (line != null) {
                requests.add(line);
                line = rd.readLine();

            }

            return requests;

        }finally {
            conn.disconnect();

        }
    }

    public ArrayList<String> getRecentUsers(int user_id) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Unlike most list calls, the user goes under the key id.
        urlStr += "get-recent-users.php?id="+user_id;
        urlStr = secureUrl(urlStr);
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion
        conn.connect();//generar el gettt a partir del link anterior


        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> requests = new ArrayList<String>();
            while (line != null) {
                requests.add(line);
                line = rd.readLine();

            }

            return requests;

        }finally {
            conn.disconnect();

        }
    }


    public String sendMatchRequest(int user_local, int user_visiting, int goal_limit, boolean faults,String field,String local_team_name,String local_team_style, String local_team_color1, String local_team_color2, String local_team_number_color, int local_team_number1, int local_team_number2, int local_team_number3, int local_team_number4, int local_team_number5, String match_coins, int myteam, boolean reserve_team) throws IOException {
        // Delegates with type 0.
        return sendMatchRequest(user_local, user_visiting, goal_limit, faults, field, local_team_name, local_team_style, local_team_color1, local_team_color2, local_team_number_color, local_team_number1, local_team_number2,local_team_number3, local_team_number4, local_team_number5, match_coins, myteam, reserve_team, 0);
    }

    public String sendMatchRequest(int user_local, int user_visiting, int goal_limit, boolean faults, String field,String local_team_name,String local_team_style, String local_team_color1, String local_team_color2, String local_team_number_color, int local_team_number1, int local_team_number2, int local_team_number3, int local_team_number4, int local_team_number5, String match_coins, int myteam, boolean reserve_team, int type) throws IOException {
        String urlStr;
        urlStr = base_url;
        int int_faults = 0;
        // Booleans go to the server as 0 or 1: faults=true gives faults=1 and reserve_team=false
        // gives reserve=0.
        if(faults) int_faults = 1;
        int int_reserve = 0;
        if(reserve_team) int_reserve = 1;
        // match_coins is a String appended as given under the key coins, and type goes last.
        urlStr += "send-match-request.php?user_local="+user_local+"&user_visiting="+user_visiting+"&goal_limit="+goal_limit+"&faults="+int_faults+"&field="+field+"&local_team_name="+local_team_name+"&local_team_style="+local_team_style+"&local_team_color1="+local_team_color1+"&local_team_color2="+local_team_color2+"&local_team_number_color="+local_team_number_color+"&local_team_number1="+local_team_number1+"&local_team_number2="+local_team_number2+"&local_team_number3="+local_team_number3+"&local_team_number4="+local_team_number4+"&local_team_number5="+local_team_number5+"&coins="+match_coins+"&myteam="+myteam+"&reserve="+int_reserve+"&type="+type;
        return httpQuery(urlStr);
    }

    public String finishLeagueRequest(int user)throws IOException {
        String urlStr;
        urlStr = base_url;

        // Only the user id is sent.
        urlStr += "finish-league-request-new.php?user="+user;
        return httpQuery(urlStr);
    }

    public ArrayList<String> getMatchRequests(int user) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-match-requests.php?user="+user;


        // Signed directly; the user id is an int, so the URL holds no spaces.
        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        conn.connect();//generar el gettt a partir del link anterior


        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String>  requests = new ArrayList<String>();
            while (line != null) {
                requests.add(line);
                line = rd.readLine();

            }

            return requests;
        }finally {
            conn.disconnect();

        }

    }


    public ArrayList<String> getMatches(int user, String unique_id) throws IOException {
        // Delegates with notifications 0.
        return getMatches(user, unique_id, 0);
    }


    public ArrayList<String> getMatches(int user, String unique_id, int notifications) throws IOException {
        String urlStr;
        urlStr = base_url;
        // unique_id is appended unencoded, and this list path does no space replacement before new
        // URL.
        urlStr += "get-matches.php?user="+user+"&unique_id="+unique_id+"&notifications="+notifications;

        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        conn.connect();//generar el gettt a partir del link anterior


        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> matches = new ArrayList<String>();
            while (line != null) {
                matches.add(line);
                line = rd.readLine();

            }

            return matches;
        }finally {
            conn.disconnect();

        }
    }

    public String getMatch(int match,int user) throws IOException {
        // Delegates with an empty unique_id, which is still sent as an empty unique_id= parameter.
        return getMatch(match, user, "");
    }

    public String getMatch(int match,int user, String unique_id) throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "get-match.php?user="+user+"&match="+match+"&unique_id="+unique_id;

        return httpQuery(urlStr);
    }

    public String createGame(int request, int local_user, int visiting_user, String visiting_team_name, String visiting_team_style, String visiting_team_color1, String visiting_team_color2, String visiting_team_number_color, int visiting_team_number1, int visiting_team_number2,int visiting_team_number3, int visiting_team_number4, int visiting_team_number5, boolean reserve_team) throws IOException {
        String urlStr;
        urlStr = base_url;
        int int_reserve = 0;
        // reserve_team goes to the server as 1 or 0.
        if(reserve_team) int_reserve = 1;
        // The visiting side's team data mirrors the local fields that sendMatchRequest sends.
        urlStr += "create-game.php?request="+request+"&local_user="+local_user+"&visiting_user="+visiting_user+"&visiting_team_name="+visiting_team_name+"&visiting_team_style="+visiting_team_style+"&visiting_team_color1="+visiting_team_color1+"&visiting_team_color2="+visiting_team_color2+"&visiting_team_number_color="+visiting_team_number_color+"&visiting_team_number1="+visiting_team_number1+"&visiting_team_number2="+visiting_team_number2+"&visiting_team_number3="+visiting_team_number3+"&visiting_team_number4="+visiting_team_number4+"&visiting_team_number5="+visiting_team_number5+"&reserve_team="+int_reserve;


        return httpQuery(urlStr);
    }

    public String rejectGameRequest(int request) throws IOException {
        String urlStr;
        urlStr = base_url;
        // Only the request id is sent.
        urlStr += "reject-game-request.php?request="+request;
        return httpQuery(urlStr);
    }

    public String uploadMatchData(int match_id, int user_id,matchData match_data) throws IOException {
        // Delegates with an empty unique_id, sent as an empty parameter.
        return uploadMatchData(match_id, user_id, match_data, "");
    }

    public String uploadMatchData(int match_id, int user_id,matchData match_data, String unique_id) throws IOException {
        String urlStr;
        urlStr = base_url;

        // Every value is read from match_data and appended with Java's default string conversion,
        // so the touch points, ball positions before and after the move, turn state and score all
        // go in one URL.
        urlStr += "upload-movement.php?angle="+match_data.angle+"&touch_start_x="+match_data.TouchStartx+"&touch_start_y="+match_data.TouchStarty+"&touch_end_x="+match_data.TouchEndx+"&touch_end_y="+match_data.TouchEndy+"&timediff="+match_data.TimeDiff+"&match_id="+match_id+"&match_movement="+match_data.online_actual_movement_id+"&user="+user_id+"&unique_id="+unique_id+"&player_selected="+match_data.playerSelected+"&ball_x="+match_data.rotatedBall.Position.x+"&ball_y="+match_data.rotatedBall.Position.y+"&ball_x_post="+match_data.postBall.Position.x+"&ball_y_post="+match_data.postBall.Position.y+"&actual_turn="+match_data.actual_turn+"&remaining_moves="+match_data.remaining_moves+"&local_goals="+match_data.local_goals+"&visiting_goals="+match_data.visiting_goals+"&goal="+match_data.goal+"&tactical="+match_data.tactical+"&passive="+match_data.passive;

        // Post-move positions go as repeated player_x[] and player_y[] pairs in list order, so
        // index i of both arrays belongs to the same player; an empty list adds nothing.
        for (Player player : match_data.postPlayers) {
            urlStr += "&player_x[]="+player.Position.x+"&player_y[]="+player.Position.y;

        }

        // Pre-move positions follow in the same paired form, after all post-move pairs.
        for (Player player : match_data.prePlayers) {
            urlStr += "&pre_player_x[]="+player.Position.x+"&pre_player_y[]="+player.Position.y;
        }

        return httpQuery(urlStr);
    }

    public String uploadMovementLog(int user_id,int match_id, int movement_id)throws IOException {
        String urlStr;
        urlStr = base_url;
        // The movement id goes under the key match_move.
        urlStr += "upload-match-movement-log.php?user="+user_id+"&match_id="+match_id+"&match_move="+movement_id;
        return httpQuery(urlStr);
    }

    public String uploadUnfinishedMovement(int user, int match_id)throws IOException {
        String urlStr;
        urlStr = base_url;
        // Only the user and match ids are sent.
        urlStr += "upload-unfinished-movement.php?&user="+user+"&match_id="+match_id;
        return httpQuery(urlStr);
    }

    public String uploadMatchMessageData(int match_id, int user_id,String message) throws IOException {
        //We need to escape the message
        String urlStr;
        urlStr = base_url;

        // URLEncoder turns spaces into + and escapes reserved characters, so httpQuery's space
        // replacement finds nothing left to change in the message.
        urlStr += "upload-match-message.php?&match_id="+match_id+"&user="+user_id+"&message="+URLEncoder.encode(message,"UTF-8");


        return httpQuery(urlStr);
    }

    public String deleteMatch(int user_id,int match_id)throws IOException {
        String urlStr;
        urlStr = base_url;
        urlStr += "delete-match.php?user_id="+user_id+"&match_id="+match_id;
        // Sends user_id and match_id as given.
        return httpQuery(urlStr);
    }

    public ArrayList<String> getMovement(int match_id, int user_id) throws IOException {
        // Delegates with movement id 0.
        return getMovement(match_id, user_id, 0);
    }


    public ArrayList<String> getMovement(int match_id, int user_id, int online_actual_movement_id) throws IOException {
        String urlStr;
        urlStr = base_url;
        // The caller's online_actual_movement_id goes under match_movement, the same key
        // uploadMatchData uses.
        urlStr += "get-movement.php?match_id="+match_id+"&user="+user_id+"&match_movement="+online_actual_movement_id;


        urlStr = secureUrl(urlStr);

        // No spaces are replaced on this path; all three parameters are ints.
        URL url = new URL(urlStr); //El link de la web
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        conn.connect();//generar el gettt a partir del link anterior

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            ArrayList<String> pendingMovements = new ArrayList<String>();
            while (line != null) {
                pendingMovements.add(line);
                line = rd.readLine();

            }

            return pendingMovements;
        }finally {
            conn.disconnect();

        }
    }


    public ArrayList<String> getMatchMessages(int match_id, int user_id, int lastMatchMessageViewed) throws IOException {
        String urlStr;
        urlStr = base_url;
        // lastMatchMessageViewed goes under last_viewed.
        urlStr += "get-match-messages.php?match_id="+match_id+"&user="+user_id+"&last_viewed="+lastMatchMessageViewed;

        urlStr = secureUrl(urlStr);

        URL url = new URL(urlStr); //El link de la web
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion

        conn.connect();//generar el gettt a partir del link anterior

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            String line = rd.readLine();
            // The list holds message lines, whatever its variable name says.
            ArrayList<String> pendingMovements = new ArrayList<String>();
            while (line != null) {
                pendingMovements.add(line);
                line = rd.readLine();

            }

            return pendingMovements;
        }finally {
            conn.disconnect();

        }
    }

    public String inAppPurchase(int user, String option) throws IOException {
        String urlStr;
        urlStr = base_url;
        // option is appended unencoded.
        urlStr += "inapp-purchase.php?user="+user+"&option="+option;

        return httpQuery(urlStr);
    }

    /**
     * Shared by every single-value call. It signs, sends and reads exactly one line.
     */
    public String httpQuery(String urlStr) throws IOException, MalformedURLException {
        // The hash is taken over the URL with literal spaces. For example, name=My Team is signed
        // as written and then sent as name=My%20Team.
        String signedUrl = secureUrl(urlStr);
        // Only spaces are replaced, and after signing so the hash is unaffected; any other unsafe
        // characters are left for new URL to accept or reject.
        URL url = new URL(signedUrl.replace(" ", "%20"));
        // Log only the path: the query may carry passwords
        int query = signedUrl.indexOf('?');
        // For a URL ending in get-tip.php?language=en&s=..., only the part up to get-tip.php is
        // logged.
        Log.d("URL", query < 0 ? signedUrl : signedUrl.substring(0, query));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//abrir la conexion
        conn.connect();//generar el gettt a partir del link anterior
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf8"));
            // Only the first line is returned, so any further lines are dropped, and an empty body
            // yields null.
            return rd.readLine();
        }finally {
            // Runs on success and on failure, so the connection is released before the line or the
            // exception leaves.
            conn.disconnect();

        }


    }

    // Appends an MD5 signature of the URL plus a shared salt as the "s" parameter
    public String secureUrl(String urlStr){

        String md5hash;
        try {
            // The salt follows the complete URL, so any change to the URL, even reordering
            // parameters, gives a different signature.
            String to_encode = urlStr+"YOUR_URL_SIGNING_SALT";
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes uses the platform default charset, so non-ASCII characters are hashed in
            // that encoding.
            md.update(to_encode.getBytes());
            byte [] digest = md.digest();
            // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
            // whose first byte is 0x0a gives 31 hex digits, and the loop below pads it back to 32.
            md5hash = new BigInteger(1, digest).toString(16);
            while (md5hash.length() < 32) {
                md5hash = "0" + md5hash;
            }
            // Joined with & because every caller's URL already contains a ?.
            urlStr += "&s="+md5hash;
        } catch (NoSuchAlgorithmException ignored) {

        }
        // If MD5 is unavailable, the exception is swallowed and the URL is returned with no s
        // parameter.
        return urlStr;
    }

}
