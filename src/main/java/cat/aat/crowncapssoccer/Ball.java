/*
 * Holds one disc's state: its position as a Coordinate, size, weight, current motion, and bitmaps
 * scaled to its diameter. move starts a motion and works out a deceleration from friction. endMove
 * zeroes the motion. getSpeedCollition returns the speed magnitude after an impact.
 * setSecondaryBackground keeps the current bitmap in background1, puts a second one in background2
 * and sets changeBackground, so two images are stored for the disc to alternate between.
 */
package cat.aat.crowncapssoccer;

import android.graphics.Bitmap;

public class Ball { 
    
	public double angle;
	public double speed;
	public double aceleration;	
	public double weight;
	public double radius;
	public double px_radius;
	public boolean movement;
	public double normalize_const;
	public boolean changeBackground;
	public Bitmap background;
	public Bitmap background1;
	public Bitmap background2;
	public int actualBack;
	
	int numMovements;
        public Coordinate Position;

            
	public Ball (double x, double y, double radius, double weight, Bitmap ball) {
         Position = new Coordinate(0d,0d);
        Position.set(x, y);
        this.radius = radius;
		this.px_radius = this.radius;
		this.weight = weight;
		this.background = Bitmap.createScaledBitmap(ball, (int)(px_radius*2), (int)(px_radius*2), true);
		this.changeBackground = false;
		this.actualBack = 1;
	}
	
	public void move(double angle,double speed,double friction) {
		movement = true;
		this.angle = angle;
		this.speed = (float)speed;
              
		// For positive speed, the deceleration reduces to 0.98*friction. For example, speed 10 and
		// friction 0.5 give d≈20.41 and time≈2.04, so the deceleration is 10/(10*2.04)≈0.49. Speed
		// 0 gives d 0, so time falls back to 1 and the deceleration is 0.
		float d = (float)(this.speed*this.speed/(9.8*friction));
		double time;
                if (this.speed > 0) time = d/this.speed;
		else time = 1;
		
		if (time > 0){
			aceleration = this.speed/(10*time);
		} else aceleration = 0.5;
	}
	
	public void endMove() {
		this.angle = 0;
		this.speed = 0;
		this.aceleration = 0;
		movement = false;
	}
	
	public void setBackground(Bitmap ball) {
		this.background = Bitmap.createScaledBitmap(ball, (int)(px_radius*2), (int)(px_radius*2) , true);
	}
	
	public void setSecondaryBackground(Bitmap ball) {
		background1 = background;
		background2 = Bitmap.createScaledBitmap(ball, (int)(px_radius*2), (int)(px_radius*2), true);
		changeBackground = true;
	}
	
	/**
	 * With el 1, the mass-weighted law of cosines is applied. For example, weights 1 and 1,
	 * el1Speed 4 and angle 0 give sqrt(4)*4/2=4. Any other el uses 2*m1/(m1+m2)*v1*sin(angle/2).
	 * The result is always made non-negative.
	 */
	public double getSpeedCollition(int el, double el1Weight, double el1Speed, double el2Weight, double el2Speed, double angle){
		double v3;
		
		if (el == 1){
			v3 = Math.sqrt((el1Weight*el1Weight+el2Weight*el2Weight+2*el1Weight*el2Weight*Math.cos(angle)))*el1Speed/(el1Weight+el2Weight);

		} else {
			v3 = 2*el1Weight/(el1Weight+el2Weight)*el1Speed*Math.sin(angle/2);		
		}
		
		if (v3 < 0) v3 = -v3;
		
		return v3;
		
		
	}
	
	
}
