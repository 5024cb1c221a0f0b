package com.beltenor.base.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.filter.PacketFilter;

/**
 * A remote callback list that remembers the packet filters each callback registered with.
 */
public class FilteredCallbackList<E extends IInterface> extends RemoteCallbackList<E> {
	/**
	 * Keyed by binder, as RemoteCallbackList itself is, so the same remote callback matches across
	 * calls.
	 */
	private final Map<IBinder, Set<PacketFilter>> filters = new HashMap<IBinder, Set<PacketFilter>>();

	/** adds filter to the callback's filters, registering the callback on its first filter */
	public boolean register(E callback, PacketFilter filter) {
		synchronized (filters) {
			IBinder binder = callback.asBinder();
			Set<PacketFilter> set = filters.get(binder);
			if (set == null) {
				set = new LinkedHashSet<PacketFilter>();
				// When the base list refuses the callback (killed, or its process dead) no filter
				// set is kept.
				if (!register(callback))
					return false;
				filters.put(binder, set);
			}
			set.add(filter);
			return true;
		}
	}

	/** removes filter; the callback goes when it has no filter left */
	public boolean unregister(E callback, PacketFilter filter) {
		synchronized (filters) {
			IBinder binder = callback.asBinder();
			Set<PacketFilter> set = filters.get(binder);
			if (set == null)
				return false;
			set.remove(filter);
			// The callback stays registered while any filter remains.
			if (set.isEmpty()) {
				filters.remove(binder);
				return unregister(callback);
			}
			return true;
		}
	}

	public Collection<PacketFilter> getFilters(E callback) {
		synchronized (filters) {
			Set<PacketFilter> set = filters.get(callback.asBinder());
			// A copy, so callers iterate without holding the lock.
			return set == null ? new ArrayList<PacketFilter>() : new ArrayList<PacketFilter>(set);
		}
	}

	@Override
	public void onCallbackDied(E callback) {
		synchronized (filters) {
			// The base list has already dropped a dead callback; only its filters remain to clear.
			filters.remove(callback.asBinder());
		}
	}

	@Override
	public void kill() {
		super.kill();
		synchronized (filters) {
			filters.clear();
		}
	}
}
