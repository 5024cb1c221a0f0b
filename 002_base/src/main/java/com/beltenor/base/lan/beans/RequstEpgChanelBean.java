/*
 * Writes one service element per channel, each with serviceId, frequency, serviceName and type
 * items, and rebuilds EPGService objects from the service records when parsing. The channel list
 * is final. Apart from fromXML, the only way to fill it is through the list that getServices
 * returns, before payloadToXML is called.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Channel list answered by a TV (epg-service-response), one {@code <service>} item per channel.
 */
public class RequstEpgChanelBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private final List<EPGService> services = new ArrayList<EPGService>();

	/**
	 * Returns the live list, not a copy, so changes made through it show up in the next
	 * payloadToXML.
	 */
	public List<EPGService> getServices() {
		return services;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		for (EPGService service : services) {
			service.appendTo(sb);
		}
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		// The map of plain items returned here is not used; only the records gathered under
		// service elements matter.
		CommonModelUtil.readItems(parser, getChildElement(), "service", records);
		for (Map<String, String> record : records) {
			// Each record gives one channel, even a record with none of the known items, whose
			// fields then stay null. Results are appended, so a second fromXML adds to the
			// channels already held.
			EPGService service = new EPGService();
			service.setServiceId(record.get("serviceId"));
			service.setFrequency(record.get("frequency"));
			service.setServiceName(record.get("serviceName"));
			service.setType(record.get("type"));
			services.add(service);
		}
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/av/epg-service-response";
	}

	/** One channel. */
	public static class EPGService implements Serializable {
		private static final long serialVersionUID = 1L;
		private String serviceId;
		private String frequency;
		private String serviceName;
		private String type;

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public void setFrequency(String frequency) {
			this.frequency = frequency;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void appendTo(StringBuilder sb) {
			sb.append("<service>");
			CommonModelUtil.appendItem(sb, "serviceId", serviceId);
			CommonModelUtil.appendItem(sb, "frequency", frequency);
			CommonModelUtil.appendItem(sb, "serviceName", serviceName);
			CommonModelUtil.appendItem(sb, "type", type);
			sb.append("</service>");
		}
	}
}
