/*
 * Base for list adapters that can remove and insert items; setItems does nothing unless a subclass
 * overrides it.
 */
package com.prirotor.mobile.commons.views.adapters;

import android.widget.BaseAdapter;

import com.prirotor.mobile.commons.model.CustomerInterface;

import java.util.List;

public abstract class CustomerListAdapter extends BaseAdapter {
	abstract public void removeItem(Object item);
	abstract public void insertItem(Object item, int index);
	public void setItems(List<CustomerInterface> items)
	{
		
	}
}
