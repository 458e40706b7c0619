/*
 * Wraps a PopupWindow with the content view, background and touch setup shared by subclasses. A
 * subclass sets its content with setContentView, calls show to configure the window, then
 * positions and displays it itself. show refuses to run until a content view is set.
 */
package com.prirotor.mobile.commons.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
	protected WindowManager windowManager;
	protected PopupWindow popupWindow;
	protected View contentView;
	protected Context context;
	protected Drawable background = null;

	public BasePopup(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		// Outside touches arrive because show enables outside touchability; they close the popup
		// and are consumed, while all other touches pass on to the content.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * On pre show
	 */
	protected void onPrepare() {
	}

	/**
	 * Prepares the popup window before it is shown
	 */
	protected void show() {
		if (contentView == null)
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");

		// Subclass hook that runs before the window settings below.
		onPrepare();

		// A background is set either way, falling back to an empty BitmapDrawable when none was
		// given.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	/**
	 * On dismiss
	 */
	protected void onDismiss() {
	}

	/**
	 * Set content view
	 */
	public void setContentView(View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}

	/**
	 * Close popup window
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
