package com.welvero.jds.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvero.jds.ui.R;

public class PopupWindowUtil {

	public static PopupWindow makePopupWindow(Context cx, LinearLayout layout, boolean mTouchable)
			throws Exception {
		// Width and height are set from style resource ids, not pixel sizes or layout constants.
		PopupWindow mPopupWindow = new PopupWindow(cx);

		mPopupWindow.setWidth(R.style.layout_full_width);

		mPopupWindow.setHeight(R.style.layout_full_height);

		mPopupWindow.setContentView(layout);

		// Focus is only requested when mTouchable is true.
		if (mTouchable) {
			mPopupWindow.setFocusable(true);
		}

		mPopupWindow.setOutsideTouchable(false);

		// Shown immediately, centred over the window holding layout.
		mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

		return mPopupWindow;
	}
}
