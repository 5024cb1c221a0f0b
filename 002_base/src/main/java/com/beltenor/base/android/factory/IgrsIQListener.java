package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.IQ;

/** An IQ (a TopBaseIQ) of a namespace registered with the core. */
interface IgrsIQListener {
	/**
	 * ns is the registered namespace the IQ matched, so one listener can serve several.
	 */
	void processIQ(String ns, IQ iq);
}
