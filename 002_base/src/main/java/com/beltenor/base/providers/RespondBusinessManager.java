package com.beltenor.base.providers;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.protocol.IQImpl;

import org.jivesoftware.smack.packet.IQ;

/**
 * Hands recommendations and TV commands received by the stack to the apps, as RESULT IQs through
 * the reader's callbacks.
 */
public class RespondBusinessManager extends BaseModule {
	private ProviderRemoteService providerRemoteService;

	public RespondBusinessManager(String moduleName) {
		super(moduleName);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		providerRemoteService = server;
	}

	@Override
	public void start() throws IllegalStateException {
	}

	/** a recommendation from the server */
	public void respondPacketMultiMedia(IQ multiMediaIQ) {
		// The server's IQ is handed on as it is, with its sender, type and id.
		providerRemoteService.getReaderThreadWork().processPacket(multiMediaIQ);
	}

	/** a recommendation from a LAN device */
	public void respondPacketLanMultiMedia(ResourceMultiMediaPacketExtension ext) {
		// A LAN recommendation has no sender or request id, so the IQ has a null from and keeps
		// the id smack gave it.
		respond(null, null, ext);
	}

	/** a TV command from a LAN device */
	public void respondPacketCommand(String from, String packetID, TvCommandPacketExtension cmd) {
		respond(from, packetID, cmd);
	}

	private void respond(String from, String packetID, TopCommonPacketExtension ext) {
		// Element and namespace come from the extension, since apps match on that pair with
		// IQImplFilter.
		IQImpl iq = new IQImpl(ext.getElementName(), ext.getNamespace(), ext.payloadToXML());
		iq.setFrom(from);
		if (packetID != null)
			iq.setPacketID(packetID);
		// Always RESULT, whatever kind of request the extension came with.
		iq.setType(IQ.Type.RESULT);
		providerRemoteService.getReaderThreadWork().processPacket(iq);
	}
}
