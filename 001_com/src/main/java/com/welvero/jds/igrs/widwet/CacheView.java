/*
 * Wraps one view and keeps the first TextView and ImageView it finds. Later calls return the
 * stored widget without searching again, whatever id they pass.
 */
package com.welvero.jds.igrs.widwet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CacheView {

	private View baseView;
	private TextView textView;
	private ImageView imageView;


	public CacheView(View view) {

		baseView = view;

	}

	public TextView getTextView(int id) {

		if (textView == null) {

			textView = (TextView) baseView.findViewById(id);

		}
		return textView;
	}

	public ImageView getImageView(int id) {

		if (imageView == null) {

			imageView = (ImageView) baseView.findViewById(id);

		}
		return imageView;

	}
}
