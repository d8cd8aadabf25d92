package cat.aat.crowncapssoccer;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Shows one content page, named by the String extra "page": "howto", "credits",
 * "coming_features" or "server". Its OK button leaves the page as Back does, so the music goes
 * on into the screen below.
 */
public class ContentScreen extends CCSActivity {
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String page = getIntent().getStringExtra("page");
		int layout = R.layout.howto, okButton = R.id.button_howto_ok, ads = R.id.howto_ads;
		if ("credits".equals(page)) {
			layout = R.layout.credits; okButton = R.id.button_credits_ok; ads = R.id.credits_ads;
		} else if ("coming_features".equals(page)) {
			layout = R.layout.coming_features; okButton = R.id.button_coming_features_ok; ads = R.id.coming_features_ads;
		} else if ("server".equals(page)) {
			layout = R.layout.server; okButton = R.id.button_server_ok; ads = R.id.server_ads;
		}
		setContentView(layout);

		Button ok = (Button) findViewById(okButton);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Ads load unless date_ads_free holds a time in seconds that is still ahead.
		Long dateAdsFree = Long.parseLong(d.getOption("date_ads_free", "0"));
		if (dateAdsFree == 0 || (System.currentTimeMillis() / 1000) > dateAdsFree) {
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout adsLayout = (LinearLayout) findViewById(ads);
			adsLayout.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}
}
