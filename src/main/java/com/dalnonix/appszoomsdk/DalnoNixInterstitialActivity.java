package com.dalnonix.appszoomsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Class that will show interstitial activity.
@SuppressWarnings("unused")
public class DalnoNixInterstitialActivity extends Activity {
	/**
	 * Spins the loader icon; built in setLoaderLayout and started by Starter.
	 */
	private AnimationSet loaderAnimation;
	/**
	 * Fades the creative block when it is clicked; fill-after keeps it faded until the screen
	 * closes.
	 */
	private AnimationSet onClickAnimation;
	/**
	 * Fades the whole root in on start; its start listener hides centerBlock until the image is
	 * ready.
	 */
	private AnimationSet backgroundAnimation;
	/**
	 * Built in setCreativeView because it needs the display height, so setCreativeView must run
	 * before any image callback can start it.
	 */
	private AnimationSet slideInAnimation;

	/**
	 * Keys read from it: img_vert and img_hori (each with url, w, h) and click_url; it is also
	 * sent with ad_close events.
	 */
	private JSONObject jsonObject;

	private RelativeLayout rootInterstitial;
	private RelativeLayout centerBlock;
	private RelativeLayout loaderLayout;
	private View loaderImage;
	private WebView myWebView;

	private ImageView creativeView;

	private String tag;

	/**
	 * Timeout that closes the screen; started for the image load and restarted on each accepted
	 * click.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * True while the background fade or the slide-in runs; the back key is ignored and the home
	 * key closes the screen while it is set.
	 */
	private boolean animationRunning=false;
	/**
	 * True from start until the image is shown, and again after an accepted click; while set,
	 * clicks, the close button, swipes and the back key do nothing.
	 */
	private boolean loadingThread=true;

	// Running when showing interstitial activity.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Without the extra there is nothing to show, so the screen finishes before any view is
		// built.
		String js = getIntent().getStringExtra("jsonObject");
		this.tag = getIntent().getStringExtra("tag");

		try {
			if (js != null) {
				this.jsonObject = new JSONObject(js);
			} else {
				finish();
				return;
			}

			int orientation = getResources().getConfiguration().orientation;

			// Must precede setInterstitialData, which uses creativeView, centerBlock and
			// slideInAnimation created here.
			setMyContentView(orientation);
			setInterstitialData(orientation);
		} catch (JSONException e) {
			DalnoNix.LogException(e);
			finishInterstitial();
		}
	}

	// Method for preparing the interstitial activity.
	private void setMyContentView(int orientation) {
		this.rootInterstitial = new RelativeLayout(this);
		this.rootInterstitial.setBackgroundColor(Color.parseColor("#2a2a32"));
		LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.centerBlock = new RelativeLayout(this);
		this.centerBlock.setLayoutParams(rootParams);

		// setCreativeView runs first because the close button aligns to the creative's id and
		// because it builds slideInAnimation; setLoaderLayout sets loaderImage, which the post at
		// the end needs.
		this.creativeView = setCreativeView(orientation);
		this.onClickAnimation = prepareOnClickAnimation();
		this.backgroundAnimation = prepareBackgroundAnimation();
		ImageView closeButton = setCloseButton();
		this.loaderLayout = setLoaderLayout();

		// The page is never displayed; the WebView only loads the click URL so AZWebViewClient can
		// intercept a store link on the way.
		LayoutParams webviewParams= new LayoutParams(0, 0);
		this.myWebView = new WebView(this);		        
		this.myWebView.setLayoutParams(webviewParams);
		this.myWebView.setWebViewClient(new AZWebViewClient());
		this.myWebView.setVisibility(View.INVISIBLE);
		WebSettings webSettings = this.myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		LayoutParams poweredParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poweredParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poweredParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// For example, 6dp at 320 dpi gives a 12px bottom margin.
		poweredParams.setMargins(0, 0, 0, convertDpToPixel(6));

		TextView poweredBy = new TextView(this);
		poweredBy.setLayoutParams(poweredParams);
		poweredBy.setText("Powered by DalnoNix");
		poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		poweredBy.setTextColor(Color.parseColor("#9a9aa0"));

		// centerBlock is added last so it draws above the loader and footer; the click handler
		// brings the loader back to the front when needed.
		this.centerBlock.addView(this.creativeView);
		this.centerBlock.addView(closeButton);

		this.rootInterstitial.addView(this.myWebView);
		this.rootInterstitial.addView(this.loaderLayout);
		this.rootInterstitial.addView(poweredBy);
		this.rootInterstitial.addView(this.centerBlock);

		setContentView(this.rootInterstitial, rootParams);

		// Posting defers the animations until loaderImage has been attached to the window.
		this.loaderImage.post(new Starter());
	}

	/**
	 * Starts the load timeout, chooses and loads the image, and wires the click and swipe handlers
	 * onto the creative.
	 */
	private void setInterstitialData(int orientation) {
		// Ticks are ignored; if nothing cancels the timer within 10 s, any WebView load is stopped
		// and the screen closes.
		this.mCountDownTimer = new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				DalnoNixInterstitialActivity.this.myWebView.stopLoading();
				finishInterstitial();
			}
		};

		this.mCountDownTimer.start();

		// setting image for the interstitial
		try {
			// Portrait prefers img_vert and falls back to img_hori; landscape does the reverse. If
			// neither exists, getJSONObject throws and the screen closes.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				String imageUrl = null;

				if (this.jsonObject.has("img_vert")) {
					imageUrl = this.jsonObject.getJSONObject("img_vert").getString("url");
				} else {
					imageUrl = this.jsonObject.getJSONObject("img_hori").getString("url");
				}

				// Cached path: onLoaded slides the block in, cancels the timeout and clears
				// loadingThread; onImageError closes. The uncached path does the same in
				// DownloadImageTask.onPostExecute.
				if (DalnoNix.useCache) {
					DalnoNix.getImageLoader().DisplayImage(imageUrl, this.creativeView, new AZImageLoader.ImageLoaderCallbacks() {
						public void onLoaded() {
							centerBlock.startAnimation(slideInAnimation);
							DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
							DalnoNixInterstitialActivity.this.loadingThread=false;
						}
						public void onImageError() {
							DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
							finishInterstitial();
						}
					});
				} else {
					new DownloadImageTask(this.creativeView).execute(imageUrl);
				}
			} else {
				String imageUrl = null;

				if (this.jsonObject.has("img_hori")) {
					imageUrl = this.jsonObject.getJSONObject("img_hori").getString("url");
				} else {
					imageUrl = this.jsonObject.getJSONObject("img_vert").getString("url");
				}

				if (DalnoNix.useCache) {
					DalnoNix.getImageLoader().DisplayImage(imageUrl, this.creativeView, new AZImageLoader.ImageLoaderCallbacks() {
						public void onLoaded() {
							centerBlock.startAnimation(slideInAnimation);
							DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
							DalnoNixInterstitialActivity.this.loadingThread=false;
						}
						public void onImageError() {
							DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
							finishInterstitial();
						}
					});
				} else {
					new DownloadImageTask(this.creativeView).execute(imageUrl);
				}

			}
		} catch (JSONException e) {
			DalnoNix.LogException(e);
			finishInterstitial();
		}

		this.creativeView.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					// Taps are ignored until the image is shown. Setting loadingThread again
					// blocks repeat taps, close and back, and the restarted timer ends the screen
					// if the WebView never reaches a store link.
					if (!DalnoNixInterstitialActivity.this.loadingThread) {
						loadingThread=true;
						DalnoNixInterstitialActivity.this.mCountDownTimer.start();
						loaderLayout.setVisibility(View.VISIBLE);
						loaderLayout.bringToFront();
						centerBlock.startAnimation(onClickAnimation);
						try {
							String url = jsonObject.getString("click_url");

							if (url.startsWith("market://")) {
								// As for a store link reached through the WebView: the timer is
								// cancelled and the interstitial closes once the store opens.
								DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								finishInterstitial();
							} else {
								myWebView.loadUrl(url);
							}

						} catch (JSONException e) {
							creativeView.bringToFront();
							e.printStackTrace();
							finishInterstitial();
						}
					}
				}
		});

		// The listener drags centerBlock; canDismiss refuses while loading. onDismiss removes the
		// block and hides the loader, then closes without the ad_close event that the close button
		// and back key send.
		this.creativeView.setOnTouchListener(new AZSwipeDismissTouchListener(this.centerBlock, null,
					new AZSwipeDismissTouchListener.DismissCallbacks() {
						public boolean canDismiss(Object token) {
							return !loadingThread;
						}

						public void onDismiss(View view, Object token) {
							rootInterstitial.removeView(centerBlock);
							loaderLayout.setVisibility(View.INVISIBLE);
							finishInterstitial();
						}
					}));
	}

	@Override
	public void onDestroy() {
		// Neither the timeout nor the hidden WebView may outlive the screen.
		if (this.mCountDownTimer != null) this.mCountDownTimer.cancel();
		if (this.myWebView != null) this.myWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Sizes the creative to fit the screen inside margins while keeping the declared w:h ratio of
	 * the chosen image, and builds the slide-in from the display height.
	 */
	@SuppressWarnings("deprecation")
	private ImageView setCreativeView(int orientation) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Only the landscape branch uses this, because there the height limits the size.
		int heightNoStatusBar = height - getStatusBarHeight(this);

		ImageView creativeView = new ImageView(this);

		try {
			int bannerMargins = 0;

			// Margins are 20dp only on phones in portrait and 24dp otherwise.
			if (!DalnoNix.isTablet() && orientation == Configuration.ORIENTATION_PORTRAIT) {
				bannerMargins = convertDpToPixel(20);
			} else {
				bannerMargins = convertDpToPixel(24);
			}

			int heightResult = 0;
			int widthResult = 0;
			LayoutParams blockParams = null;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int newWidth = width - 2*bannerMargins;

				if (this.jsonObject.has("img_vert")) {
					// Multiplying before dividing keeps integer precision; w must be nonzero.
					// Example: width 1080 at 480 dpi gives margins of 60px and newWidth 960; with
					// w=600 and h=1000, height is 1000*960/600 = 1600.
					heightResult = this.jsonObject.getJSONObject("img_vert").getInt("h") * newWidth / this.jsonObject.getJSONObject("img_vert").getInt("w");
				} else {
					heightResult = this.jsonObject.getJSONObject("img_hori").getInt("h") * newWidth / this.jsonObject.getJSONObject("img_hori").getInt("w");				
				}

				// Portrait fills the width between margins with the computed height; landscape
				// below uses the computed width and fills the height.
				blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightResult);
			} else {
				int newHeight = heightNoStatusBar - 2*bannerMargins;

				if (this.jsonObject.has("img_hori")) {
					// Example: height 1080 minus a 72px status bar gives 1008; 24dp at 480 dpi is
					// 72px, so newHeight = 864; with w=1000 and h=600, width is 1000*864/600 =
					// 1440.
					widthResult = this.jsonObject.getJSONObject("img_hori").getInt("w") * newHeight / this.jsonObject.getJSONObject("img_hori").getInt("h");
				} else {
					widthResult = this.jsonObject.getJSONObject("img_vert").getInt("w") * newHeight / this.jsonObject.getJSONObject("img_vert").getInt("h");				
				}

				blockParams = new LayoutParams(widthResult, LayoutParams.MATCH_PARENT);
			}

			blockParams.setMargins(bannerMargins, bannerMargins, bannerMargins, bannerMargins);
			blockParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			creativeView.setLayoutParams(blockParams);				
			creativeView.setAdjustViewBounds(true);
			creativeView.setScaleType(ScaleType.CENTER_CROP);
			// The id lets the close button, a sibling in centerBlock, align to this view's
			// top-right corner.
			creativeView.setId(7777);
		} catch (JSONException e) {
			DalnoNix.LogException(e);
			finishInterstitial();
		}

		// The block starts one display height below its place and slides up to it.
		this.slideInAnimation = prepareSlideInAnimation(height);

		return creativeView;
	}

	@SuppressWarnings("deprecation")
	private RelativeLayout setLoaderLayout() {
		// Sizes are in dp; tablets get the larger spinner and circle.
		int loaderSize;
		int loaderBGSize;

		if (DalnoNix.isTablet()) {
			loaderSize = 80;
			loaderBGSize = 124;
		} else {
			loaderSize = 56;
			loaderBGSize = 96;
		}

		LayoutParams loaderParams = new LayoutParams(convertDpToPixel(loaderSize), convertDpToPixel(loaderSize));
		loaderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Centers the spinner vertically in the circle: (96-56)/2 = 20dp on phones, (124-80)/2 =
		// 22dp on tablets.
		loaderParams.topMargin = convertDpToPixel((loaderBGSize-loaderSize)/2);

		this.loaderImage = new View(this);
		this.loaderImage.setBackgroundDrawable(new BitmapDrawable(getResources(), AZUtilities.getBitmapFromAsset(this, "0_2_00000.png")));
		this.loaderImage.setLayoutParams(loaderParams);

		LayoutParams loaderBGParams = new LayoutParams(convertDpToPixel(loaderBGSize), convertDpToPixel(loaderBGSize));
		loaderBGParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#35353e"));
		// 124dp is at least half of either background size, so the square background draws as a
		// circle.
		drawable.setCornerRadius(convertDpToPixel(124));
		drawable.setGradientType(GradientDrawable.RECTANGLE);

		View bgLoaderView = new View(this);
		bgLoaderView.setLayoutParams(loaderBGParams);
		bgLoaderView.setBackgroundDrawable(drawable);
		// The id lets the "loading" text be placed below the circle.
		bgLoaderView.setId(7780);

		LayoutParams loaderTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loaderTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loaderTextParams.addRule(RelativeLayout.BELOW, bgLoaderView.getId());
		loaderTextParams.topMargin = convertDpToPixel(4);

		TextView loaderText = new TextView(this);
		loaderText.setLayoutParams(loaderTextParams);
		loaderText.setText("loading");
		loaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		loaderText.setTypeface(null, Typeface.ITALIC);
		loaderText.setTextColor(Color.parseColor("#9a9aa0"));

		LayoutParams loaderLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loaderLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout loaderLayout = new RelativeLayout(this);
		loaderLayout.setLayoutParams(loaderLayoutParams);
		loaderLayout.addView(bgLoaderView);
		loaderLayout.addView(this.loaderImage);
		loaderLayout.addView(loaderText);

		// Built here alongside loaderImage and started by Starter once the layout is posted.
		this.loaderAnimation = prepareLoaderAnimation();

		return loaderLayout;
	}

	private ImageView setCloseButton() {
		int closeButtonSize;

		if (!DalnoNix.isTablet()) {
			closeButtonSize = convertDpToPixel(32);
		} else {
			closeButtonSize = convertDpToPixel(40);
		}

		LayoutParams closeParams = new LayoutParams(closeButtonSize, closeButtonSize);
		// Negative margins of half the button size move it up and right so its center sits on the
		// creative's top-right corner; for a 32dp button that is -16dp each way.
		closeParams.addRule(RelativeLayout.ALIGN_TOP, this.creativeView.getId());
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, this.creativeView.getId());
		closeParams.setMargins(0, -(closeButtonSize/2), -(closeButtonSize/2), 0);

		ImageView closeButton = new ImageView(this);
		closeButton.setImageBitmap(AZUtilities.getBitmapFromAsset(this, "close-button.png"));
		closeButton.setLayoutParams(closeParams);
		closeButton.setAdjustViewBounds(true);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button does nothing until the image is shown; then it records ad_close with
				// the tag and ad JSON and closes.
				if (!DalnoNixInterstitialActivity.this.loadingThread) {
					DalnoNix.trackEvent(DalnoNixInterstitialActivity.this, DalnoNixInterstitialActivity.this.tag, "ad_close", DalnoNixInterstitialActivity.this.jsonObject);
					finishInterstitial();
				}
			}
		});

		return closeButton;
	}

	private AnimationSet prepareLoaderAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation;

		// Half a turn counter-clockwise per second about the view's center, repeated forever; the
		// linear interpolator keeps the speed even.
		rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		animationSet.addAnimation(rotateAnimation);
		animationSet.setInterpolator(new LinearInterpolator());

		return animationSet;
	}

	private AnimationSet prepareBackgroundAnimation() {
		AnimationSet animationSet = new AnimationSet(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setFillAfter(true);

		// Hiding centerBlock at the start keeps the creative out of sight until the slide-in shows
		// it; animationRunning is set for the 300 ms fade.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				DalnoNixInterstitialActivity.this.centerBlock.setVisibility(View.INVISIBLE);
				DalnoNixInterstitialActivity.this.animationRunning = true;
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				DalnoNixInterstitialActivity.this.animationRunning = false;
			}
		});

		return animationSet;
	}

	private AnimationSet prepareSlideInAnimation(int height) {
		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation slideIn = new TranslateAnimation(.0f, .0f, height, .0f);
		slideIn.setDuration(500);
		animationSet.addAnimation(slideIn);
		animationSet.setFillAfter(true);

		// The slide-in makes the block visible as it starts and removes the loader from layout
		// when it ends, 500 ms later.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				DalnoNixInterstitialActivity.this.centerBlock.setVisibility(View.VISIBLE);
				DalnoNixInterstitialActivity.this.animationRunning = true;
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				DalnoNixInterstitialActivity.this.loaderLayout.setVisibility(View.GONE);
				DalnoNixInterstitialActivity.this.animationRunning = false;
			}
		});

		return animationSet;
	}

	private AnimationSet prepareOnClickAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation;

		// Fades the block from full to 20% opacity over 300 ms.
		alphaAnimation = new AlphaAnimation(1f, .2f);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);

		return animationSet;
	}

	private int convertDpToPixel(int dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi/160 and truncates; for example, 20dp at 480 dpi is 60px and 6dp at
		// 240 dpi is 9px.
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Back is consumed even when ignored; it closes with an ad_close event only once the
			// image is shown and no animation runs. Home closes without tracking only while
			// loading or animating; other keys go to the superclass.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (!this.animationRunning && !this.loadingThread) {
					DalnoNix.trackEvent(this, this.tag, "ad_close", this.jsonObject);	
					finishInterstitial();
				}
			} else {
				if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0 && (this.animationRunning || this.loadingThread)) {
					this.myWebView.stopLoading();
					finishInterstitial();
				}
				return super.onKeyUp(keyCode, event);
			}

			return true;
		}

	private static int getStatusBarHeight(Activity mActivity) {
		int result = 0;

		// Looks up the platform's status bar dimension by name; the height is 0 when the resource
		// is absent.
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {
			result = mActivity.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}

	private void finishInterstitial() {
		// Every close path goes through here; the zero transition removes the exit animation.
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Posted from setMyContentView to start the loader spin and background fade once views are
	 * attached.
	 */
	class Starter implements Runnable {
		public void run() {
			loaderImage.startAnimation(loaderAnimation);
			rootInterstitial.startAnimation(backgroundAnimation);
		}
	}

	private class AZWebViewClient extends WebViewClient {
		@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("http://play.google.com/store/apps/")) {
					url = url.replaceFirst("http://play.google.com/store/apps/", "market://");
				}

				if (url != null && url.startsWith("https://play.google.com/store/apps/")) {
					url = url.replaceFirst("https://play.google.com/store/apps/", "market://");
				}

				// Store links cancel the timeout, open through the system and close the screen;
				// returning false lets the WebView load any other URL itself.
				if (url != null && url.startsWith("market://")) {
					DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					finishInterstitial();
					return true;
				}

				return false;
			}
	}

	/**
	 * Image download used when the shared cache is off; results arrive in onPostExecute on the UI
	 * thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;

			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				DalnoNix.LogException(e);
			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// The timeout is cancelled on both outcomes; success matches the cached path's
			// onLoaded.
			DalnoNixInterstitialActivity.this.mCountDownTimer.cancel();

			if (result != null) {
				bmImage.setImageBitmap(result);
				centerBlock.startAnimation(slideInAnimation);
				DalnoNixInterstitialActivity.this.loadingThread=false;
			} else {
				finishInterstitial();
			}
		}
	}
}
