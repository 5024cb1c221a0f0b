/*
 * Parses the body of a resource-namespace query into the packet it describes. A browse element
 * yields a P2pBrowse with any file entries under it, a download element yields a P2pDownLoad, and
 * anything else yields null.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.android.util.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Makes a P2pBrowse (browse element) or a P2pDownLoad (download element) of the resource namespace. */
public class P2pProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq = null;
		String browsePath = null;
		List<ResourceInfo> fileList = new ArrayList<ResourceInfo>();
		// Set by a browse element. After the loop it replaces any download packet, so browse wins
		// when both elements appear.
		boolean browse = false;
		int depth = parser.getDepth();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("browse")) {
					browse = true;
					browsePath = parser.getAttributeValue("", "path");
				} else if (name.equals("file")) {
					// type and size are parsed as numbers, so a missing or non-numeric attribute
					// throws out of parseIQ.
					fileList.add(new ResourceInfo(parser.getAttributeValue("", "name"), parser.getAttributeValue("", "path"),
							Integer.parseInt(parser.getAttributeValue("", "type")), Long.parseLong(parser.getAttributeValue("", "size"))));
				} else if (name.equals("download")) {
					iq = new P2pDownLoad(null, parser.getAttributeValue("", "path"));
				}
			}
			event = parser.next();
		}
		// id, type and addresses are set by the caller from the iq element
		if (browse)
			iq = new P2pBrowse(null, null, browsePath, fileList);
		return iq;
	}
}
