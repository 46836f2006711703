package com.garmero.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app's asset font on every TextView of a view tree; buttons and edit texts are
 * TextViews too.
 */
public class Fonts {

	private final Typeface typeface;

	public Fonts(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}

	public void setupLayoutTypefaces(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupLayoutTypefaces(group.getChildAt(i));
			}
		}
	}
}
