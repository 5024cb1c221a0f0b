/*
 * Carries a file path and a remote user JID as two single items inside a query element of the
 * transfer_file namespace. payloadToXML writes them and fromXML reads them back, both through
 * helpers inherited from IgrsBaseBean.
 */
package com.beltenor.base.jingle.beans;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.beans.IgrsBaseBean;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request to send a local file to a remote user over the P2P proxy.
 */
public class JingleFileTransferBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	private String transferFilePath;
	private String remoteUserJid;

	public String getTransferFilePath() {
		return transferFilePath;
	}

	public String getRemoteUserJid() {
		return remoteUserJid;
	}

	/** the file's type, taken from its name */
	public IgrsType.FileType getFileType() {
		// Worked out again on each call from the current path, so it changes only when fromXML
		// replaces transferFilePath.
		return IgrsTypeHelper.getFileTypeByName(transferFilePath);
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "transferFilePath", transferFilePath);
		addSingleItem(sb, "remoteUserJid", remoteUserJid);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		// A key missing from the parsed items leaves the field null, since Map.get answers null
		// for it.
		transferFilePath = items.get("transferFilePath");
		remoteUserJid = items.get("remoteUserJid");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/jingle/transfer_file";
	}
}
