/*
 * Checks that the core's video interface sends recommendations, keys and TV commands to a bound
 * device as GET queries in three namespaces. It also checks that a recommendation sent to a user
 * arrives as a message in each of the user's sessions, and that queries coming from the device
 * reach the registered listeners. The Wan rule provides the servers, and the test starts the core
 * before binding a device through it. Listeners write "kind userid xml" strings into one queue, so
 * a single poll checks the kind, the sender and the payload together.
 */
package com.beltenor.base.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltenor.base.android.IgrsVideo;
import com.beltenor.base.android.listener.IgrsVideoListener;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;

/** Video recommendations, keys and TV commands between the core and a device bound to its user. */
public class IgrsVideoImplTest {
	/**
	 * The device matches queries against these namespaces, and the phone uses VIDEO as the key of
	 * the message extension.
	 */
	private static final String VIDEO = "http://www.igrs.org/extension#c3ti#video";
	private static final String KEY = "http://www.igrs.org/extension#c3ti#key";
	private static final String TV = "http://www.igrslink.com/hisense";

	@Rule
	public Wan wan = new Wan();

	@Test
	public void recommendationsKeysAndCommandsReachTheirPeers() throws Exception {
		wan.startCore();
		IgrsVideo video = wan.core.getIgrsVideo();
		final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		IgrsVideoListener listener = new IgrsVideoListener() {
			public void igrs_Command_Notify(String userid, String xml) {
				heard.add("command " + userid + " " + xml);
			}

			public void igrs_Key_Notify(String userid, String xml) {
				heard.add("key " + userid + " " + xml);
			}

			public void igrs_Video_Recommend_Notify(String userid, String xml) {
				heard.add("video " + userid + " " + xml);
			}
		};
		video.addIgrsVideoListener(listener);
		// The node is the user id with '@' escaped as \40, the same form getFullID builds. The
		// "phone" resource makes this a second session of the same user.
		Wan.Peer phone = wan.peer("alice\\40example.org", Wan.PASSWORD, "phone");
		Wan.Peer tv = wan.boundDevice("d.peer.tv.1");

		// to the device: queries
		assertEquals(2000, video.igrs_Video_Recommend_To_Device("d.peer.tv.1", "<v>1</v>"));
		assertEquals(2000, video.igrs_Key_Send_To_Device("d.peer.tv.1", "<k>1</k>"));
		assertEquals(2000, video.igrs_Send_Cmd_To_Tv("d.peer.tv.1", "<c>1</c>"));
		// The device must receive the three queries in the order they were sent. Each expected
		// string joins the namespace and the body.
		for (String expected : new String[] { VIDEO + " <v>1</v>", KEY + " <k>1</k>", TV + " <c>1</c>" }) {
			// Presence and any other non-GET packets are skipped while waiting, for up to 10 s
			// each.
			TopBaseIQ iq = tv.next(TopBaseIQ.class, q -> IQ.Type.GET.equals(q.getType()));
			assertEquals(expected, iq.getNamespace() + " " + iq.getBody());
		}
		// to the user: a message to each of the user's sessions, the core's own too
		assertEquals(2000, video.igrs_Video_Recommend_To_User(Wan.USER, "<v>2</v>"));
		// Only a message carrying the video extension counts, since the phone may receive other
		// messages first.
		Message m = phone.next(Message.class, msg -> msg.getExtension(VIDEO) != null);
		assertEquals("<v>2</v>", ((TopCommonPacketExtension) m.getExtension(VIDEO)).payloadToXML());
		// The core is itself a session of the user, so its own listener hears the recommendation,
		// with the user id as the sender.
		assertEquals("video " + Wan.USER + " <v>2</v>", heard.poll(10, TimeUnit.SECONDS));

		// from the device to the core's device session
		String core = IgrsUtil.getFullID(Wan.DEVICE, Wan.DEVICE);
		// Each pair is a namespace and the kind its listener method reports. For example, KEY must
		// give "key d.peer.tv.1 <x>key</x>", with the device's id as the sender.
		for (String[] sent : new String[][] { { VIDEO, "video" }, { KEY, "key" }, { TV, "command" } }) {
			tv.conn.sendPacket(query(core, sent[0], "<x>" + sent[1] + "</x>"));
			assertEquals(sent[1] + " d.peer.tv.1 <x>" + sent[1] + "</x>", heard.poll(10, TimeUnit.SECONDS));
		}
		// a removed listener hears nothing (listeners hear in turn, the removed one first)
		video.removeIgrsVideoListener(listener);
		// The new listener records only keys, which is the one query sent next.
		final BlockingQueue<String> heardLater = new LinkedBlockingQueue<String>();
		video.addIgrsVideoListener(new IgrsVideoListener() {
			public void igrs_Command_Notify(String userid, String xml) {
			}

			public void igrs_Key_Notify(String userid, String xml) {
				heardLater.add(xml);
			}

			public void igrs_Video_Recommend_Notify(String userid, String xml) {
			}
		});
		tv.conn.sendPacket(query(core, KEY, "<x>2</x>"));
		assertEquals("<x>2</x>", heardLater.poll(10, TimeUnit.SECONDS));
		// A poll without a wait is enough here: a removed listener would have been called before
		// the new one, so its entry would already be queued.
		assertNull(heard.poll());
	}

	/**
	 * Builds a GET query named "query" in the given namespace, whose payload is the given xml
	 * returned unchanged.
	 */
	private static IQ query(String to, String ns, final String xml) {
		IQ iq = new TopBaseIQ(to, "query", ns) {
			public String payloadToXML() {
				return xml;
			}
		};
		iq.setType(IQ.Type.GET);
		return iq;
	}
}
