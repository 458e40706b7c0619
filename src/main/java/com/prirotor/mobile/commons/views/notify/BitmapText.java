package com.prirotor.mobile.commons.views.notify;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapText {
	
	 public static Bitmap drawTextOnBitmap(Resources res, int baseBitmapId, String text) {

	        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	        bitmapOptions.inScaled = false; // to disable scaling

	        Bitmap baseBitmap = BitmapFactory.decodeResource(res, baseBitmapId, bitmapOptions);

	        // get a mutable version of it, so we can draw on it!
	        baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

	        Paint p = new Paint();
	        p.setStyle(Paint.Style.FILL);
	        p.setColor(Color.WHITE);
	        p.setTextAlign(Paint.Align.CENTER);
	        p.setTextSize(20);
	        p.setDither(true);                    //set the dither to true
	        p.setAntiAlias(true);                 //set the antialias to true
	        p.setSubpixelText(true);            // set the subpixel to true

	        Canvas c = new Canvas(baseBitmap);

	        c.drawText(text, baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2 - 5, p);

        return baseBitmap;
    }

	 public static Bitmap drawTextOnBitmapScaled(Resources res, int baseBitmapId, String text,
	                                            float textSize, float verticalCorrection) {

	        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	        bitmapOptions.inScaled = true;

	        Bitmap baseBitmap = BitmapFactory.decodeResource(res, baseBitmapId, bitmapOptions);

	        // get a mutable version of it, so we can draw on it!
	        baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

	        Paint p = new Paint();
	        p.setStyle(Paint.Style.FILL);
	        p.setColor(Color.WHITE);
	        p.setTextAlign(Paint.Align.CENTER);
	        p.setTextSize(textSize);
	        p.setDither(true);                    //set the dither to true
	        p.setAntiAlias(true);                 //set the antialias to true
	        p.setSubpixelText(true);            // set the subpixel to true

	        Canvas c = new Canvas(baseBitmap);

	        c.drawText(text, baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2 - verticalCorrection, p);

	        return baseBitmap;
	    }

}
