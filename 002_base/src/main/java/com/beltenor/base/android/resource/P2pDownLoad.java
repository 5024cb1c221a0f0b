package com.beltenor.base.android.resource;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * P2P get of a shared file (GET): &lt;query xmlns=".../resource"&gt;&lt;download
 * path=""/&gt;&lt;/query&gt;; the peer answers with a file transfer whose description is this
 * packet's id.
 */
public class P2pDownLoad extends TopBaseIQ {
	private String remotePath;

	public P2pDownLoad(String to, String remotePath) {
		// Shares the resource namespace with P2pBrowse, so P2pProvider parses both.
		super(to, "query", P2pBrowse.NAMESPACE);
		setType(Type.GET);
		this.remotePath = remotePath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	@Override
	public String payloadToXML() {
		// The path is escaped so a file name holding " or & stays inside the attribute.
		return "<download path=\"" + StringUtils.escapeForXML(remotePath) + "\"/>";
	}
}
