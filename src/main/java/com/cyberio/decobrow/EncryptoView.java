/*
 * Fills the view with the key drawable repeated in both directions. Each onDraw decodes the
 * resource, sets it as a repeating BitmapShader on the shared paint, and fills a rectangle
 * spanning the view's current size.
 */
package com.cyberio.decobrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * <code>EncryptoView</code> is a View which tiles the key bitmap over its whole area using a BitmapShader.
 */
public class EncryptoView extends View{

    /**
     * The same paint is reused for each draw, and its shader is replaced every time.
     */
    Paint paint = new Paint();

    public EncryptoView(Context context){
        super(context);
        init();
    }

    public EncryptoView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public EncryptoView(Context context, AttributeSet attrs, int defaultStyle){
        super(context, attrs, defaultStyle);
        init();

    }

    public void init(){
    }

    @Override public void onDraw(Canvas canvas) {
        Bitmap keyBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.key);
        // REPEAT on both axes tiles the bitmap. For example, a 100-pixel-wide key in a
        // 250-pixel-wide view shows two full copies and half of a third.
        BitmapShader shader = new BitmapShader(keyBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        canvas.drawRect(0, 0,this.getWidth(), this.getHeight(), paint);
    }
}
