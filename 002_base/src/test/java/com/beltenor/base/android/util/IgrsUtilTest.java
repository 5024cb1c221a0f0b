package com.beltenor.base.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.junit.Test;

/** The rules the WAN library rests on: result codes of server errors and the IGRS ids. */
public class IgrsUtilTest {

	/**
	 * Wraps the error as Smack reports a server error. getRetFromErrorMessage reads only the
	 * resulting message.
	 */
	private static String errorMessage(int code, String condition, String text) {
		return new XMPPException(new XMPPError(code, XMPPError.Type.CANCEL, condition, text, null)).getMessage();
	}

	@Test
	public void serverErrorsGiveIgrsCodes() {
		// the server's own code, as the error's code attribute or its text (bind: 2006 unknown device, 2007 bound)
		assertEquals(2006, IgrsUtil.getRetFromErrorMessage(errorMessage(2006, "item-not-found", null)));
		// The text "2007" wins over the code attribute 409.
		assertEquals(2007, IgrsUtil.getRetFromErrorMessage(errorMessage(409, "conflict", "2007")));
		// an account that exists, as the registration's 421
		assertEquals(2008, IgrsUtil.getRetFromErrorMessage(errorMessage(409, "conflict", null)));
		assertEquals(2001, IgrsUtil.getRetFromErrorMessage(errorMessage(401, "not-authorized", null)));
		// A connection failure without an error code, a refusal and a missing message all fall
		// back to 2001.
		assertEquals(2001, IgrsUtil.getRetFromErrorMessage("XMPPError connecting to 127.0.0.1:2222."));
		assertEquals(2001, IgrsUtil.getRetFromErrorMessage(null));
	}

	@Test
	public void idsRoundTripThroughJids() {
		String host = Config.getKey("igrs.server.host");
		String user = IgrsUtil.getFullID("alice@example.org", "d.vendor.model.imei1");
		// The '@' of the user id is escaped as \40 in the node. The resource is the device id.
		assertEquals("alice\\40example.org@" + host + "/d.vendor.model.imei1", user);
		assertEquals("alice@example.org", IgrsUtil.getUserIdByFullID(user));
		assertEquals("d.vendor.model.imei1", IgrsUtil.getResourceByFullID(user));
		String device = IgrsUtil.getFullID("d.vendor.model.imei1", "d.vendor.model.imei1");
		assertEquals("d.vendor.model.imei1@" + host + "/d.vendor.model.imei1", device);
		// A device id has no '@' and comes back unchanged.
		assertEquals("d.vendor.model.imei1", IgrsUtil.getUserIdByFullID(device));
		assertEquals("alice\\40example.org@" + host, IgrsUtil.getBareJidByUserID("alice@example.org"));
		// the server itself: its domain, which the library reports as no user
		assertEquals(host, IgrsUtil.getUserIdByFullID(host));
		// Null gives an empty id, not null.
		assertEquals("", IgrsUtil.getUserIdByFullID(null));
		// The comparisons with host above would be empty checks if the setting were empty.
		assertFalse(host.isEmpty());
	}
}
