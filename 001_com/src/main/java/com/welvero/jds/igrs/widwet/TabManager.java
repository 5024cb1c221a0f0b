/*
 * Base tab-change listener whose callback deliberately does nothing.
 */
package com.welvero.jds.igrs.widwet;

import android.widget.TabHost;

/**
 * 监听TabHost的选中变化
 */
public abstract class TabManager implements TabHost.OnTabChangeListener {

	@Override
	public void onTabChanged(String tabId) {
	}

}
