package com.beltenor.base.lan;

import com.beltenor.base.lan.packet.ResourceReplyExt;
import com.beltenor.base.lan.packet.ResourceRequestExt;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.pakects.extensions.EpgProgramListRequestExt;
import com.beltenor.base.pakects.extensions.Epg_channel_requestExt;
import com.beltenor.base.pakects.extensions.Epg_playingExy;
import com.beltenor.base.pakects.extensions.RequestTVInfoExt;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Gives the one LAN stack of the process. It also registers with Smack's ProviderManager the
 * providers of the {@code <query>} extensions the LAN stack receives, so that the link-local
 * stanza parser builds them as TopCommonPacketExtension subclasses.
 */
public class IgrsLanFactory {
	/**
	 * Ends with '/' so that NS + name forms the namespace and the provider can take back the name
	 * after the last '/'.
	 */
	private static final String NS = "http://www.igrs.org/av/";
	// requests read into their own classes
	private static final String[] KNOWN = { "playto", "control", "browse", "resources", "AAA-info", "epg-info-request",
			"epg-service-request", "epg-play-request" };
	// answers and requests that are only handed on, kept as received
	private static final String[] RELAYED = { NS + "epg-channel-total-request", NS + "epg-channel-version-request",
			NS + "epg-service-response", NS + "epg-info-response", NS + "ts-response", NS + "epg-play-response", NS + "ts-request",
			NS + "epg-channel-total-response", NS + "epg-channel-version-response", "http://www.igrs.org/lan_notify_offline" };
	/**
	 * Read and written only inside the synchronized getInstance, so at most one stack is built.
	 */
	private static IgrsLan instance;

	public static synchronized IgrsLan getInstance() {
		if (instance == null) {
			// Providers go in before the stack exists, so its first stanzas already parse into
			// their classes.
			registerProviders();
			instance = new IgrsLanImpl();
		}
		return instance;
	}

	/** Also called by a LAN device of its own (stubs/device), which parses stanzas like the stack. */
	public static void registerProviders() {
		ProviderManager providerManager = ProviderManager.getInstance();
		for (String name : KNOWN) {
			// Every extension uses the element "query"; only the namespace tells them apart.
			providerManager.addExtensionProvider("query", NS + name, new LanExtensionProvider(NS + name));
		}
		for (String namespace : RELAYED) {
			// Full namespaces here, as one of them is outside NS.
			providerManager.addExtensionProvider("query", namespace, new LanExtensionProvider(namespace));
		}
	}

	/** Reads one LAN extension; the parser stands on its start tag and ends on its end tag. */
	static class LanExtensionProvider implements PacketExtensionProvider {
		private final String namespace;

		LanExtensionProvider(String namespace) {
			this.namespace = namespace;
		}

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String name = namespace.substring(namespace.lastIndexOf('/') + 1);
			if ("playto".equals(name)) {
				ResourceMultiMediaPacketExtension ext = new ResourceMultiMediaPacketExtension();
				// fromXML must leave the parser on the end tag, as the stanza parser goes on from
				// there.
				ext.fromXML(parser);
				return ext;
			} else if ("control".equals(name)) {
				TvCommandPacketExtension ext = new TvCommandPacketExtension();
				ext.fromXML(parser);
				return ext;
			} else if ("browse".equals(name)) {
				ResourceRequestExt ext = new ResourceRequestExt();
				ext.fromXML(parser);
				return ext;
			} else if ("resources".equals(name)) {
				ResourceReplyExt ext = new ResourceReplyExt();
				ext.fromXML(parser);
				return ext;
			} else if ("AAA-info".equals(name)) {
				RequestTVInfoExt ext = new RequestTVInfoExt();
				ext.fromXML(parser);
				return ext;
			} else if ("epg-info-request".equals(name)) {
				EpgProgramListRequestExt ext = new EpgProgramListRequestExt();
				ext.fromXML(parser);
				return ext;
			} else if ("epg-service-request".equals(name)) {
				Epg_channel_requestExt ext = new Epg_channel_requestExt();
				ext.fromXML(parser);
				return ext;
			} else if ("epg-play-request".equals(name)) {
				Epg_playingExy ext = new Epg_playingExy();
				ext.fromXML(parser);
				return ext;
			}
			// Relayed extensions keep their element name, namespace and inner XML as received.
			return new DefaultExt(parser.getName(), namespace, CommonModelUtil.readInnerXml(parser));
		}
	}
}
