/*
 * Renders text centred on a bitmap copy of a drawable and returns the original drawable and that
 * bitmap as a two-layer LayerDrawable.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class AgendaDrawableMutator {

    /**
     * create the marker
     */
    public Drawable createMarkerIcon(Drawable backgroundImage, String text) {
        // Needs a positive intrinsic size: drawables that report -1, such as plain ColorDrawables,
        // make createBitmap throw.
        Bitmap canvasBitmap = Bitmap.createBitmap(backgroundImage.getIntrinsicWidth(),
                backgroundImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas imageCanvas = new Canvas(canvasBitmap);
        Paint imagePaint = new Paint();
        imagePaint.setTextAlign(Paint.Align.CENTER);
        // Integer division: a 48-px-tall bitmap gives 24-px text.
        imagePaint.setTextSize(canvasBitmap.getHeight() / 2);
        imagePaint.setFakeBoldText(true);
        imagePaint.setARGB(0xFF, 0x0F, 0x0F, 0x0F);
        // draw paints into the drawable's current bounds, which must already be set for it to show
        // up in the bitmap.
        backgroundImage.draw(imageCanvas);
        // By precedence only ascent is halved. With height 48, descent 5 and ascent -20, yPos = 24
        // - ((5 - 10) - 10) = 39.
        int yPos = (int) ((canvasBitmap.getHeight() / 2) - ((imagePaint.descent() + imagePaint.ascent() / 2.0f) - 10.0f));
        imageCanvas.drawText(text, canvasBitmap.getWidth() / 2, yPos, imagePaint);
        Drawable[] layers = {backgroundImage, new BitmapDrawable(canvasBitmap)};

        return new LayerDrawable(layers);
    }
}
