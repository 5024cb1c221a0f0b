package com.beltenor.base.android.packet;

import org.jivesoftware.smack.packet.Message;

/** A normal message of the IGRS WAN (receivers handle only normal messages); to may be null. */
public class IgrsMessage extends Message {
	public IgrsMessage(String to) {
		// Every IgrsMessage is of normal type; a caller cannot choose another type.
		super(to, Message.Type.normal);
	}
}
