/*
 * Mirrors a Smack roster into two maps keyed by bare JID: entities records whether each entry is a
 * device or a user, and entrys holds its presence details. loadRoster must be called before
 * anything is cached. It detaches the previous roster's listener and then refreshes every entry.
 * After that, each roster or presence event re-reads just that JID through refresh. All map access
 * is synchronized on this object.
 */
package com.beltenor.base.wan.assets;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Cache of the server roster: each entry's kind, presence, device type and full JID. A device's
 * resource is "device" + its device type (for example "devicetv").
 */
public class AssetsEntityManager implements RosterListener {
	private Roster roster;
	private final Map<String, UserDeviceEntity> entities = new HashMap<String, UserDeviceEntity>();
	private final Map<String, ContentValues> entrys = new HashMap<String, ContentValues>();

	/** fills the cache from roster and follows its changes */
	public synchronized void loadRoster(Roster roster) {
		destroyCache();
		this.roster = roster;
		roster.addRosterListener(this);
		for (RosterEntry entry : roster.getEntries())
			refresh(entry.getUser());
	}

	public synchronized Collection<? extends UserDeviceEntity> getDeviceOrUserList(AssetRoster.EntityType type) {
		List<UserDeviceEntity> list = new ArrayList<UserDeviceEntity>();
		for (UserDeviceEntity entity : entities.values()) {
			if (entity.getType() == type)
				list.add(entity);
		}
		return list;
	}

	/** keys deviceType (device type name or absent), onOffline (Boolean), fullName (full JID) */
	public synchronized ContentValues getRosterEntrys(String jid) {
		if (jid == null)
			return null;
		// A full JID such as "u@host/devicetv" is reduced to "u@host", so a lookup with any
		// resource finds the same entry.
		return entrys.get(StringUtils.parseBareAddress(jid));
	}

	public synchronized void destroyCache() {
		if (roster != null)
			roster.removeRosterListener(this);
		roster = null;
		entities.clear();
		entrys.clear();
	}

	/**
	 * Rebuilds both map entries for one JID from the roster's current state instead of applying
	 * the event's change, so add, update and delete events can share this path. An entry that is
	 * no longer in the roster is removed. After destroyCache the roster is null and nothing
	 * happens.
	 */
	private synchronized void refresh(String user) {
		if (roster == null)
			return;
		String jid = StringUtils.parseBareAddress(user);
		RosterEntry entry = roster.getEntry(jid);
		if (entry == null) {
			entities.remove(jid);
			entrys.remove(jid);
			return;
		}
		AssetRoster.EntityType type = AssetRoster.EntityType.user;
		// Any group named "device", in any letter case, marks the entry as a device; without such
		// a group it stays a user.
		for (RosterGroup group : entry.getGroups()) {
			if (AssetRoster.EntityType.device.name().equalsIgnoreCase(group.getName()))
				type = AssetRoster.EntityType.device;
		}
		entities.put(jid, new UserDeviceEntity(jid, type));
		Presence presence = roster.getPresence(jid);
		ContentValues values = new ContentValues();
		// A missing or unavailable presence stores false and adds no fullName or deviceType key.
		values.put("onOffline", presence != null && presence.isAvailable());
		String fullName = presence != null && presence.isAvailable() ? presence.getFrom() : null;
		if (fullName != null) {
			values.put("fullName", fullName);
			String resource = StringUtils.parseResource(fullName);
			// The resource "devicetv" gives deviceType "tv". A bare "device" resource, or any
			// other resource, adds no deviceType.
			if (resource.startsWith("device") && resource.length() > "device".length())
				values.put("deviceType", resource.substring("device".length()));
		}
		entrys.put(jid, values);
	}

	public void entriesAdded(Collection<String> addresses) {
		for (String address : addresses)
			refresh(address);
	}

	public void entriesUpdated(Collection<String> addresses) {
		for (String address : addresses)
			refresh(address);
	}

	public void entriesDeleted(Collection<String> addresses) {
		for (String address : addresses)
			refresh(address);
	}

	public void presenceChanged(Presence presence) {
		refresh(presence.getFrom());
	}
}
