/*
 * Creates a full-window PopupWindow around the given layout, shows it centred straight away, and
 * returns it so the caller can dismiss it later.
 */
package com.welvero.jds.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupWindowUtil {

	public static PopupWindow makePopupWindow(Context cx, LinearLayout layout, boolean mTouchable)
			throws Exception {
		// Width and height fill the window.
		PopupWindow mPopupWindow = new PopupWindow(cx);

		mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

		mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		mPopupWindow.setContentView(layout);

		// When mTouchable is false, focusability keeps the PopupWindow default.
		if (mTouchable) {
			mPopupWindow.setFocusable(true);
		}

		mPopupWindow.setOutsideTouchable(false);

		// Shows the window before returning, so the layout must be able to serve as the anchor
		// view.
		mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

		return mPopupWindow;
	}
}
