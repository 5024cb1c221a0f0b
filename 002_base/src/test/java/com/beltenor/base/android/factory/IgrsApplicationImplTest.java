/*
 * Exercises IgrsApplication's sending methods and listeners between a started core and two peers
 * from the Wan rule: a phone session of the core's user and a tv device bound to that user. For
 * outgoing packets, the core sends and the peer waits for a packet carrying the app's namespace,
 * whose XML and type are then compared. For incoming packets, a peer sends to the core's user or
 * device session, and the listener that matches appends a line to heard. Each send is expected to
 * return 2000.
 */
package com.beltenor.base.android.factory;

import static org.junit.Assert.assertEquals;

import com.beltenor.base.android.IgrsApplication;
import com.beltenor.base.android.packet.IgrsMessage;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Messages of the applications between the core and its peers, a session of the same user on a
 * phone and a device bound to the user: normal ones (messages) and real-time ones (IQs), each in
 * the application's namespace, to the user's session on a device or to a device.
 */
public class IgrsApplicationImplTest {
	/**
	 * The namespace every listener is registered for and every test packet carries.
	 */
	private static final String NS = "urn:example:app";

	@Rule
	public Wan wan = new Wan();
	/**
	 * Listeners append one space-joined line per packet, and tests poll with a timeout because
	 * packets arrive on other threads.
	 */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	private IgrsApplication app;
	private Wan.Peer phone;
	private Wan.Peer tv;
	/** the core's sessions, of its user and of its device */
	private final String coreUser = IgrsUtil.getFullID(Wan.USER, Wan.DEVICE);
	private final String coreDevice = IgrsUtil.getFullID(Wan.DEVICE, Wan.DEVICE);

	@Before
	public void startCoreAndPeers() throws Exception {
		wan.startCore();
		app = wan.core.getIgrsApplication();
		// The phone logs in as the core's user, under the escaped account name, with resource
		// phone.
		phone = wan.peer("alice\\40example.org", Wan.PASSWORD, "phone");
		// A device bound to the core's user, so the core can address it by its device id.
		tv = wan.boundDevice("d.peer.tv.1");
	}

	@Test
	public void normalMessagesCarryTheirXml() throws Exception {
		// The user-side listener gets the sender's user id and resource; the device-side one gets
		// the device id for both.
		app.addIgrsNormalMsgListener_To_User((user, device, ns, xml) -> heard.add("user " + user + " " + device + " " + ns + " " + xml), NS);
		app.addIgrsNormalMsgListener_To_Device((user, device, ns, xml) -> heard.add("device " + user + " " + device + " " + ns + " " + xml), NS);

		assertEquals(2000, app.igrs_Send_Normal_Msg_To_User(Wan.USER, "phone", NS, "<a>1</a>"));
		// The phone waits for the next message with an NS extension, and that extension's payload
		// XML is compared.
		assertEquals("<a>1</a>", payload(phone.next(Message.class, m -> m.getExtension(NS) != null).getExtension(NS)));
		assertEquals(2000, app.igrs_Send_Normal_Msg_To_Device("d.peer.tv.1", NS, "<a>2</a>"));
		assertEquals("<a>2</a>", payload(tv.next(Message.class, m -> m.getExtension(NS) != null).getExtension(NS)));
		// the device's own session sends too
		Message fromDevice = message(phone.conn.getUser(), "<a>3</a>");
		// Sent from the core's device session, so the phone sees the DEVICE id as the sender's
		// user.
		assertEquals(2000, wan.core.sendPacketFromDevice(fromDevice));
		assertEquals(Wan.DEVICE, IgrsUtil.getUserIdByFullID(phone.next(Message.class, m -> m.getPacketID().equals(fromDevice.getPacketID())).getFrom()));

		// Addressed to the core's user session, so the user listener fires with the phone's user
		// and resource.
		phone.conn.sendPacket(message(coreUser, "<b>1</b>"));
		assertEquals("user " + Wan.USER + " phone " + NS + " <b>1</b>", heard.poll(10, TimeUnit.SECONDS));
		// Addressed to the core's device session, so the device listener fires with the tv's id
		// twice.
		tv.conn.sendPacket(message(coreDevice, "<b>2</b>"));
		assertEquals("device d.peer.tv.1 d.peer.tv.1 " + NS + " <b>2</b>", heard.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void realTimeMessagesAreQueriesOfTheirType() throws Exception {
		// Real-time listeners also get the IQ type, which shows up in heard as its lower-case
		// name, such as set.
		app.addIgrsRealTimeMsgListener_To_User((user, context, ns, xml, type) -> heard.add("user " + user + " " + context + " " + ns + " " + xml + " " + type), NS);
		app.addIgrsRealTimeMsgListener_To_Device((user, context, ns, xml, type) -> heard.add("device " + user + " " + context + " " + ns + " " + xml + " " + type), NS);

		assertEquals(2000, app.igrs_Send_RealTime_Msg_To_User(Wan.USER, "phone", NS, "<a>1</a>", IgrsType.RealTimeMsgType.get));
		TopBaseIQ atPhone = phone.next(TopBaseIQ.class, iq -> NS.equals(iq.getNamespace()));
		// The type chosen in the send call becomes the IQ type at the peer: get here, set for the
		// device below.
		assertEquals(IQ.Type.GET + " <a>1</a>", atPhone.getType() + " " + atPhone.getBody());
		assertEquals(2000, app.igrs_Send_RealTime_Msg_To_Device("d.peer.tv.1", NS, "<a>2</a>", IgrsType.RealTimeMsgType.set));
		TopBaseIQ atTv = tv.next(TopBaseIQ.class, iq -> NS.equals(iq.getNamespace()));
		assertEquals(IQ.Type.SET + " <a>2</a>", atTv.getType() + " " + atTv.getBody());

		phone.conn.sendPacket(query(coreUser, IQ.Type.SET, "<b>1</b>"));
		assertEquals("user " + Wan.USER + " phone " + NS + " <b>1</b> set", heard.poll(10, TimeUnit.SECONDS));
		// an answer is a real-time message too; an error is not
		tv.conn.sendPacket(query(coreDevice, IQ.Type.ERROR, "<b>2</b>"));
		// The error is sent first, so a result line coming next in heard shows the error never
		// reached the listener.
		tv.conn.sendPacket(query(coreDevice, IQ.Type.RESULT, "<b>3</b>"));
		assertEquals("device d.peer.tv.1 d.peer.tv.1 " + NS + " <b>3</b> result", heard.poll(10, TimeUnit.SECONDS));
	}

	private static String payload(PacketExtension ext) {
		// Test packets carry a TopCommonPacketExtension, whose payloadToXML gives the inner XML
		// compared above.
		return ((TopCommonPacketExtension) ext).payloadToXML();
	}

	private static Message message(String to, final String xml) {
		// An IgrsMessage with an NS extension whose payload is exactly the given XML.
		Message m = new IgrsMessage(to);
		m.addExtension(new TopCommonPacketExtension("query", NS) {
			public String payloadToXML() {
				return xml;
			}
		});
		return m;
	}

	private static Packet query(String to, IQ.Type type, final String xml) {
		// A TopBaseIQ in NS whose body is the given XML; its type is set after construction.
		IQ iq = new TopBaseIQ(to, "query", NS) {
			public String payloadToXML() {
				return xml;
			}
		};
		iq.setType(type);
		return iq;
	}
}
