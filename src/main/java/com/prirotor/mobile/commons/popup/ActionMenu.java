/*
 * Builds a popup bubble of tappable action items and places it above or below an anchor view.
 * Items are inflated into the tracks container as they are added. showAt then measures the
 * content, picks a side, places one of the two arrows under the anchor's center, picks an enter
 * animation from where that center falls on screen, and plays the overshooting track animation. A
 * click reports position and action id to the item listener and, for items not marked selected,
 * closes the popup; the actionSelected flag keeps that close from also reaching the dismiss
 * listener.
 */
package com.prirotor.mobile.commons.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirotor.mobile.commons.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup bubble
 */
public class ActionMenu extends BasePopup implements PopupWindow.OnDismissListener {

	/**
	 * Container the item views are inserted into; it must already hold a child at index 0, since
	 * the first item is added at index 1.
	 */
	private ViewGroup tracks;
	private ImageView arrowUpView;
	private ImageView arrowDownView;
	private LayoutInflater inflater;
	private List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
	/**
	 * Number of items added so far; it is the next item's position, and that value plus one is its
	 * child index in tracks.
	 */
	private int itemCount;
	private boolean animateTracks;
	private Animation trackAnimation;
	/**
	 * Set when a click closes the popup and cleared by showAt; onDismiss reads it to tell an item
	 * choice from any other close.
	 */
	private boolean actionSelected;

	/*
	 * Listeners
	 */
	private DismissListener dismissListener;
	private ActionMenuListener itemClickListener;

	/**
	 * Animation style chosen from the anchor position on screen
	 */
	private final static int ARROW_MODE_AUTO = 4;

	/**
	 * Center animation style
	 */
	private final static int ARROW_MODE_CENTER = 3;

	/**
	 * Right animation style
	 */
	private final static int ARROW_MODE_RIGHT = 2;

	/**
	 * Left animation style
	 */
	private final static int ARROW_MODE_LEFT = 1;

	private int arrowMode;


	public ActionMenu(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		trackAnimation = AnimationUtils.loadAnimation(context,
				AppResources.AnimRes.rail);

		// Overshooting interpolator
		trackAnimation.setInterpolator(new Interpolator() {

			public float getInterpolation(float t) {
				// f(t) = 1.2 - (1.55t - 1.1)^2. At t=0 this gives -0.01, the peak of 1.2 comes
				// near t=0.71, and t=1 gives 0.9975, so the tracks swing past their end point and
				// settle back.
				float x = t * 1.55f - 1.1f;

				return (1.2f - (x * x));
			}
		});

		setLayout(AppResources.LayoutRes.quickaction);
		arrowMode = ARROW_MODE_AUTO;
		animateTracks = true;
		itemCount = 0;
	}

	public ActionMenuItem getAction(int index) {
		return items.get(index);
	}

	/**
	 * Set layout
	 */
	public void setLayout(int id) {
		// Call before addActionItem, because items are inflated into the tracks of the layout that
		// is current at that time.
		contentView = (ViewGroup) inflater.inflate(id, null);
		tracks = (ViewGroup) contentView.findViewById(AppResources.IdRes.tracks);
		arrowDownView = (ImageView) contentView
				.findViewById(AppResources.IdRes.arrow_down);
		arrowUpView = (ImageView) contentView
				.findViewById(AppResources.IdRes.arrow_up);

		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(contentView);
	}

	/**
	 * Add action item
	 */
	public void addActionItem(ActionMenuItem item) {

		// Each item's list index matches the pos its click handler captures, so getAction(pos)
		// finds it again.
		items.add(item);

		final int pos = itemCount;
		final int actionId = item.getActionId();
		String title = item.getTitle();
		Drawable icon = item.getIcon();

		View container = inflater.inflate(AppResources.LayoutRes.action_item, null);

		ImageView img = (ImageView) container.findViewById(AppResources.IdRes.iv_icon);
		TextView text = (TextView) container.findViewById(AppResources.IdRes.tv_title);

		// A null icon or title hides its view, so an item may show just text, just an icon, or
		// neither.
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		container.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(ActionMenu.this, pos, actionId);
				}

				// Items marked selected leave the popup open. Otherwise the flag is set first, so
				// onDismiss skips the dismiss listener, and dismiss is posted so it runs after
				// this click has been handled.
				if (!getAction(pos).isSelected()) {
					actionSelected = true;

					v.post(new Runnable() {

						public void run() {
							dismiss();
						}
					});
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);

		tracks.addView(container, itemCount + 1);
		itemCount++;
	}

	/**
	 * Set action listener
	 */
	public void setOnItemClickListener(ActionMenuListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Set the listener told when the popup closes without a chosen item
	 */
	public void setOnDismissListener(DismissListener listener) {
		// The popup reports its closes to onDismiss only after this has been called.
		popupWindow.setOnDismissListener(this);
		dismissListener = listener;
	}

	/**
	 * Shows the popup next to the given anchor view
	 */
	public void showAt(View anchor) {
		show();

		int[] location = new int[2];

		// Cleared on each show so a choice made in an earlier showing does not silence the next
		// dismiss.
		actionSelected = false;

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		// The measured size is needed before the window is shown, both to place it and for the
		// arrow width read in positionArrow.
		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// The popup is centred across the screen width whatever the anchor's x; only the arrow
		// follows the anchor.
		int xPos = (screenWidth - rootWidth) / 2;
		// Placed above by default. If the popup is taller than the anchor's top within its parent,
		// for example 300 against 200, it goes below, at the anchor's bottom edge.
		int yPos = anchorRect.top - rootHeight;

		boolean onTop = true;

		// show on bottom
		if (rootHeight > anchor.getTop()) {
			yPos = anchorRect.bottom;
			onTop = false;
		}

		// Above the anchor the down arrow points at it; below it the up arrow does. Both steps run
		// before showAtLocation, since an animation style takes effect on the next show.
		positionArrow(onTop ? AppResources.IdRes.arrow_down : AppResources.IdRes.arrow_up, anchorRect.centerX());
		applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		if (animateTracks) {
			tracks.startAnimation(trackAnimation);
		}

	}

	/**
	 * Apply animation style
	 * 
	 * @param rootWidth
	 *            Screen width
	 * @param anchorX
	 *            Horizontal center of the anchor
	 * @param onTop
	 *            Whether the popup is shown above the anchor
	 */
	private void applyAnimationStyle(int rootWidth, int anchorX,
			boolean onTop) {
		// The arrow's left edge is compared with quarters of the screen. For width 800 the bounds
		// are 200 and 600, so 150 picks Left, 400 picks Center, and 600 picks Right because the
		// upper check is strict.
		int arrowPos = anchorX - arrowUpView.getMeasuredWidth() / 2;

		switch (arrowMode) {
		case ARROW_MODE_AUTO:
			if (arrowPos <= rootWidth / 4) {
				popupWindow
						.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Left
								: AppResources.StyleRes.Animations_PopDownMenu_Left);
			} else if (arrowPos > rootWidth / 4
					&& arrowPos < rootWidth / 4 * 3) {
				popupWindow
						.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Center
								: AppResources.StyleRes.Animations_PopDownMenu_Center);
			} else {
				popupWindow
						.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Right
								: AppResources.StyleRes.Animations_PopDownMenu_Right);
			}

			break;
		case ARROW_MODE_LEFT:
			popupWindow
					.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Left
							: AppResources.StyleRes.Animations_PopDownMenu_Left);
			break;
		case ARROW_MODE_RIGHT:
			popupWindow
					.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Right
							: AppResources.StyleRes.Animations_PopDownMenu_Right);
			break;
		case ARROW_MODE_CENTER:
			popupWindow
					.setAnimationStyle(onTop ? AppResources.StyleRes.Animations_PopUpMenu_Center
							: AppResources.StyleRes.Animations_PopDownMenu_Center);
			break;
		}
	}

	/**
	 * Position arrow
	 * 
	 * @param resId
	 *            Id of the arrow to show
	 * @param x
	 *            Horizontal center of the anchor
	 */
	private void positionArrow(int resId, int x) {
		View showArrow = (resId == AppResources.IdRes.arrow_up) ? arrowUpView
				: arrowDownView;
		View hideArrow = (resId == AppResources.IdRes.arrow_up) ? arrowDownView
				: arrowUpView;

		// Both arrows use the up arrow's measured width, which is set only after showAt has
		// measured the content.
		final int arrowWidth = arrowUpView.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		// pos arrow
		((ViewGroup.MarginLayoutParams) showArrow.getLayoutParams()).leftMargin = x
				- arrowWidth / 2;

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDismiss() {
		// Runs for every close once registered, whether from an outside touch or a posted dismiss;
		// only closes without a chosen item reach the dismiss listener.
		if (!actionSelected && dismissListener != null) {
			dismissListener.onDismissed();
		}
	}

	/**
	 * Action item click listener
	 */
	public interface ActionMenuListener {
		/**
		 *  Fired when item selected
		 */
		public void onItemClick(ActionMenu source, int pos, int actionId);
	}

	/**
	 * Listener for popup dismissal
	 */
	public interface DismissListener {
		
		/**
		 *  Called when popup menu dismissed
		 */
		public void onDismissed();
	}
}
