package com.welvero.jds.stubs.xmpp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.LocalDeliveryUtils;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.ReturnErrorToSenderFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.IQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterGroup;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterStanzaUtils;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

/**
 * Part of the stand-in for the WAN's XMPP server: the IGRS 2.0 queries its clients send to the
 * server, as a Vysper module, and the plain relay of the queries clients send each other.
 * Each of the server's is an iq with one query element in its namespace, addressed to the server:
 * <ul>
 * <li>#userbind (set) &lt;deviceid/&gt;&lt;userid/&gt;&lt;verifycode/&gt;: binds the device to the
 * sender when verifycode is the device's bind code. A binding puts each on the other's roster with
 * subscription both (the device in group "device", the user in group "user"), so presence flows.</li>
 * <li>#unbind (set) &lt;userid/&gt;&lt;deviceid/&gt;&lt;verifycode/&gt;: ends the sender's binding.</li>
 * <li>#user#devicesinfo (get): the sender's devices, each &lt;device deviceid name type location/&gt;
 * (name: the roster name, else the id); #user#devicesinfo_state adds status="online|offline".</li>
 * <li>#modify#location (set, from a device) &lt;location/&gt;.</li>
 * </ul>
 * An error carries the IGRS result code as its code: 2006 unknown device, 2007 already bound, 2001
 * any other refusal (wrong bind code, no such binding).
 */
class IgrsModule extends DefaultModule {
	static final String BASIC = "http://www.igrs.org/spec2.0/basic";
	static final String USERBIND = BASIC + "#userbind";
	static final String UNBIND = BASIC + "#unbind";
	static final String DEVICES = BASIC + "#user#devicesinfo";
	static final String DEVICES_STATE = BASIC + "#user#devicesinfo_state";
	static final String LOCATION = BASIC + "#modify#location";

	private final Directory directory;
	private final AtomicLong pushes = new AtomicLong();

	IgrsModule(Directory directory) {
		this.directory = directory;
	}

	@Override
	public String getName() {
		return "igrs";
	}

	@Override
	public String getVersion() {
		return "2.0";
	}

	@Override
	protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
		for (String namespace : new String[] { USERBIND, UNBIND, DEVICES, DEVICES_STATE, LOCATION })
			dictionaries.add(new NamespaceHandlerDictionary(namespace, new Query(namespace)));
		// after the server's own queries: any other query to a client
		dictionaries.add(new DefaultHandlerDictionary(new Relay()));
	}

	/** a query to the server */
	private class Query extends DefaultIQHandler {
		private final String namespace;

		Query(String namespace) {
			this.namespace = namespace;
		}

		@Override
		protected boolean verifyNamespace(Stanza stanza) {
			return verifyInnerNamespace(stanza, namespace);
		}

		@Override
		protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
			if (!namespace.startsWith(DEVICES))
				return super.handleGet(stanza, server, session);
			StanzaBuilder reply = StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
					.startInnerElement("query", namespace);
			for (RosterItem item : directory.retrieve(session.getInitiatingEntity())) {
				Directory.Device device = directory.getDevice(item.getJid());
				if (device == null)
					continue;
				reply.startInnerElement("device", namespace).addAttribute("deviceid", item.getJid().getNode())
						.addAttribute("name", item.getName() != null ? item.getName() : item.getJid().getNode())
						.addAttribute("type", device.type).addAttribute("location", device.location);
				if (namespace.equals(DEVICES_STATE))
					reply.addAttribute("status",
							server.getPresenceCache().getForBareJID(item.getJid()) != null ? "online" : "offline");
				reply.endInnerElement();
			}
			return reply.endInnerElement().build();
		}

		@Override
		protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
			Entity sender = session.getInitiatingEntity().getBareJID();
			XMLElement query = stanza.getFirstInnerElement();
			if (namespace.equals(LOCATION)) {
				Directory.Device device = directory.getDevice(sender);
				if (device == null)
					return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, 2006);
				device.location = text(query, "location");
				return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
			}
			if (!namespace.equals(USERBIND) && !namespace.equals(UNBIND))
				return super.handleSet(stanza, server, session);
			Entity id = new EntityImpl(text(query, "deviceid"), server.getServerEnitity().getDomain(), null);
			Directory.Device device = directory.getDevice(id);
			boolean bound = directory.getContact(sender, id) != null;
			if (namespace.equals(UNBIND)) {
				if (!bound)
					return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, 2001);
				unlink(server, sender, id);
				unlink(server, id, sender);
			} else if (device == null) {
				return error(stanza, StanzaErrorCondition.ITEM_NOT_FOUND, 2006);
			} else if (!device.bindCode.equals(text(query, "verifycode"))) {
				return error(stanza, StanzaErrorCondition.NOT_AUTHORIZED, 2001);
			} else if (bound) {
				return error(stanza, StanzaErrorCondition.CONFLICT, 2007);
			} else {
				link(server, sender, id, "device");
				link(server, id, sender, "user");
				sendPresence(server, id, sender);
				sendPresence(server, sender, id);
			}
			return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
		}
	}

	/**
	 * relays a query between clients whatever their rosters say (Vysper's own relay wants a roster
	 * entry): the resource, video, key and TV queries, file transfers, the applications' real-time
	 * messages, between users and devices and between a user's sessions
	 */
	private static class Relay extends IQHandler {
		@Override
		protected boolean verifyNamespace(Stanza stanza) {
			return stanza.getTo() != null && stanza.getTo().isNodeSet();
		}

		@Override
		protected Stanza executeIQLogic(IQStanza stanza, ServerRuntimeContext server, boolean outboundStanza,
				SessionContext session) {
			if (!outboundStanza) {
				session.getResponseWriter().write(stanza);
				return null;
			}
			Entity to = stanza.getTo();
			Entity from = XMPPCoreStanzaHandler.extractSenderJID(stanza, session);
			try {
				server.getStanzaRelay().relay(to, StanzaBuilder.createForward(stanza, from, null).build(),
						new ReturnErrorToSenderFailureStrategy(server.getStanzaRelay()));
			} catch (DeliveryException e) {
				// the failure strategy answers the sender
			}
			return null;
		}
	}

	private void link(ServerRuntimeContext server, Entity owner, Entity contact, String group) {
		RosterItem item = new RosterItem(contact, null, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET,
				Collections.singletonList(new RosterGroup(group)));
		directory.addContact(owner, item);
		push(server, owner, item);
	}

	private void unlink(ServerRuntimeContext server, Entity owner, Entity contact) {
		directory.removeContact(owner, contact);
		push(server, owner, new RosterItem(contact, SubscriptionType.REMOVE));
	}

	/** tells the owner's sessions that asked for the roster of the change */
	private void push(ServerRuntimeContext server, Entity owner, RosterItem item) {
		ResourceRegistry registry = server.getResourceRegistry();
		if (registry.getBoundResources(owner, true).isEmpty())
			return;
		for (String resource : registry.getInterestedResources(owner)) {
			Stanza push = RosterStanzaUtils.createRosterItemPushIQ(new EntityImpl(owner, resource),
					"igrs" + pushes.incrementAndGet(), item);
			LocalDeliveryUtils.relayToResourceDirectly(registry, resource, push);
		}
	}

	/** sends the latest presence of each of from's sessions to the sessions of to */
	private static void sendPresence(ServerRuntimeContext server, Entity from, Entity to) {
		for (String resource : server.getResourceRegistry().getBoundResources(from, true)) {
			Entity full = new EntityImpl(from, resource);
			PresenceStanza presence = server.getPresenceCache().get(full);
			if (presence == null)
				continue;
			List<Attribute> addresses = new ArrayList<Attribute>();
			addresses.add(new Attribute("from", full.getFullQualifiedName()));
			addresses.add(new Attribute("to", to.getFullQualifiedName()));
			try {
				server.getStanzaRelay().relay(to, StanzaBuilder.createClone(presence, true, addresses).build(),
						new IgnoreFailureStrategy());
			} catch (DeliveryException e) {
				// to is offline
			}
		}
	}

	private static Stanza error(IQStanza stanza, StanzaErrorCondition condition, int code) {
		return ServerErrorResponses.getStanzaError(condition, stanza, StanzaErrorType.CANCEL, code, null, null, null);
	}

	private static String text(XMLElement query, String name) {
		List<XMLElement> elements = query.getInnerElementsNamed(name);
		if (elements.isEmpty() || elements.get(0).getInnerText() == null)
			return "";
		return elements.get(0).getInnerText().getText().trim();
	}
}
