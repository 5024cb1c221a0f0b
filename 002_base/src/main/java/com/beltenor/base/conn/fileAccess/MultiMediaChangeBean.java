/*
 * Carries a media change notice: whether shared files changed, whether the media database changed,
 * and the last scanner action. payloadToXML writes the three values as child items and fromXML
 * reads them back, under the element "query" and this namespace.
 */
package com.beltenor.base.conn.fileAccess;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiMediaChangeBean extends IgrsBaseBean {
	private static final long serialVersionUID = -6247117361552858428L;

	private String scanAction;

	/**
	 * Set for file events in the shared directory.
	 */
	private boolean isRequestChangeFile;
	/**
	 * Set for media-store changes.
	 */
	private boolean isMediaDbChange;

	public String getScanAction() {
		return scanAction;
	}

	public void setScanAction(String scanAction) {
		this.scanAction = scanAction;
	}

	public boolean isRequestChangeFile() {
		return isRequestChangeFile;
	}

	public void setRequestChangeFile(boolean isRequestChangeFile) {
		this.isRequestChangeFile = isRequestChangeFile;
	}

	public boolean isMediaDbChange() {
		return isMediaDbChange;
	}

	public void setMediaDbChange(boolean isMediaDbChange) {
		this.isMediaDbChange = isMediaDbChange;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "requestChangeFile",
				String.valueOf(isRequestChangeFile));
		addSingleItem(bf, "mediaDbChange", String.valueOf(isMediaDbChange));
		addSingleItem(bf, "scanAction", scanAction);
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		try {
			boolean done = false;
			// Reads until the end tag of "EPG" or "query"; other elements are stepped over.
			while (!done) {
				int eventType = parser.next();
				String tagName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("requestChangeFile")) {
						// parseBoolean yields true only for "true" in any letter case; anything
						// else, empty text included, gives false.
						isRequestChangeFile = Boolean.parseBoolean(parser
								.nextText());
					} else if (tagName.equals("mediaDbChange")) {
						isMediaDbChange = Boolean.parseBoolean(parser
								.nextText());
					} else if (tagName.equals("scanAction")) {
						// Keeps the text as read, so a scanner action round-trips unchanged.
						scanAction = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("EPG")) {
						done = true;
					} else if (tagName.equals("query")) {
						done = true;
					}
				}
			}

		} catch (XmlPullParserException e) {
			// Parse errors are printed and swallowed, so fields keep whatever was read before the
			// error.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan/multiMediaChange";
	}

}
