/*
 * Maps a surface name to a friction value and background name, and turns a goal-size string into a
 * goal size clamped to a fixed range.
 */
package cat.aat.crowncapssoccer;

public class Field {
	public double friction;
	public String background;
	public double goalSize;
	
	/**
	 * A field_string that matches no branch leaves friction at 0.0 and background null.
	 */
	public Field(String field_string, String startingGoalsize) {
		
		if (field_string.equals("Cement")) {
			friction = 0.400;
			background = "field_cement";
		}
		if (field_string.equals("Wood")) {
			friction = 0.350;
			background = "field_wood";
		}
		if (field_string.equals("Gress")) {
			friction = 0.390;
			background = "field_gress";
		}
		
		if (field_string.equals("Green Tapete")) {
			friction = 0.370;
			background = "field_green_tapete";
		}
		
		if (field_string.equals("Grass")) {
			friction = 0.360;
			background = "field_grass";
		}
		
		if (field_string.equals("Wet Grass")) {
			friction = 0.250;
			background = "field_grass_wet";
		}
		
		if (field_string.equals("Waterlogged Grass")) {
			friction = 0.7;
			background = "field_grass_waterlogged";
		}
		
		if (field_string.equals("Mud")) {
			friction = 0.8;
			background = "field_mud";
		}
		
		if (field_string.equals("Sand")) {
			friction = 0.9;
			background = "field_sand";
		}
		
		if (field_string.equals("Snowy")) {
			friction = 0.18;
			background = "field_snowy";
		}
		
		if (field_string.equals("Ice")) {
			friction = 0.05;
			background = "field_ice";
		}
		
		// An empty string gives 140. Otherwise the number is multiplied by 10 and clamped to
		// 60..480, so "14" gives 140, "5" gives 60 and "50" gives 480. A non-numeric string makes
		// new Float throw NumberFormatException.
		if (startingGoalsize.equals("")) {			
			this.goalSize = 140;
		} else {			
			this.goalSize = (new Float(startingGoalsize)).floatValue();
			this.goalSize = this.goalSize * 10;
			if (this.goalSize < 60) {
				this.goalSize = 60;
			}
			if (this.goalSize > 480) {
				this.goalSize = 480;
			}
		}
	}
}
