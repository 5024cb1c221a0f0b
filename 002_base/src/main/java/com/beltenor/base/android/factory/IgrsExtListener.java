package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.PacketExtension;

/** A normal message's extension of a namespace registered with the core. */
interface IgrsExtListener {
	/**
	 * ns is the registered namespace this extension matched, so one listener can serve several
	 * namespaces.
	 */
	void processExt(String from, String ns, PacketExtension ext);
}
