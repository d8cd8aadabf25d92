/*
 * Holds one side's match state and look: identity, goal count, whether it is CPU-controlled or
 * online, shirt bitmaps and shirt style strings, plus five numbered player slots, each with
 * physical values and a separate set of small integer stats. The constructor fixes identity and
 * control flags and zeroes the goal count. Shirt images and shirt strings are filled afterwards by
 * their own setters, so they stay null until those are called.
 */
package cat.aat.crowncapssoccer;

import android.graphics.Bitmap;

public class Team {
	public int Id;
	public String name;
	public int goles;
	public Bitmap playerShirt;
	public Bitmap gkShirt;
	public String shirtStyle;
	public String shirtColor;
	public String shirtColor2;
	public String numberColor;
	
	/**
	 * Shirt numbers default to the slot index, so slot 3 wears 3 unless something changes it.
	 */
	public int number_1=1;
	public int number_2=2;
	public int number_3=3;
	public int number_4=4;
	public int number_5=5;
	
	public double weight_1=25;
	public double power_1=30;
	/**
	 * Slot 1 starts with radius 22 while slots 2 to 5 start at 20; each pixel radius stays 0 until
	 * something assigns it.
	 */
	public double radius_1=22;
	public int radius_px_1=0;
	public int posesion_1=3;
	
	public double weight_2=25;
	public double power_2=30;
	public double radius_2=20;
	public int radius_px_2=0;
	public int posesion_2=3;
	
	public double weight_3=25;
	public double power_3=30;
	public double radius_3=20;
	public int radius_px_3=0;
	public int posesion_3=3;
	
	public double weight_4=25;
	public double power_4=30;
	public double radius_4=20;
	public int radius_px_4=0;
	public int posesion_4=3;
	
	public double weight_5=25;
	public double power_5=30;
	public double radius_5=20;
	public int radius_px_5=0;
	public int posesion_5=3;
	
	/**
	 * Names start as empty strings rather than null, and every stat starts at 3.
	 */
	public String name_1="";
	public int stat_weight_1=3;
	public int stat_strength_1=3;
	public int stat_posesion_1=3;
	
	public String name_2="";
	public int stat_weight_2=3;
	public int stat_strength_2=3;
	public int stat_posesion_2=3;
	
	public String name_3="";
	public int stat_weight_3=3;
	public int stat_strength_3=3;
	public int stat_posesion_3=3;
	
	public String name_4="";
	public int stat_weight_4=3;
	public int stat_strength_4=3;
	public int stat_posesion_4=3;
	
	public String name_5="";
	public int stat_weight_5=3;
	public int stat_strength_5=3;
	public int stat_posesion_5=3;
	
	public boolean cpu;
	public double radius;
	public boolean online;
	
	
	public Team(int _id, String _name, boolean _cpu, boolean _online){
		Id=_id;
		name=_name;
		goles=0;
		cpu=_cpu;
		online=_online;
	}
	
	public void setBitmaps(Bitmap _playerShirt, Bitmap _gkShirt){
		playerShirt = _playerShirt;
		gkShirt = _gkShirt;
	}
	
	public void setShirt(String _Style, String _Color, String _Color2, String _numberColor){
		shirtStyle = _Style;
		shirtColor = _Color;
		shirtColor2 = _Color2;
		numberColor = _numberColor;
	}


}
