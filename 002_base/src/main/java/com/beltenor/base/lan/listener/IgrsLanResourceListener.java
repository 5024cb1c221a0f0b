package com.beltenor.base.lan.listener;

import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/**
 * Receives the resource list asked of a device; the list is empty when the request expired.
 */
public interface IgrsLanResourceListener {

	/**
	 * Called once for each request; an empty list means it expired.
	 */
	void processResource(List<ResourceInfo> resourceList);
}
