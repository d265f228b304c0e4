// Stand-in for the rest of the AdColony SDK, a video ad service that can't be had here.
// A bitmap read from a file, resized and drawn.
package com.jirbo.adcolony;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

class AdColonyImage {
    private Bitmap bitmap;
    int width;
    int height;

    AdColonyImage(String filepath) {
        bitmap = BitmapFactory.decodeFile(filepath);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    void resize(double scale) {
        width = Math.max(1, (int) (bitmap.getWidth() * scale));
        height = Math.max(1, (int) (bitmap.getHeight() * scale));
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    void draw(Canvas canvas, int x, int y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }
}
