/*
 * Holds EPGProgram, the serializable record of one EPG program: its eight text fields are set one
 * by one and then written out by appendTo. The outer class has no members of its own, and a caller
 * builds the program elements into its own StringBuilder.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.util.CommonModelUtil;

import java.io.Serializable;

/**
 * EPG program list of a TV.
 */
public class EPGTvListBean {

	/** One program of the EPG, written as a {@code <program>} item. */
	public static class EPGProgram implements Serializable {
		private static final long serialVersionUID = 1L;
		private String eventId;
		private String serviceId;
		private String programName;
		private String frequency;
		private String date;
		private String startTime;
		private String duration;
		private String description;

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public void setProgramName(String programName) {
			this.programName = programName;
		}

		public void setFrequency(String frequency) {
			this.frequency = frequency;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Appends eight items in a fixed order, eventId first and description last, between
		 * program tags. The caller's builder is extended in place and nothing is returned. Fields
		 * never set are passed on to appendItem as null.
		 */
		public void appendTo(StringBuilder sb) {
			sb.append("<program>");
			CommonModelUtil.appendItem(sb, "eventId", eventId);
			CommonModelUtil.appendItem(sb, "serviceId", serviceId);
			CommonModelUtil.appendItem(sb, "programName", programName);
			CommonModelUtil.appendItem(sb, "frequency", frequency);
			CommonModelUtil.appendItem(sb, "date", date);
			CommonModelUtil.appendItem(sb, "startTime", startTime);
			CommonModelUtil.appendItem(sb, "duration", duration);
			CommonModelUtil.appendItem(sb, "description", description);
			sb.append("</program>");
		}
	}
}
