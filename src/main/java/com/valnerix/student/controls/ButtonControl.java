/*
 * A button that takes its typeface from a font file in the app's assets, named by the customFont
 * attribute in its XML layout. The two constructors that receive attributes read that name, put
 * fonts/ before it, and pass the path to the public setCustomFont. That method loads the typeface
 * and applies it, or logs the failure and returns false. The context-only constructor applies no
 * font, so code that builds the button that way must call setCustomFont itself.
 */
package com.valnerix.student.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.valnerix.student.R;

public class ButtonControl extends AppCompatButton {

    private static final String TAG = "Button";

    public ButtonControl(Context context) {
        super(context);
    }

    public ButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ButtonControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    // reads the font name from the ViewControl attributes and applies it from assets/fonts
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.ViewControl);
        // An unset attribute gives null, making the path "fonts/null", which fails and logs.
        String customFont = typedArray.getString(R.styleable.ViewControl_customFont);
        setCustomFont(ctx, "fonts/" + customFont);
        // The TypedArray is released only after the name has been read from it; reading it after
        // recycle is not allowed.
        typedArray.recycle();
    }

    public boolean setCustomFont(Context ctx, String asset) {

        Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            // On failure setTypeface is skipped and the button keeps the typeface it already had.
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
