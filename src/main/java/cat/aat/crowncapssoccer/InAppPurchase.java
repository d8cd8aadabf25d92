package cat.aat.crowncapssoccer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.vending.billing.Store;

import java.io.IOException;

/**
 * Buys coins or an ads-free period. Each button asks the store for its product; only a paid
 * purchase is told to the game server, which adds the coins or the ads-free time. The online
 * menu's info line then shows them.
 */
public class InAppPurchase extends CCSActivity {
	Store store = new Store();
	protected inAppPurchase _inAppPurchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_purchase);
		validateOnlineUser();

		int[] buttons = { R.id.inapppurchase_1000coins, R.id.inapppurchase_2250coins, R.id.inapppurchase_6000coins,
				R.id.inapppurchase_13000coins, R.id.inapppurchase_20000coins, R.id.inapppurchase_28000coins,
				R.id.inapppurchase_ads1m, R.id.inapppurchase_ads6m, R.id.inapppurchase_ads1y };
		String[] options = { "1000coins", "2250coins", "6000coins", "13000coins", "20000coins", "28000coins",
				"ads1m", "ads6m", "ads1y" };
		for (int i = 0; i < buttons.length; i++) {
			final String option = options[i];
			Button button = (Button) findViewById(buttons[i]);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (isAvailable()) buy(option);
				}
			});
		}
	}

	/**
	 * Asks the store for the product; an unpaid answer only shows a message.
	 */
	void buy(String option) {
		store.purchase(this, option, new Store.PurchaseListener() {
			public void onPurchaseFinished(String productId, boolean paid) {
				if (paid) {
					_inAppPurchase = new inAppPurchase(productId);
					_inAppPurchase.execute(InAppPurchase.this);
				} else {
					showMessageBar(R.string.something_fails, R.string.try_again, false);
				}
			}
		});
	}

	/**
	 * Tells the server of a paid purchase, then goes back to the screen that opened this one.
	 */
	protected class inAppPurchase extends AsyncTask<Context, Integer, String> {
		String option;

		inAppPurchase(String option) {
			this.option = option;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activityBusy(R.string.connecting_to_server);
		}

		@Override
		protected String doInBackground(Context... params) {
			try {
				return ic.inAppPurchase(online_user_id, option);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			activityFree();
			if ("1".equals(result)) {
				changeScreen = true;
				finish();
			} else {
				showMessageBar(R.string.connecting_to_server_error, R.string.try_again, false);
			}
		}
	}
}
