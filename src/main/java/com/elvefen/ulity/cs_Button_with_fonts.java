/*
 * A Button that sets its typeface from a font file in the app's assets. Each of its three
 * constructors applies the font, whether the button is made in code or inflated from XML.
 */
package com.elvefen.ulity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class cs_Button_with_fonts extends Button {

   private void setFont(Context context){
        // Nothing caches the typeface, so every new button reads the asset again.
        Typeface t = Typeface.createFromAsset(context.getAssets(),"SignaOffcPro-Book.ttf");
        setTypeface(t);

    };
    public cs_Button_with_fonts(Context context) {
        super(context);
        setFont(context);
    }

    public cs_Button_with_fonts(Context context,AttributeSet attributeSet) {
        super(context, attributeSet);
        setFont(context);
    }

    public cs_Button_with_fonts(Context context,AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setFont(context);
    }
}
