/*
 * Holds one cap on the pitch: its identity, team, current and start positions, stats and motion
 * state. A goalkeeper ("GK") gets radius 22 and weight 40 instead of 20 and 25. `move` caps the
 * speed at 30 and derives a deceleration from the stopping distance v²/(9.8·roughness). `getShirt`
 * returns the team's shirt image, scaled when a pixel radius is set.
 */
package cat.aat.crowncapssoccer;

import android.graphics.Bitmap;

public class Player {
	public String Name = "C.PLAYER";
	public Coordinate Position = new Coordinate(0,0);
	public Coordinate StartPosition = new Coordinate(0,0);
	public double time;
	public double speed;
	public int stat_size = 30;
	public int stat_weight = 3;
	public int stat_strength = 3;
	public int stat_posesion = 3;
	public double power = 30;
	public double weight = 25;
	public double radius = 20;
	public int radius_px = 0;
	public int posesion = 3;
	public double aceleration;
	public double actualTurnRadius = 20;
	public double actualTurnDiff = 1;
	public double angle = 0.0;
	public double normalize_const = 0.0;
	public String statistics = "";
	public String country = "";
	public String username= "";
    public String team_style = "";
    public String team_color1 = "";
    public String team_color2 = "";
    public String team_color_number = "";
	public int value = 0;
	public int Id;
	public String Type;
	public int Number;
	public boolean movement;
	public Team team;
	
	public Player(int pId, String pName, String pType, int pNumber, double x, double y, Team pTeam){
		this.Id = pId;
		this.Name = pName;
		this.Type = pType;
		if(Type == "GK"){
			this.radius = 22;
			this.weight = 40;
		}
		// The turning radius starts equal to the body radius, so a goalkeeper starts at 22.
		this.actualTurnRadius = this.radius;
		this.actualTurnDiff = 1;
		this.Number = pNumber;
		this.Position.set(x, y);
		this.movement = false;
		this.team = pTeam;
	}

	public void move(double pAngle, double pSpeed, double roughtness){
		this.movement = true;
		this.angle = pAngle;
		this.speed = (float) pSpeed;
		if(this.speed > 30){
			this.speed = 30;
		}
		// Speed 20 and roughness 0.5 give a displacement of 400/4.9 ≈ 81.6 and a time of ≈ 4.08,
		// so `aceleration` ≈ 20/40.8 ≈ 0.49.
		float displacement = (float) ((this.speed * this.speed) / (9.8 * roughtness));
		double time = displacement / this.speed;
		// At speed 0, time is 0/0, which is NaN; NaN fails `> 0`, so the fixed 0.5 is used.
		if(time > 0){
			this.aceleration = this.speed / (10 * time);
		}else{
			this.aceleration = 0.5;
		}
	}
	
	public void endMove() {
		this.movement = false;
	}
	
	/**
	 * Also resets the start position, unlike writing `Position` directly.
	 */
	public void setPosition(double x, double y) {
		this.Position.set(x, y);
		this.StartPosition.set(x, y);
	}
	
	 public Bitmap getShirt() {
		 // A radius of 15 px yields a new 30×30 bitmap on every call; 0 returns the team bitmap
		 // unscaled.
		 if(radius_px != 0){
			 	if(this.Type == "GK"){
			 		return Bitmap.createScaledBitmap(team.gkShirt, radius_px*2, radius_px*2, true);
			 	}else{
			 		return Bitmap.createScaledBitmap(team.playerShirt, radius_px*2, radius_px*2, true);
			 	}
		 	}else{
		 		if(this.Type == "GK"){
		 			return team.gkShirt;
		 		}else{
		 			return team.playerShirt;
		 		}
		 	}
	 }
}
