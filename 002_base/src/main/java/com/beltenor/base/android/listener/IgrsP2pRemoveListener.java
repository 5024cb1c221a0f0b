package com.beltenor.base.android.listener;

/** Result of a P2P remove (the remove itself sends nothing yet). */
public interface IgrsP2pRemoveListener {
}
