/*
 * Builds and reads the small XML documents exchanged with the server, using Android's
 * XmlSerializer and XmlPullParser over in-memory UTF-8 streams. saveXML writes one command element
 * with five attributes inside an application root. getTokenFromXMl pulls the token out of an rsp
 * reply, and parserVersionFromXMl fills the fields of a StackProtocolCheck from a version-query
 * reply. Both readers walk the events in document order and act only on the element names they
 * look for.
 */
package com.beltenor.base.common;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullParserServerUtil {

	public static String saveXML(String ctrl_key,String type,String param,String ctrl,String value ) throws Exception {

        ByteArrayOutputStream ou = new ByteArrayOutputStream();
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(ou, "UTF-8"));
        
	    XmlSerializer serializer = Xml.newSerializer();
	    serializer.setOutput(bw);
	    // startDocument is not called, so the output has no XML declaration. It is just the
	    // application element holding one empty command element.
	    serializer.startTag("", "application");
	    serializer.attribute("", "xmlns", "http://www.igrslink.com/tv#command");
	        serializer.startTag("", "command");
	        serializer.attribute("", "class", ctrl_key);
	        serializer.attribute("", "type", type);
	        serializer.attribute("", "param", param);
	        serializer.attribute("", "ctrl", ctrl);
	        serializer.attribute("", "value", value);
	        serializer.endTag("", "command");
	        serializer.endTag("", "application");
	    // Flushing before close pushes the serializer's buffered text into the byte stream that
	    // toString reads.
	    bw.flush();
	    bw.close();
	    return ou.toString();
	}
	
	/**
	 * 获取Token串
	 * @param xmlDate
	 * @return
	 */
	public static String getTokenFromXMl(String xmlDate) throws Exception{
		InputStream is = new ByteArrayInputStream(xmlDate.getBytes());
		String t = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		loop:
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// t becomes "ok" only when the first attribute value of rsp is ok. Otherwise it
				// stays null, later token elements are skipped, and a rejected reply returns null.
				if ("rsp".equals(name)) {
					Log.i("10",parser.getAttributeValue(0));
					if (parser.getAttributeValue(0).equals("ok"))
						t = parser.getAttributeValue(0);
				}
				if ("ok".equals(t)) {
					// After a successful rsp, the token's text replaces t and is returned. For
					// example, an rsp whose first attribute is ok, holding a token with text abc,
					// gives abc. An ok rsp with no token returns "ok" itself.
					if ("token".equals(name)) {
						t = parser.nextText();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String n = parser.getName();
				if (n.equalsIgnoreCase("token")) {
					//读到token结束
					break loop;
				}
				break;
			}
				eventType = parser.next();
		}
		is.close();
		return t;
	}
	
	
	/**
	 * 解析服务器上的协议栈版本,文件名，文件大小
	 * @param xmlDate
	 * @return
	 */
	public static String parserVersionFromXMl(String xmlDate,StackProtocolCheck mVersion){
		InputStream is = new ByteArrayInputStream(xmlDate.getBytes());
		String t = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			loop:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// t is set only when the first attribute of rsp has the value state, so it is
					// null for other replies. isCurrentVersionCheck reads the filled fields and
					// does not use this return value.
					if ("rsp".equals(name)) {
						if (parser.getAttributeValue(0).equals("state"))
							t = parser.getAttributeValue(0);
					}
					// Tag names match ignoring case. A non-numeric fileSize throws
					// NumberFormatException, which is caught below, and any fields already set
					// stay in place.
					if (name.equalsIgnoreCase("fileName")) {
						mVersion.fileName=parser.nextText();
					}
					if (name.equalsIgnoreCase("fileSize")) {
							mVersion.fileSize=Integer.parseInt(parser.nextText());
					}
					if (name.equalsIgnoreCase("fileVersion")) {
						mVersion.hostVersion=parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String n = parser.getName();
					// Parsing stops at the closing rsp tag, so elements after it are not read.
					if (n.equalsIgnoreCase("rsp")) {
						//读到rsp结束
						break loop;
					}
					break;
				}
					eventType = parser.next();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return t;
	}	
}
