/*
 * Carries both sides of a P2P browse in one packet type. The first constructor makes the GET
 * request with an empty file list, and the second makes the RESULT that answers it under the
 * request's packet id. payloadToXML writes the browse element with its optional path and one file
 * element per entry.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * P2P browse of a peer's share: the request (GET) &lt;query xmlns=".../resource"&gt;&lt;browse
 * path=""/&gt;&lt;/query&gt; and the answer (RESULT, same id) listing
 * &lt;file name="" path="" type="" size=""/&gt; in the browse element.
 */
public class P2pBrowse extends TopBaseIQ {
	static final String NAMESPACE = "http://www.igrs.org/spec2.0/resource";
	private String browsePath;
	private List<ResourceInfo> fileList;

	public P2pBrowse(String to, String browsePath) {
		super(to, "query", NAMESPACE);
		setType(Type.GET);
		this.browsePath = browsePath;
		this.fileList = new ArrayList<ResourceInfo>();
	}

	/**
	 * packetId must be the request's id so that the asker can match the answer. fileList is kept
	 * as given, by reference.
	 */
	public P2pBrowse(String to, String packetId, String browsePath, List<ResourceInfo> fileList) {
		super(to, "query", NAMESPACE);
		setType(Type.RESULT);
		setPacketID(packetId);
		this.browsePath = browsePath;
		this.fileList = fileList;
	}

	public String getBrowsePath() {
		return browsePath;
	}

	public List<ResourceInfo> getFileList() {
		return fileList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder("<browse");
		// A null path leaves the attribute out instead of writing an empty one.
		if (browsePath != null)
			sb.append(" path=\"").append(StringUtils.escapeForXML(browsePath)).append('"');
		sb.append('>');
		for (ResourceInfo r : fileList) {
			sb.append("<file name=\"").append(StringUtils.escapeForXML(r.getName()))
					.append("\" path=\"").append(StringUtils.escapeForXML(r.getPath()))
					.append("\" type=\"").append(r.getType())
					.append("\" size=\"").append(r.getSize()).append("\"/>");
		}
		return sb.append("</browse>").toString();
	}
}
