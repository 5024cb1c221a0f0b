package com.welvero.jds.xml;

import android.util.Xml;

import com.welvero.jds.pojo.CityCode;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads citylist.xml: &lt;province name=".."&gt; holding &lt;city name=".." code=".."/&gt;; a
 * province without cities carries its own code.
 */
public class CityCodeXml {

	/**
	 * Returns the provinces, each with its cities in getList().
	 */
	public static List<CityCode> PullXML(InputStream in) throws Exception {
		List<CityCode> list = new ArrayList<CityCode>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		CityCode province = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				// Built for every start tag; for tags other than province and city the object is
				// dropped.
				CityCode c = new CityCode(parser.getAttributeValue(null, "name"),
						parser.getAttributeValue(null, "code"));
				if ("province".equals(parser.getName())) {
					province = c;
					list.add(province);
				} else if ("city".equals(parser.getName()) && province != null) {
					province.getList().add(c);
				}
			}
			type = parser.next();
		}
		// Closes the stream, so each call needs a new one.
		in.close();
		return list;
	}

	/**
	 * Returns the provinces and cities whose name contains key and that have a code.
	 */
	public static List<CityCode> PullXMLByKey(InputStream in, String key)
			throws Exception {
		List<CityCode> result = new ArrayList<CityCode>();
		for (CityCode province : PullXML(in)) {
			List<CityCode> all = new ArrayList<CityCode>();
			// The province comes before its cities, so a matching province is listed ahead of
			// them.
			all.add(province);
			all.addAll(province.getList());
			for (CityCode c : all) {
				// The key is trimmed. An empty key matches every entry that has a code, and a
				// province without its own code never matches.
				if (c.getName() != null && c.getName().contains(key.trim())
						&& c.getCode() != null && !c.getCode().equals("")) {
					result.add(c);
				}
			}
		}
		return result;
	}
}
