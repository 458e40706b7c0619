package com.prirotor.mobile.commons;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of ZoomButtonsController skips its constructor, so the zoom controls
 * are never made and osmdroid's MapView.setBuiltInZoomControls throws. This shadow, named in
 * robolectric.properties, replaces it with nothing, so the framework's own controller runs.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {
}
