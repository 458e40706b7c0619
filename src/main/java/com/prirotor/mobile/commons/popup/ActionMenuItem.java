/*
 * Holds the icon, title, action id and selected flag of one popup menu entry; the no-argument form
 * gives action id -1 with no title or icon.
 */
package com.prirotor.mobile.commons.popup;

import android.graphics.drawable.Drawable;

public class ActionMenuItem {
	private Drawable icon;
	private String title;
	private int actionId = -1;
	private boolean selected;
	
	public ActionMenuItem(int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}
	
	public ActionMenuItem() {
		this(-1, null, null);
	}
	
	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getActionId() {
		return actionId;
	}
	
	public boolean isSelected() {
		return selected;
	}
}
