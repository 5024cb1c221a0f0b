/*
 * Checks that IQImplFilter matches an IQImpl only by its element name and namespace. It also
 * checks that IgrsBaseIdentFilter matches only a message whose MXAIdentExtension has both its
 * namespace and its token. Ident filters compare by value, so a newly built filter finds one
 * already registered.
 */
package com.beltenor.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltenor.base.android.packet.PingIQ;

import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

/** The filters the stack routes packets by. */
public class PacketFiltersTest {
	private static final String NS = "http://www.igrs.org/license_check";

	@Test
	public void iqFilterAcceptsAnIQImplOfItsElementAndNamespace() {
		IQImplFilter filter = new IQImplFilter("query", NS);
		assertTrue(filter.accept(new IQImpl("query", NS, "")));
		// The namespace must match exactly, so one extra character rejects the packet.
		assertFalse(filter.accept(new IQImpl("query", NS + "x", "")));
		assertFalse(filter.accept(new IQImpl("other", NS, "")));
		// An IQ of another class is rejected.
		assertFalse(filter.accept(new PingIQ()));
		// A filter built with null element and namespace matches nothing, even an IQImpl with the
		// same nulls.
		assertFalse(new IQImplFilter(null, null).accept(new IQImpl(null, null, "")));
	}

	@Test
	public void identFilterAcceptsAMessageNamingItsNamespaceAndToken() {
		IgrsBaseIdentFilter filter = new IgrsBaseIdentFilter(NS, "t1");
		assertTrue(filter.accept(message(new MXAIdentExtension(NS, "t1"))));
		assertFalse(filter.accept(message(new MXAIdentExtension(NS, "t2"))));
		assertFalse(filter.accept(message(new MXAIdentExtension("urn:other", "t1"))));
		assertFalse(filter.accept(message(null)));
		// An IQImpl is rejected, so only messages are considered.
		assertFalse(filter.accept(new IQImpl("x", "mxa:ident", "")));
		// the reader looks a message's filter up by equality
		assertTrue(Collections.singletonList(filter).contains(new IgrsBaseIdentFilter(NS, "t1")));
		assertEquals(filter.hashCode(), new IgrsBaseIdentFilter(NS, "t1").hashCode());
		// A null token breaks equality, even when the namespace is the same.
		assertFalse(filter.equals(new IgrsBaseIdentFilter(NS, null)));
	}

	private static Message message(MXAIdentExtension ext) {
		Message msg = new Message("me@127.0.0.1", Message.Type.normal);
		if (ext != null)
			msg.addExtension(ext);
		return msg;
	}
}
