/*
 * Checks two routing paths of ProviderRemoteService, created under Robolectric. In the first, the
 * reader thread hands incoming packets to the app callbacks whose element and namespace filters
 * match, or whose message namespace and token match. In the second, the XMPP results handler
 * forwards a report to the ack or the result Messenger, chosen by the message's what and arg1.
 * Each test gets a newly created service that is destroyed afterwards, so registrations do not
 * carry from one test to the next. Callbacks record what they receive in blocking queues, which
 * the test polls with timeouts because delivery happens on other threads.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.common.ReaderThread;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.MXAIdentExtension;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** How answers reach the apps: the reader's callback filters and the service's results handler. */
@RunWith(RobolectricTestRunner.class)
public class StackRoutingTest {
	/**
	 * Two namespaces let one callback hold filters on both while another holds only the second, so
	 * the test can tell which filters matched.
	 */
	private static final String NS1 = "urn:test:one", NS2 = "urn:test:two";

	private ServiceController<ProviderRemoteService> controller;
	private ProviderRemoteService service;

	@Before
	public void createService() {
		// create() runs the service's onCreate, which the test needs for the reader thread and
		// results handler it uses below.
		controller = Robolectric.buildService(ProviderRemoteService.class).create();
		service = controller.get();
	}

	@After
	public void destroyService() {
		// Runs the service's onDestroy after every test, pairing with the create in createService.
		controller.destroy();
	}

	@Test
	public void readerDeliversToTheCallbacksWhoseFiltersAccept() throws Exception {
		// Goes through the binder the service hands a client, so registration takes the same path
		// an app's does.
		IProviderExporterService igrsBase = IProviderExporterService.Stub.asInterface(service.onBind(new Intent()));
		final BlockingQueue<String> a = new LinkedBlockingQueue<String>(), b = new LinkedBlockingQueue<String>();
		IgrsBaseIgrsQueryCallback callbackA = new QueryCallback(a), callbackB = new QueryCallback(b);
		// callbackA ends up with filters on NS1 and NS2 and callbackB only on NS2, so an NS2
		// answer should reach both and an NS1 answer only A.
		igrsBase.registerIQCallback(callbackA, "query", NS1);
		igrsBase.registerIQCallback(callbackA, "query", NS2);
		igrsBase.registerIQCallback(callbackB, "query", NS2);
		final BlockingQueue<String> m = new LinkedBlockingQueue<String>();
		// Registered under namespace NS1 and token t1: only a message naming both should reach m.
		igrsBase.registerMessageCallback(new IgrsBaseMessageCallback.Stub() {
			public void processMessage(IgrsBaseMessage msg) {
				m.add(msg.body);
			}
		}, NS1, "t1");
		// The reader's handler is set on its own thread after the service starts; the loop waits
		// up to 500 × 10 ms = 5 s for it before packets are fed in.
		ReaderThread reader = service.getReaderThreadWork();
		for (int i = 0; i < 500 && reader.mHandler == null; i++)
			Thread.sleep(10);

		// the reader handles packets in order: what is not delivered before a later answer never is
		reader.processPacket(result(NS1, "1"));
		reader.processPacket(result(NS2, "2"));
		// b gets only packet 2, while a receiving 1 and then 2 shows that each callback sees
		// packets in the order they were processed.
		assertEquals("2", b.poll(10, TimeUnit.SECONDS));
		assertEquals("1", a.poll(10, TimeUnit.SECONDS));
		assertEquals("2", a.poll(10, TimeUnit.SECONDS));

		// A keeps its other filter
		igrsBase.unregisterIQCallback(callbackA, "query", NS1);
		// With A's NS1 filter gone, packet 3 has no listener left; packet 4 in NS2 still reaches
		// both callbacks.
		reader.processPacket(result(NS1, "3"));
		reader.processPacket(result(NS2, "4"));
		assertEquals("4", b.poll(10, TimeUnit.SECONDS));
		assertEquals("4", a.poll(10, TimeUnit.SECONDS));
		// Had packet 3 been delivered it would have come before 4, so an empty queue here shows it
		// was dropped.
		assertNull(a.poll());
		assertNull(b.poll());

		// messages go by the consumer namespace and token they name
		reader.processPacket(message(NS1, "t2", "other token"));
		reader.processPacket(message(NS2, "t1", "other namespace"));
		reader.processPacket(message(NS1, "t1", "mine"));
		// Only the third message names both NS1 and t1; with ordered delivery, either of the first
		// two would have reached m before "mine" had it matched.
		assertEquals("mine", m.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void resultsHandlerRoutesByWhatAndArg1() {
		// what, arg1, where the report goes: A = MSN_ACK, R = MSN_RESULT, - = nowhere
		Object[][] cases = { { 10, 2000, "A" }, { 11, 21, "A" }, { 11, 22, "A" }, { 13, 22, "A" }, { 11, 23, "A" },
				{ 13, 21, "R" }, { 12, 21, "R" }, { 13, 23, "A" }, { 13, 24, "A" }, { 13, 25, "R" }, { 14, 0, "A" },
				{ 15, 0, "-" }, { 11, 24, "-" } };
		// Both Messengers append to one builder on the main looper, so got lists the reports in
		// the order they were forwarded; case {13, 21} appends "R13/21 ".
		final StringBuilder got = new StringBuilder();
		Messenger ack = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.append("A").append(msg.what).append('/').append(msg.arg1).append(' ');
			}
		});
		Messenger result = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.append("R").append(msg.what).append('/').append(msg.arg1).append(' ');
			}
		});
		StringBuilder expected = new StringBuilder();
		for (Object[] c : cases) {
			// Each case becomes a message to the results handler, carrying the case's what and
			// arg1 and both Messengers in its data.
			Message msg = service.getXMPPResultsHandler().obtainMessage((Integer) c[0], (Integer) c[1], 0);
			Bundle data = new Bundle();
			data.putParcelable("MSN_ACK", ack);
			data.putParcelable("MSN_RESULT", result);
			msg.setData(data);
			msg.sendToTarget();
			// Cases marked "-" add nothing to expected, so any report for them would make got
			// differ from expected.
			if (!"-".equals(c[2]))
				expected.append(c[2]).append(c[0]).append('/').append(c[1]).append(' ');
		}
		// the monitor's login request carries no Messenger
		service.getXMPPResultsHandler().obtainMessage(10, 2018, 0).sendToTarget();
		// Runs everything queued on the main looper, both the handler's inputs and the Messengers'
		// replies, before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected.toString(), got.toString());
	}

	/**
	 * A result IQ whose packet id is the given id, so callbacks that record packetID show which
	 * result reached them.
	 */
	private static IQImpl result(String namespace, String id) {
		IQImpl iq = new IQImpl("query", namespace, "<n>" + id + "</n>");
		iq.setPacketID(id);
		iq.setType(IQ.Type.RESULT);
		return iq;
	}

	/**
	 * A normal message whose MXAIdentExtension names the namespace and token that message
	 * callbacks are matched by.
	 */
	private static org.jivesoftware.smack.packet.Message message(String namespace, String token, String body) {
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message("me@127.0.0.1",
				org.jivesoftware.smack.packet.Message.Type.normal);
		msg.setBody(body);
		msg.addExtension(new MXAIdentExtension(namespace, token));
		return msg;
	}

	/**
	 * Adds the packet id of each query it receives to its queue.
	 */
	private static class QueryCallback extends IgrsBaseIgrsQueryCallback.Stub {
		private final BlockingQueue<String> got;

		QueryCallback(BlockingQueue<String> got) {
			this.got = got;
		}

		public void processIgrsQuery(IgrsBaseQuery iq) {
			got.add(iq.packetID);
		}
	}
}
