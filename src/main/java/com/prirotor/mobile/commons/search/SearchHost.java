/*
 * Declares what a host exposes to search code: its SearchView and a customer lookup by LatLng and
 * label.
 */
package com.prirotor.mobile.commons.search;

import android.support.v7.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;
import com.prirotor.mobile.commons.model.CustomerInterface;

public interface SearchHost {
    SearchView getSearchView();
    CustomerInterface findCustomer(LatLng mAnchorLocation, String navigateToLabel);
}
