/*
 * Builds the pre-match screen, where the user picks two teams and sets their shirts, shirt
 * numbers, CPU control, pitch, CPU level and goal limit, then starts Match with every choice as
 * Intent extras. onCreate wires each widget. Arrow buttons step spinner positions or counters with
 * wrap-around, and each spinner's listener copies the chosen text into a field and calls
 * updatePreviews, whose drawables read those same fields whenever they draw. Choosing a team
 * copies that Team's stored kit and numbers into the spinners and counters, and later edits
 * override them. The save handler only reads the fields, so it sends whatever the listeners and
 * counters last stored.
 */
package cat.aat.crowncapssoccer;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * All selections live in instance fields shared by onCreate's anonymous click handlers, the inner
 * spinner listeners and the preview drawables. Each of these reads the fields when it runs, not
 * when it is created, so a value set by one handler is seen by the others on their next call.
 */
public class SelectTeams extends CCSActivity {
	// Banner ad view
	private AdView adView;

	/**
	 * Team order positions for the home and away sides, passed to getTeamByOrder. The team arrow
	 * handlers keep each one between 1 and the team count read in onCreate.
	 */
	int local_i;
	int visitante_i;
	
	/**
	 * Their checked state is copied into cpu1 and cpu2 by click listeners. setChecked during the
	 * initial team load does not run those click listeners, so that path sets the strings itself.
	 */
	ToggleButton togglebuttonCpu1;
	ToggleButton togglebuttonCpu2;
	
	/**
	 * Text of the selected style and colour entries. Only the spinner listeners write these, and
	 * the preview drawables and the save handler read them. Each stays null until the first
	 * onItemSelected call for its spinner.
	 */
	private String local_style; 
	private String local_color; 
	private String local_color2; 

	private String visiting_color; 
	private String visiting_color2; 
	private String visiting_style; 

	/**
	 * Colour text for the shirt numbers, written by the two number-colour spinner listeners and
	 * sent to Match unchanged.
	 */
	private String local_color_number; 
	private String visiting_color_number; 
	
	/**
	 * Values shown in the five home number counters. The initializers apply only until a loaded
	 * team replaces them, and the arrows keep each value between 0 and 99.
	 */
	private int local_number_1 = 1; 
	private int local_number_2 = 3; 
	private int local_number_3 = 6; 
	private int local_number_4 = 8; 
	private int local_number_5 = 10; 

	/**
	 * Away counterparts of the home shirt numbers, with the same 0 to 99 wrap and the same
	 * replacement when a team loads.
	 */
	private int visiting_number_1 = 1; 
	private int visiting_number_2 = 4; 
	private int visiting_number_3 = 14; 
	private int visiting_number_4 = 7; 
	private int visiting_number_5 = 9; 
	
	/**
	 * Kept as the strings "true" and "false" because they travel to Match as String extras, not
	 * booleans.
	 */
	private String cpu1 = "false";
	private String cpu2 = "false";

	/**
	 * Goal limit as decimal text, parsed again on every arrow click. 0 is shown as no limit, and
	 * onCreate overwrites this initializer with the value from getOption.
	 */
	private String match_limit = "3";
	/**
	 * Name of the chosen pitch. The field spinner listener and the field arrow handlers write it,
	 * and the save handler sends it unchanged.
	 */
	private String field;
	/**
	 * CPU difficulty as decimal text. The arrows move it only within 1 to 3, and it is the only
	 * setting the save handler writes back through setOption.
	 */
	private String cpu_level;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen, which it would otherwise keep alive.
		if (adView != null) adView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup screen
		setContentView(R.layout.select_teams);

		// CPU toggle buttons
		togglebuttonCpu1= (ToggleButton)findViewById(R.id.button_cpu1);
		togglebuttonCpu2= (ToggleButton)findViewById(R.id.button_cpu2);
		// When getOption returns "false" for "turns", both CPU toggles become invisible but keep
		// their layout space. cpu1 and cpu2 are still filled from the loaded teams below and sent
		// to Match.
		if (d.getOption("turns", "true").equals("false")) {
			togglebuttonCpu1.setVisibility(View.INVISIBLE); 
			togglebuttonCpu2.setVisibility(View.INVISIBLE); 
		}
		
		// Load saved options
		match_limit = d.getOption("match_limit", "3");
		// Like match_limit above, the pitch and CPU level come from getOption, with "Wood" and "2"
		// passed as the fallback arguments.
		field = d.getOption("field", "Wood");
		cpu_level = d.getOption("cpu_level", "2");
		
		// The team at order 2 starts as home and order 1 as away. If getTeamByOrder returns null
		// for either, that side keeps the default spinner positions set near the end of onCreate.
		local_i = 2;
		visitante_i = 1;
		
		// The count is read once. The team arrow handlers capture it as their upper bound, so it
		// does not change while this screen lives.
		int n = d.getTeamsCount();
		
		// The teams are fetched now but applied only after every spinner and counter exists, in
		// the automatic team blocks further down.
		Team local = d.getTeamByOrder(local_i);
		Team visitante = d.getTeamByOrder(visitante_i);
		
		// Title opens the coming features page
		final ImageView BannerTitle = (ImageView) findViewById(R.id.banner_title);
		// Sets the inherited changeScreen flag and then opens ContentScreen with the "page" extra
		// set to "coming_features".
		BannerTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ComingFeaturesIntent = new Intent(SelectTeams.this,ContentScreen.class);
				changeScreen = true;
				ComingFeaturesIntent.putExtra("page", "coming_features");
				startActivity(ComingFeaturesIntent);
			}
		});
		
		// CPU toggle box
		togglebuttonCpu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isChecked is read after the click has already toggled the button, so cpu1
				// matches what the button shows.
				if (togglebuttonCpu1.isChecked()) {
					cpu1 = "true";
				} else {
					cpu1 = "false";
				}
			}

		});
		// Same mirroring for the away side, into cpu2.
		togglebuttonCpu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (togglebuttonCpu2.isChecked()) {
					cpu2 = "true";
				} else {
					cpu2 = "false";
				}
			}

		});

		// Create the first spinner (Local Style with buttons)
		final RelativeLayout localColor2 = (RelativeLayout)findViewById(R.id.local_color2_layout);
		// Style entries come from style_array. Every colour spinner below uses color_array, so
		// shirt colour, second colour and number colour offer the same names.
		final Spinner spinnerLocalStyle = (Spinner) findViewById(R.id.local_style_spinner);
		ArrayAdapter<CharSequence> adapterLocalStyle = ArrayAdapter.createFromResource(
				this, R.array.style_array, android.R.layout.simple_spinner_item);
		adapterLocalStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalStyle.setAdapter(adapterLocalStyle);
		
		Button LocalStyleLeft = (Button)findViewById(R.id.local_style_left);
	    LocalStyleLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Step back one position, wrapping from the first entry to the last. For example,
				// with three styles, position 0 becomes 2.
				int selected = spinnerLocalStyle.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerLocalStyle.getCount() - 1;
				spinnerLocalStyle.setSelection(selected);
				// Position 0 hides the second-colour row and any other position shows it. The same
				// check runs at the end of onCreate, while team loading tests for the text "Plain"
				// instead.
				if (selected == 0) {
					localColor2.setVisibility(View.INVISIBLE);
				} else {
					localColor2.setVisibility(View.VISIBLE);
				}
         }});
		Button LocalStyleRight = (Button)findViewById(R.id.local_style_right);
	    LocalStyleRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Step forward one position, wrapping from the last entry back to 0.
				int selected = spinnerLocalStyle.getSelectedItemPosition() + 1;
				if (selected >= spinnerLocalStyle.getCount()) selected = 0;
				spinnerLocalStyle.setSelection(selected);
				if (selected == 0) {
					localColor2.setVisibility(View.INVISIBLE);
				} else {
					localColor2.setVisibility(View.VISIBLE);
				}
        }});
		// The listener, not the arrows, stores the style text and redraws the previews. Dropdown
		// picks, arrow steps and team loading therefore all reach local_style the same way.
		spinnerLocalStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalStyle());
		
		// Create the second spinner (Local Color with buttons)
		final Spinner spinnerLocalColor = (Spinner) findViewById(R.id.local_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor.setAdapter(adapterLocalColor);
		
		Button LocalColorLeft = (Button)findViewById(R.id.local_color_left);
	    LocalColorLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Same backward wrap as the style arrows, but the colour spinners change no
				// visibility.
				int selected = spinnerLocalColor.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerLocalColor.getCount() - 1;
				spinnerLocalColor.setSelection(selected);
        }});
		Button LocalColorRight = (Button)findViewById(R.id.local_color_right);
	    LocalColorRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Forward wrap: past the last colour the position returns to 0.
				int selected = spinnerLocalColor.getSelectedItemPosition() + 1;
				if (selected >= spinnerLocalColor.getCount()) selected = 0;
				spinnerLocalColor.setSelection(selected);
        }});
		// This listener is the only writer of local_color.
		spinnerLocalColor.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor());
		
		// Create the spinner (Local Color 2 with buttons)
		final Spinner spinnerLocalColor2 = (Spinner) findViewById(R.id.local_color2_spinner);
		ArrayAdapter<CharSequence> adapterLocalColor2 = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalColor2.setAdapter(adapterLocalColor2);
		
		Button LocalColor2Left = (Button)findViewById(R.id.local_color2_left);
	    LocalColor2Left.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Second-colour arrows wrap like the other colour arrows. The row they sit in is
				// hidden while the style is at position 0, but the value is still tracked.
				int selected = spinnerLocalColor2.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerLocalColor2.getCount() - 1;
				spinnerLocalColor2.setSelection(selected);
        }});
		Button LocalColor2Right = (Button)findViewById(R.id.local_color2_right);
	    LocalColor2Right.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerLocalColor2.getSelectedItemPosition() + 1;
				if (selected >= spinnerLocalColor2.getCount()) selected = 0;
				spinnerLocalColor2.setSelection(selected);
        }});
		// Writes local_color2. The save handler sends it only when the style text is not "Plain".
		spinnerLocalColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalColor2());

		// Create the spinner (Local Color Number with buttons)
		final Spinner spinnerLocalNumber = (Spinner) findViewById(R.id.local_number_color_spinner);
		ArrayAdapter<CharSequence> adapterLocalNumber = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterLocalNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocalNumber.setAdapter(adapterLocalNumber);

		Button LocalColorNumberLeft = (Button)findViewById(R.id.local_number_color_left);
	    LocalColorNumberLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Number-colour arrows use the same wrap rules on their own spinner.
				int selected = spinnerLocalNumber.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerLocalNumber.getCount() - 1;
				spinnerLocalNumber.setSelection(selected);
        }});
		Button LocalColorNumberRight = (Button)findViewById(R.id.local_number_color_right);
	    LocalColorNumberRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerLocalNumber.getSelectedItemPosition() + 1;
				if (selected >= spinnerLocalNumber.getCount()) selected = 0;
				spinnerLocalNumber.setSelection(selected);
        }});
		// Writes local_color_number, which also feeds the home preview.
		spinnerLocalNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerLocalNumber());

		// Banner title
		final ImageView banner = (ImageView) findViewById(R.id.banner_title);

		// Edit local number 1
		final TextView tv_local_number_1 = (TextView)findViewById(R.id.local_number_1);
		// Counter arrows work the same way for each number. Left decrements and wraps 0 to 99,
		// right increments and wraps 99 to 0, then the label is refreshed from the field, so the
		// field is the source of truth.
		Button ln1l = (Button)findViewById(R.id.local_number_1_left);
	    ln1l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// For example, at 0 a left click gives 99, and at 5 it gives 4.
				if (local_number_1 > 0) {
					local_number_1--;
				} else {
					local_number_1 = 99;
				}
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus(); // Blur
        }});
		Button ln1r = (Button)findViewById(R.id.local_number_1_right);
	    ln1r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// For example, at 99 a right click gives 0.
				if (local_number_1 < 99) {
					local_number_1++;
				} else {
					local_number_1 = 0;
				}
				tv_local_number_1.setText(Integer.toString(local_number_1));
				banner.requestFocus(); // Blur
        }});
		
		// Edit local number 2
		final TextView tv_local_number_2 = (TextView)findViewById(R.id.local_number_2);
		// Second home counter, with the same wrap and refresh order.
		Button ln2l = (Button)findViewById(R.id.local_number_2_left);
	    ln2l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_2 > 0) {
					local_number_2--;
				} else {
					local_number_2 = 99;
				}
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus(); // Blur
        }});
		Button ln2r = (Button)findViewById(R.id.local_number_2_right);
	    ln2r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_2 < 99) {
					local_number_2++;
				} else {
					local_number_2 = 0;
				}
				tv_local_number_2.setText(Integer.toString(local_number_2));
				banner.requestFocus(); // Blur
        }});

		// Edit local number 3
		final TextView tv_local_number_3 = (TextView)findViewById(R.id.local_number_3);
		// Third home counter, with the same rules.
		Button ln3l = (Button)findViewById(R.id.local_number_3_left);
	    ln3l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_3 > 0) {
					local_number_3--;
				} else {
					local_number_3 = 99;
				}
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus(); // Blur
        }});
		Button ln3r = (Button)findViewById(R.id.local_number_3_right);
	    ln3r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_3 < 99) {
					local_number_3++;
				} else {
					local_number_3 = 0;
				}
				tv_local_number_3.setText(Integer.toString(local_number_3));
				banner.requestFocus(); // Blur
        }});

		// Edit local number 4
		final TextView tv_local_number_4 = (TextView)findViewById(R.id.local_number_4);
		// Fourth home counter, with the same rules.
		Button ln4l = (Button)findViewById(R.id.local_number_4_left);
	    ln4l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_4 > 0) {
					local_number_4--;
				} else {
					local_number_4 = 99;
				}
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus(); // Blur
        }});
		Button ln4r = (Button)findViewById(R.id.local_number_4_right);
	    ln4r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_4 < 99) {
					local_number_4++;
				} else {
					local_number_4 = 0;
				}
				tv_local_number_4.setText(Integer.toString(local_number_4));
				banner.requestFocus(); // Blur
        }});
		
		// Edit local number 5
		final TextView tv_local_number_5 = (TextView)findViewById(R.id.local_number_5);
		// Fifth home counter, with the same rules.
		Button ln5l = (Button)findViewById(R.id.local_number_5_left);
	    ln5l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_5 > 0) {
					local_number_5--;
				} else {
					local_number_5 = 99;
				}
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus(); // Blur
        }});
		Button ln5r = (Button)findViewById(R.id.local_number_5_right);
	    ln5r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (local_number_5 < 99) {
					local_number_5++;
				} else {
					local_number_5 = 0;
				}
				tv_local_number_5.setText(Integer.toString(local_number_5));
				banner.requestFocus(); // Blur
        }});

		// Edit visiting number 1
		final TextView tv_visiting_number_1 = (TextView)findViewById(R.id.visiting_number_1);
		// The away counters repeat the home logic on the visiting_number fields and their own
		// labels.
		Button vn1l = (Button)findViewById(R.id.visiting_number_1_left);
	    vn1l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_1 > 0) {
					visiting_number_1--;
				} else {
					visiting_number_1 = 99;
				}
				tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
				banner.requestFocus(); // Blur
        }});
		Button vn1r = (Button)findViewById(R.id.visiting_number_1_right);
	    vn1r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_1 < 99) {
					visiting_number_1++;
				} else {
					visiting_number_1 = 0;
				}
				tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
				banner.requestFocus(); // Blur
        }});

		// Edit visiting number 2
		final TextView tv_visiting_number_2 = (TextView)findViewById(R.id.visiting_number_2);
		// Second away counter.
		Button vn2l = (Button)findViewById(R.id.visiting_number_2_left);
	    vn2l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_2 > 0) {
					visiting_number_2--;
				} else {
					visiting_number_2 = 99;
				}
				tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
				banner.requestFocus(); // Blur
        }});
		Button vn2r = (Button)findViewById(R.id.visiting_number_2_right);
	    vn2r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_2 < 99) {
					visiting_number_2++;
				} else {
					visiting_number_2 = 0;
				}
				tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
				banner.requestFocus(); // Blur
        }});

		// Edit visiting number 3
		final TextView tv_visiting_number_3 = (TextView)findViewById(R.id.visiting_number_3);
		// Third away counter.
		Button vn3l = (Button)findViewById(R.id.visiting_number_3_left);
	    vn3l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_3 > 0) {
					visiting_number_3--;
				} else {
					visiting_number_3 = 99;
				}
				tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
				banner.requestFocus(); // Blur
        }});
		Button vn3r = (Button)findViewById(R.id.visiting_number_3_right);
	    vn3r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_3 < 99) {
					visiting_number_3++;
				} else {
					visiting_number_3 = 0;
				}
				tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
				banner.requestFocus(); // Blur
        }});
		
		// Edit visiting number 4
		final TextView tv_visiting_number_4 = (TextView)findViewById(R.id.visiting_number_4);
		// Fourth away counter.
		Button vn4l = (Button)findViewById(R.id.visiting_number_4_left);
	    vn4l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_4 > 0) {
					visiting_number_4--;
				} else {
					visiting_number_4 = 99;
				}
				tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
				banner.requestFocus(); // Blur
        }});
		Button vn4r = (Button)findViewById(R.id.visiting_number_4_right);
	    vn4r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_4 < 99) {
					visiting_number_4++;
				} else {
					visiting_number_4 = 0;
				}
				tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
				banner.requestFocus(); // Blur
        }});

		// Edit visiting number 5
		final TextView tv_visiting_number_5 = (TextView)findViewById(R.id.visiting_number_5);
		// Fifth away counter.
		Button vn5l = (Button)findViewById(R.id.visiting_number_5_left);
	    vn5l.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_5 > 0) {
					visiting_number_5--;
				} else {
					visiting_number_5 = 99;
				}
				tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
				banner.requestFocus(); // Blur
        }});
		Button vn5r = (Button)findViewById(R.id.visiting_number_5_right);
	    vn5r.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				if (visiting_number_5 < 99) {
					visiting_number_5++;
				} else {
					visiting_number_5 = 0;
				}
				tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
				banner.requestFocus(); // Blur
        }});

		// Create the spinner (Visiting Style with buttons)
		final RelativeLayout visitingColor2 = (RelativeLayout)findViewById(R.id.visiting_color2_layout);
		// The away style spinner uses the same wrap and position-0 visibility rule, toggling
		// visitingColor2 instead of localColor2.
		final Spinner spinnerVisitingStyle = (Spinner) findViewById(R.id.visiting_style_spinner);
		ArrayAdapter<CharSequence> adapterVisitingStyle = ArrayAdapter.createFromResource(
				this, R.array.style_array, android.R.layout.simple_spinner_item);
		adapterVisitingStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingStyle.setAdapter(adapterVisitingStyle);
		
		Button VisitingStyleLeft = (Button)findViewById(R.id.visiting_style_left);
	    VisitingStyleLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingStyle.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerVisitingStyle.getCount() - 1;
				spinnerVisitingStyle.setSelection(selected);
				if (selected == 0) {
					visitingColor2.setVisibility(View.INVISIBLE);
				} else {
					visitingColor2.setVisibility(View.VISIBLE);
				}
         }});
		Button VisitingStyleRight = (Button)findViewById(R.id.visiting_style_right);
	    VisitingStyleRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingStyle.getSelectedItemPosition() + 1;
				if (selected >= spinnerVisitingStyle.getCount()) selected = 0;
				spinnerVisitingStyle.setSelection(selected);
				if (selected == 0) {
					visitingColor2.setVisibility(View.INVISIBLE);
				} else {
					visitingColor2.setVisibility(View.VISIBLE);
				}
        }});
		spinnerVisitingStyle.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingStyle());

		// Create the spinner (Visiting Color with buttons)
		final Spinner spinnerVisitingColor = (Spinner) findViewById(R.id.visiting_color_spinner);
		// The away colour spinners are built from color_array like the home ones, so a team's
		// colour names match on both sides.
		ArrayAdapter<CharSequence> adapterVisitingColor = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingColor.setAdapter(adapterVisitingColor);
		
		Button VisitingColorLeft = (Button)findViewById(R.id.visiting_color_left);
	    VisitingColorLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingColor.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerVisitingColor.getCount() - 1;
				spinnerVisitingColor.setSelection(selected);
        }});
		Button VisitingColorRight = (Button)findViewById(R.id.visiting_color_right);
	    VisitingColorRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingColor.getSelectedItemPosition() + 1;
				if (selected >= spinnerVisitingColor.getCount()) selected = 0;
				spinnerVisitingColor.setSelection(selected);
        }});
		// Writes visiting_color and redraws the previews.
		spinnerVisitingColor.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor());

		// Spinner --> spinnerVisitingColor2
		final Spinner spinnerVisitingColor2 = (Spinner) findViewById(R.id.visiting_color2_spinner);
		ArrayAdapter<CharSequence> adapterVisitingColor2 = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingColor2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingColor2.setAdapter(adapterVisitingColor2);
		
		Button VisitingColor2Left = (Button)findViewById(R.id.visiting_color2_left);
	    VisitingColor2Left.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingColor2.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerVisitingColor2.getCount() - 1;
				spinnerVisitingColor2.setSelection(selected);
        }});
		Button VisitingColor2Right = (Button)findViewById(R.id.visiting_color2_right);
	    VisitingColor2Right.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingColor2.getSelectedItemPosition() + 1;
				if (selected >= spinnerVisitingColor2.getCount()) selected = 0;
				spinnerVisitingColor2.setSelection(selected);
        }});
		// Writes visiting_color2, which is sent only when the away style text is not "Plain".
		spinnerVisitingColor2.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingColor2());

		// Create the spinner (Visiting Number Color with buttons)
		final Spinner spinnerVisitingNumber = (Spinner) findViewById(R.id.visiting_number_color_spinner);
		ArrayAdapter<CharSequence> adapterVisitingNumber = ArrayAdapter.createFromResource(
				this, R.array.color_array, android.R.layout.simple_spinner_item);
		adapterVisitingNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVisitingNumber.setAdapter(adapterVisitingNumber);

		Button VisitingColorNumberLeft = (Button)findViewById(R.id.visiting_number_color_left);
	    VisitingColorNumberLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingNumber.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerVisitingNumber.getCount() - 1;
				spinnerVisitingNumber.setSelection(selected);
        }});
		Button VisitingColorNumberRight = (Button)findViewById(R.id.visiting_number_color_right);
	    VisitingColorNumberRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerVisitingNumber.getSelectedItemPosition() + 1;
				if (selected >= spinnerVisitingNumber.getCount()) selected = 0;
				spinnerVisitingNumber.setSelection(selected);
        }});

		// Writes visiting_color_number.
		spinnerVisitingNumber.setOnItemSelectedListener(new MyOnItemSelectedListenerVisitingNumber());
		
		// Team selector
		final TextView localName = (TextView)findViewById(R.id.edit_local);
		final TextView visitanteName = (TextView)findViewById(R.id.edit_visiting);
		// The change_local_left button moves to the next higher order number and stops at n. A
		// click at n does nothing.
		Button LocalTeamLeft = (Button)findViewById(R.id.change_local_left);
		LocalTeamLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (local_i < n) {
					local_i++;
					// If getTeamByOrder returns null, the index has still moved but every widget
					// keeps its old value.
					Team local = d.getTeamByOrder(local_i);
					if (local != null) {
						localName.setText(local.name);
						String temp;
						int i;
						// Each lookup scans every entry and selects each exact text match. The
						// last match wins, and a value with no match leaves the previous selection
						// in place.
						for( i=0; i<spinnerLocalStyle.getCount(); i++){
							temp = (String) spinnerLocalStyle.getItemAtPosition(i);
							if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
						}
						for( i=0; i<spinnerLocalColor.getCount(); i++){
							temp = (String) spinnerLocalColor.getItemAtPosition(i);
							if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
						}
						// A "Plain" team hides the second-colour row and skips loading
						// shirtColor2, so local_color2 keeps its earlier value. The save handler
						// then sends local_color in its place.
						if (local.shirtStyle.equals("Plain")) {
							localColor2.setVisibility(View.INVISIBLE);
						} else {
							localColor2.setVisibility(View.VISIBLE);
							for( i=0; i<spinnerLocalColor2.getCount(); i++){
								temp = (String) spinnerLocalColor2.getItemAtPosition(i);
								if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
							}

						}
						for( i=0; i<spinnerLocalNumber.getCount(); i++){
							temp = (String) spinnerLocalNumber.getItemAtPosition(i);
							if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
						}
						// Load shirt numbers
						local_number_1 = local.number_1; 
						// Each number is copied from the Team into its field before it is shown,
						// so later arrow clicks continue from the team's numbers.
						tv_local_number_1.setText(Integer.toString(local_number_1));
						local_number_2 = local.number_2; 
						tv_local_number_2.setText(Integer.toString(local_number_2));
						local_number_3 = local.number_3; 
						tv_local_number_3.setText(Integer.toString(local_number_3));
						local_number_4 = local.number_4; 
						tv_local_number_4.setText(Integer.toString(local_number_4));
						local_number_5 = local.number_5; 
						tv_local_number_5.setText(Integer.toString(local_number_5));
					}
				}
			}
		});
		// The change_local_right button moves to the next lower order number and stops at 1. It
		// otherwise repeats the load above.
		Button LocalTeamRight = (Button)findViewById(R.id.change_local_right);
		LocalTeamRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (local_i > 1) {
					local_i--;
					Team local = d.getTeamByOrder(local_i);
					if (local != null) {
						localName.setText(local.name);
						String temp;
						int i;
						for( i=0; i<spinnerLocalStyle.getCount(); i++){
							temp = (String) spinnerLocalStyle.getItemAtPosition(i);
							if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
						}
						for( i=0; i<spinnerLocalColor.getCount(); i++){
							temp = (String) spinnerLocalColor.getItemAtPosition(i);
							if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
						}
						if (local.shirtStyle.equals("Plain")) {
							localColor2.setVisibility(View.INVISIBLE);
						} else {
							localColor2.setVisibility(View.VISIBLE);
							for( i=0; i<spinnerLocalColor2.getCount(); i++){
								temp = (String) spinnerLocalColor2.getItemAtPosition(i);
								if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
							}

						}
						for( i=0; i<spinnerLocalNumber.getCount(); i++){
							temp = (String) spinnerLocalNumber.getItemAtPosition(i);
							if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
						}
						// Load shirt numbers
						local_number_1 = local.number_1; 
						tv_local_number_1.setText(Integer.toString(local_number_1));
						local_number_2 = local.number_2; 
						tv_local_number_2.setText(Integer.toString(local_number_2));
						local_number_3 = local.number_3; 
						tv_local_number_3.setText(Integer.toString(local_number_3));
						local_number_4 = local.number_4; 
						tv_local_number_4.setText(Integer.toString(local_number_4));
						local_number_5 = local.number_5; 
						tv_local_number_5.setText(Integer.toString(local_number_5));
					}
				}
			}
		});
		// The away team arrows work like the home ones, on visitante_i and bounded by the same
		// captured n. Moving one side never changes the other side's index.
		Button VisitingTeamLeft = (Button)findViewById(R.id.change_visiting_left);
		VisitingTeamLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (visitante_i < n) {
					visitante_i++;
					Team visitante = d.getTeamByOrder(visitante_i);
					if (visitante != null) {
						visitanteName.setText(visitante.name);
						String temp;
						int i;
						for( i=0; i<spinnerVisitingStyle.getCount(); i++){
							temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
							if(temp.equals(visitante.shirtStyle)) spinnerVisitingStyle.setSelection(i);
						}
						for( i=0; i<spinnerVisitingColor.getCount(); i++){
							temp = (String) spinnerVisitingColor.getItemAtPosition(i);
							if(temp.equals(visitante.shirtColor)) spinnerVisitingColor.setSelection(i);
						}
						// Away-side "Plain" handling matches the home side and toggles
						// visitingColor2.
						if (visitante.shirtStyle.equals("Plain")) {
							visitingColor2.setVisibility(View.INVISIBLE);
						} else {
							visitingColor2.setVisibility(View.VISIBLE);
							for( i=0; i<spinnerVisitingColor2.getCount(); i++){
								temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
								if(temp.equals(visitante.shirtColor2)) spinnerVisitingColor2.setSelection(i);
							}

						}
						for( i=0; i<spinnerVisitingNumber.getCount(); i++){
							temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
							if(temp.equals(visitante.numberColor)) spinnerVisitingNumber.setSelection(i);
						}
						// Load shirt numbers
						visiting_number_1 = visitante.number_1; 
						tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
						visiting_number_2 = visitante.number_2; 
						tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
						visiting_number_3 = visitante.number_3; 
						tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
						visiting_number_4 = visitante.number_4; 
						tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
						visiting_number_5 = visitante.number_5; 
						tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
					}
				}
			}
		});
		// Moves visitante_i down, never below 1.
		Button VisitingTeamRight = (Button)findViewById(R.id.change_visiting_right);
		VisitingTeamRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (visitante_i > 1) {
					visitante_i--;
					Team visitante = d.getTeamByOrder(visitante_i);
					if (visitante != null) {
						visitanteName.setText(visitante.name);
						String temp;
						int i;
						for( i=0; i<spinnerVisitingStyle.getCount(); i++){
							temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
							if(temp.equals(visitante.shirtStyle)) spinnerVisitingStyle.setSelection(i);
						}
						for( i=0; i<spinnerVisitingColor.getCount(); i++){
							temp = (String) spinnerVisitingColor.getItemAtPosition(i);
							if(temp.equals(visitante.shirtColor)) spinnerVisitingColor.setSelection(i);
						}
						if (visitante.shirtStyle.equals("Plain")) {
							visitingColor2.setVisibility(View.INVISIBLE);
						} else {
							visitingColor2.setVisibility(View.VISIBLE);
							for( i=0; i<spinnerVisitingColor2.getCount(); i++){
								temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
								if(temp.equals(visitante.shirtColor2)) spinnerVisitingColor2.setSelection(i);
							}

						}
						for( i=0; i<spinnerVisitingNumber.getCount(); i++){
							temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
							if(temp.equals(visitante.numberColor)) spinnerVisitingNumber.setSelection(i);
						}
						// Load shirt numbers
						visiting_number_1 = visitante.number_1; 
						tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
						visiting_number_2 = visitante.number_2; 
						tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
						visiting_number_3 = visitante.number_3; 
						tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
						visiting_number_4 = visitante.number_4; 
						tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
						visiting_number_5 = visitante.number_5; 
						tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
					}
				}
			}
		});
		
		// Spinner Field
		final Spinner spinnerField = (Spinner) findViewById(R.id.field_spinner);
		// The pitch names come from field_array. The label FieldText, not the spinner, is what
		// shows the chosen pitch.
		ArrayAdapter<CharSequence> adapterField = ArrayAdapter.createFromResource(
				this, R.array.field_array, android.R.layout.simple_spinner_item);
		adapterField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerField.setAdapter(adapterField);
		// This listener overwrites field whenever the spinner reports a selection, in addition to
		// the direct writes in the arrow handlers.
		spinnerField.setOnItemSelectedListener(new MyOnItemSelectedListenerField());
		
		final TextView FieldText = (TextView)findViewById(R.id.field_text);
		Button FieldLeft = (Button)findViewById(R.id.field_left);
	    FieldLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// The field arrows wrap like the others and also set field and the label directly,
				// so the label updates without waiting for the listener.
				int selected = spinnerField.getSelectedItemPosition() - 1;
				if (selected < 0) selected = spinnerField.getCount() - 1;
				spinnerField.setSelection(selected);
				field = spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
        }});
		Button FieldRight = (Button)findViewById(R.id.field_right);
	    FieldRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				int selected = spinnerField.getSelectedItemPosition() + 1;
				if (selected >= spinnerField.getCount()) selected = 0;
				spinnerField.setSelection(selected);
				field = spinnerField.getSelectedItem().toString();
				FieldText.setText(field);
        }});
		// Selects the entry matching the stored pitch name. FieldText shows the stored text even
		// when no entry matches.
		String temp;
		int i;
		for( i=0; i<spinnerField.getCount(); i++){
			temp = (String) spinnerField.getItemAtPosition(i);
			if(temp.equals(field)) spinnerField.setSelection(i);
		}
		FieldText.setText(field);

		// CPU Level
		final TextView CPULevelText = (TextView)findViewById(R.id.cpu_level_text);
		Button CPULevelLeft = (Button)findViewById(R.id.cpu_level_left);
	    CPULevelLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// cpu_level is parsed on each click, so it must hold decimal digits.
				// Integer.parseInt throws NumberFormatException on anything else.
				Integer int_cpu_level = Integer.parseInt(cpu_level);
				// Left lowers the level but never below 1. For example, "2" becomes "1", and at
				// "1" the click changes nothing.
				if ( int_cpu_level.intValue() > 1 ) {
					int_cpu_level = int_cpu_level.intValue() - 1;
					cpu_level = int_cpu_level.toString();
					CPULevelText.setText(getLevel(int_cpu_level.intValue()));
				}
        }});
		Button CPULevelRight = (Button)findViewById(R.id.cpu_level_right);
	    CPULevelRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Integer int_cpu_level = Integer.parseInt(cpu_level);
				// Right raises the level up to 3. For example, "3" stays "3".
				if ( int_cpu_level.intValue() < 3 ) {
					int_cpu_level = int_cpu_level.intValue() + 1;
					cpu_level = int_cpu_level.toString();
					CPULevelText.setText(getLevel(int_cpu_level.intValue()));
				}
        }});
		// getLevel turns the starting number into display text. Any stored value outside 1 and 2
		// shows "Normal".
		CPULevelText.setText(getLevel(Integer.parseInt(cpu_level)));

		// Automatic configuration
		spinnerLocalStyle.setSelection(1);
		spinnerLocalColor.setSelection(3);
		spinnerLocalColor2.setSelection(2);
		spinnerLocalNumber.setSelection(4);
		spinnerVisitingStyle.setSelection(0);
		spinnerVisitingColor.setSelection(0);
		spinnerVisitingColor2.setSelection(0);
		spinnerVisitingNumber.setSelection(7);

		// Automatic local team
		if (local != null) {
			localName.setText(local.name);
			// setChecked does not run the toggle's click listener, so cpu1 is set by hand on the
			// next line.
			togglebuttonCpu1.setChecked(local.cpu);
			cpu1 = Boolean.toString(local.cpu);
			for( i=0; i<spinnerLocalStyle.getCount(); i++){
				temp = (String) spinnerLocalStyle.getItemAtPosition(i);
				if(temp.equals(local.shirtStyle)) spinnerLocalStyle.setSelection(i);
			}
			for( i=0; i<spinnerLocalColor.getCount(); i++){
				temp = (String) spinnerLocalColor.getItemAtPosition(i);
				if(temp.equals(local.shirtColor)) spinnerLocalColor.setSelection(i);
			}
			for( i=0; i<spinnerLocalColor2.getCount(); i++){
				temp = (String) spinnerLocalColor2.getItemAtPosition(i);
				if(temp.equals(local.shirtColor2)) spinnerLocalColor2.setSelection(i);
			}
			for( i=0; i<spinnerLocalNumber.getCount(); i++){
				temp = (String) spinnerLocalNumber.getItemAtPosition(i);
				if(temp.equals(local.numberColor)) spinnerLocalNumber.setSelection(i);
			}
			// Load shirt numbers
			local_number_1 = local.number_1; 
			tv_local_number_1.setText(Integer.toString(local_number_1));
			local_number_2 = local.number_2; 
			tv_local_number_2.setText(Integer.toString(local_number_2));
			local_number_3 = local.number_3; 
			tv_local_number_3.setText(Integer.toString(local_number_3));
			local_number_4 = local.number_4; 
			tv_local_number_4.setText(Integer.toString(local_number_4));
			local_number_5 = local.number_5; 
			tv_local_number_5.setText(Integer.toString(local_number_5));
		}

		// Automatic visiting team
		if (visitante != null) {
			visitanteName.setText(visitante.name);
			togglebuttonCpu2.setChecked(visitante.cpu);
			cpu2 = Boolean.toString(visitante.cpu);
			for( i=0; i<spinnerVisitingStyle.getCount(); i++){
				temp = (String) spinnerVisitingStyle.getItemAtPosition(i);
				if(temp.equals(visitante.shirtStyle)) spinnerVisitingStyle.setSelection(i);
			}
			for( i=0; i<spinnerVisitingColor.getCount(); i++){
				temp = (String) spinnerVisitingColor.getItemAtPosition(i);
				if(temp.equals(visitante.shirtColor)) spinnerVisitingColor.setSelection(i);
			}
			for( i=0; i<spinnerVisitingColor2.getCount(); i++){
				temp = (String) spinnerVisitingColor2.getItemAtPosition(i);
				if(temp.equals(visitante.shirtColor2)) spinnerVisitingColor2.setSelection(i);
			}
			for( i=0; i<spinnerVisitingNumber.getCount(); i++){
				temp = (String) spinnerVisitingNumber.getItemAtPosition(i);
				if(temp.equals(visitante.numberColor)) spinnerVisitingNumber.setSelection(i);
			}
			// Load shirt numbers
			visiting_number_1 = visitante.number_1; 
			tv_visiting_number_1.setText(Integer.toString(visiting_number_1));
			visiting_number_2 = visitante.number_2; 
			tv_visiting_number_2.setText(Integer.toString(visiting_number_2));
			visiting_number_3 = visitante.number_3; 
			tv_visiting_number_3.setText(Integer.toString(visiting_number_3));
			visiting_number_4 = visitante.number_4; 
			tv_visiting_number_4.setText(Integer.toString(visiting_number_4));
			visiting_number_5 = visitante.number_5; 
			tv_visiting_number_5.setText(Integer.toString(visiting_number_5));
		}

		// Add preview
		updatePreviews();

		// Match Limit		
		final TextView MatchLimitText = (TextView)findViewById(R.id.match_limit_text);
		Button MatchLimitLeft = (Button)findViewById(R.id.match_limit_left);
	    MatchLimitLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Left lowers the limit to no less than 0, then shows "N goals" or the no-limit
				// text. For example, "1" becomes "0" and shows no_limit, and further clicks keep
				// 0.
				Integer int_match_limit = Integer.parseInt(match_limit);
				if ( int_match_limit.intValue() > 0 ) {
					int_match_limit = int_match_limit.intValue() - 1;
					match_limit = int_match_limit.toString();
				}
				if ( int_match_limit.intValue() > 0 ) {
					MatchLimitText.setText(match_limit+" "+getString(R.string.goals));
				} else {
					MatchLimitText.setText(getString(R.string.no_limit));
				}
        }});
		Button MatchLimitRight = (Button)findViewById(R.id.match_limit_right);
	    MatchLimitRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Integer int_match_limit = Integer.parseInt(match_limit);
				// Right has no upper bound. For example, "0" becomes "1" and shows "1" with the
				// goals string.
				int_match_limit = int_match_limit.intValue() + 1;
				match_limit = int_match_limit.toString();
				MatchLimitText.setText(match_limit+" "+getString(R.string.goals));
        }});
		// The initial label uses the same rule: a positive value shows the count with the goals
		// string, otherwise no_limit.
		if ( (Integer.parseInt(match_limit)) > 0 ) {
			MatchLimitText.setText(match_limit+" "+getString(R.string.goals));
		} else {
			MatchLimitText.setText(getString(R.string.no_limit));
		}
		// Style toggle
		if (spinnerLocalStyle.getSelectedItemPosition() == 0) {
			localColor2.setVisibility(View.INVISIBLE);
		} else {
			localColor2.setVisibility(View.VISIBLE);
		}
		if (spinnerVisitingStyle.getSelectedItemPosition() == 0) {
			visitingColor2.setVisibility(View.INVISIBLE);
		} else {
			visitingColor2.setVisibility(View.VISIBLE);
		}
		
		// Names
		final EditText edit_local = (EditText)findViewById(R.id.edit_local);
		final EditText edit_visiting = (EditText)findViewById(R.id.edit_visiting);
		
		// Save Button
		Button button = (Button) findViewById(R.id.button_save);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the CPU level is written back through setOption. Pitch and goal limit reach
				// Match solely as extras.
				d.setOption("cpu_level", cpu_level);
				Intent intent = new Intent(SelectTeams.this,Match.class);
				// Shirts
				intent.putExtra("local_style", local_style);
				intent.putExtra("local_color", local_color);
				// With a "Plain" style the primary colour is put as the second colour, so a
				// local_color2 extra is put on either branch.
				if (!local_style.equals("Plain")) {
					intent.putExtra("local_color2", local_color2);
				} else {
					intent.putExtra("local_color2", local_color);
				}
				intent.putExtra("local_number_1", local_number_1);
				intent.putExtra("local_number_2", local_number_2);
				intent.putExtra("local_number_3", local_number_3);
				intent.putExtra("local_number_4", local_number_4);
				intent.putExtra("local_number_5", local_number_5);
				intent.putExtra("visiting_style", visiting_style);
				intent.putExtra("visiting_color", visiting_color);
				// The same substitution applies to the away kit.
				if (!visiting_style.equals("Plain")) {
					intent.putExtra("visiting_color2", visiting_color2);
				} else {
					intent.putExtra("visiting_color2", visiting_color);
				}
				intent.putExtra("visiting_number_1", visiting_number_1);
				intent.putExtra("visiting_number_2", visiting_number_2);
				intent.putExtra("visiting_number_3", visiting_number_3);
				intent.putExtra("visiting_number_4", visiting_number_4);
				intent.putExtra("visiting_number_5", visiting_number_5);
				// Color Numbers
				intent.putExtra("local_color_number", local_color_number); 
				intent.putExtra("visiting_color_number", visiting_color_number);
				// Names
				intent.putExtra("edit_local", edit_local.getText().toString());
				intent.putExtra("edit_visiting", edit_visiting.getText().toString());
				intent.putExtra("cpu1", cpu1);
				intent.putExtra("cpu2", cpu2);
				// Both online flags are fixed at "false" on this screen.
				intent.putExtra("online1", "false");
				intent.putExtra("online2", "false");
				intent.putExtra("match_limit", match_limit);
				intent.putExtra("field", field);
				startActivity(intent);
		}});

		// Show ads unless the ad-free period is active
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		// date_ads_free is compared in whole seconds since the epoch. Ads load when it is 0 or
		// already past. For example, a stored 1000 with the clock at 999 seconds skips the banner.
		if (dateAdsFree == 0 || (System.currentTimeMillis()/1000) > dateAdsFree) {
			// Create the adView
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.select_teams_ads);
			// Add the adView to it
			layout.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Replaces both preview backgrounds with new anonymous Drawables on each call. Each draw
	 * passes the current kit fields and the preview layout's width to drawShirtPreview.
	 */
	public void updatePreviews() {
		LinearLayout local_shirt_preview = (LinearLayout)findViewById(R.id.local_shirt_preview);
		// Setting a new background makes the view redraw, which is how spinner changes reach the
		// preview.
		local_shirt_preview.setBackgroundDrawable(new Drawable() {
			// One Paint per drawable, reused across draws rather than created in draw.
			private final Paint paint;
			{
				paint = new Paint();
			}
			@Override
			public void draw(Canvas canvas) {
				// The fields are read here at draw time, not captured when the drawable was made.
				drawShirtPreview(canvas, paint, local_style, local_color, local_color2, local_color_number, local_shirt_preview.getWidth());
			}
			@Override
			public int getOpacity() {
				// UNKNOWN makes no opacity claim about what drawShirtPreview paints.
				return PixelFormat.UNKNOWN;
			}
			// setAlpha and setColorFilter do nothing, so alpha or a colour filter applied to this
			// background does not change the preview.
			@Override
			public void setAlpha(int alpha) {
			}
			@Override
			public void setColorFilter(ColorFilter cf) {
			}
		});

		LinearLayout visiting_shirt_preview = (LinearLayout)findViewById(R.id.visiting_shirt_preview);
		// The away preview is built the same way from the visiting fields.
		visiting_shirt_preview.setBackgroundDrawable(new Drawable() {
			private final Paint paint;
			{
				paint = new Paint();
			}
			@Override
			public void draw(Canvas canvas) {
				// Same late read for the away side, using the away preview's width.
				drawShirtPreview(canvas, paint, visiting_style, visiting_color, visiting_color2, visiting_color_number, visiting_shirt_preview.getWidth());
			}
			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}
			@Override
			public void setAlpha(int alpha) {
			}
			@Override
			public void setColorFilter(ColorFilter cf) {
			}
		});
	}

	// Spinner listener class (Local style)
	public class MyOnItemSelectedListenerLocalStyle implements AdapterView.OnItemSelectedListener {

		/**
		 * Runs for dropdown picks, arrow-driven setSelection calls and team loading alike. It is
		 * the only writer of local_style.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			local_style = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		/**
		 * Nothing changes on deselection, so local_style keeps its last text.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Local color)
	public class MyOnItemSelectedListenerLocalColor implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of local_color. It redraws both previews.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			local_color = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Local color 2)
	public class MyOnItemSelectedListenerLocalColor2 implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of local_color2.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			local_color2 = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Local number color)
	public class MyOnItemSelectedListenerLocalNumber implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of local_color_number.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			local_color_number = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	// Spinner listener class (Visiting style)
	public class MyOnItemSelectedListenerVisitingStyle implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of visiting_style.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			visiting_style = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Visiting color)
	public class MyOnItemSelectedListenerVisitingColor implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of visiting_color.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			visiting_color = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Visiting color 2)
	public class MyOnItemSelectedListenerVisitingColor2 implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of visiting_color2.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			visiting_color2 = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Visiting number color)
	public class MyOnItemSelectedListenerVisitingNumber implements AdapterView.OnItemSelectedListener {

		/**
		 * Only writer of visiting_color_number.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			visiting_color_number = parent.getItemAtPosition(pos).toString();
			updatePreviews();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	// Spinner listener class (Field)
	public class MyOnItemSelectedListenerField implements AdapterView.OnItemSelectedListener {

		/**
		 * Unlike the kit listeners, this one does not redraw the previews, because the pitch is
		 * not part of them.
		 */
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			field = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	// Takes the match limit from the clicked radio button's text
	public void onRadioButtonClicked(View v) {
		// Works only on RadioButton views, since the cast throws for anything else. The button
		// text becomes match_limit as shown, so it must be digits for the Integer.parseInt calls
		// in the match-limit arrows.
		RadioButton rb = (RadioButton) v;
		match_limit = (String) rb.getText();
	}

	private String getLevel(int level) {
		// Levels 1 and 2 use string resources. Level 3 and any other value return the literal
		// "Normal".
		if ( level == 1 ) {
			return getString(R.string.options_level_very_easy);
		} else if ( level == 2 ) {
			return getString(R.string.options_level_easy);
		} else if ( level == 3 ) {
			return "Normal";
		} else  {
			return "Normal";
		}
	}

}
