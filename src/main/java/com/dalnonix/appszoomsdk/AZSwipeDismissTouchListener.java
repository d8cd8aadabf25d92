package com.dalnonix.appszoomsdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways out of the screen. A swipe past a third of the view's
 * width animates it out and calls onDismiss; a shorter one puts it back. A plain tap is not
 * consumed, so the touched view's click still fires.
 */
class AZSwipeDismissTouchListener implements View.OnTouchListener {
	private static final long ANIMATION_TIME = 200;

	private final View view;
	private final Object token;
	private final DismissCallbacks callbacks;
	private final int slop;
	private float downX;
	private boolean swiping = false;

	AZSwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		this.view = view;
		this.token = token;
		this.callbacks = callbacks;
		this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	public boolean onTouch(View touched, MotionEvent event) {
		float deltaX = event.getRawX() - downX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && Math.abs(deltaX) > slop && callbacks.canDismiss(token)) {
				swiping = true;
				// The touched view no longer sees this gesture, so it must not click at the end.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				touched.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				view.setTranslationX(deltaX);
				view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (!swiping) return false;
			swiping = false;
			if (Math.abs(deltaX) > view.getWidth() / 3) {
				view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0)
						.setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								callbacks.onDismiss(view, token);
							}
						});
			} else {
				view.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) view.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
			swiping = false;
			return false;
		default:
			return false;
		}
	}

	interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}
}
