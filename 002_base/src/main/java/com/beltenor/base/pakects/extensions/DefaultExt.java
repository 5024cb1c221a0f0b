package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

/**
 * An extension that carries a ready-made payload as it is.
 */
public class DefaultExt extends TopCommonPacketExtension {
	private String payload;

	/**
	 * A null payload gives an empty element.
	 */
	public DefaultExt(String elementName, String namespace, String payload) {
		super(elementName, namespace);
		this.payload = payload;
	}

	@Override
	public String payloadToXML() {
		return payload;
	}
}
