package com.welvero.jds.stubs.xmpp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;

/**
 * Part of the stand-in for the WAN's XMPP server (the IGRS server): its accounts and rosters in
 * memory. Users and devices sign in with a password; a device also has the bind code a user must
 * give to bind it, its type and its location. Vysper finds this as its UserAuthorization,
 * AccountManagement and RosterManager (Vysper's own in-memory rosters cannot remove an entry).
 */
class Directory implements UserAuthorization, AccountManagement, RosterManager {

	/** a registered device */
	static class Device {
		final String bindCode;
		final String type;
		volatile String location = "";

		Device(String bindCode, String type) {
			this.bindCode = bindCode;
			this.type = type;
		}
	}

	private final Map<Entity, String> passwords = new ConcurrentHashMap<Entity, String>();
	private final Map<Entity, Device> devices = new ConcurrentHashMap<Entity, Device>();
	private final Map<Entity, Map<Entity, RosterItem>> rosters = new HashMap<Entity, Map<Entity, RosterItem>>();

	/** false when the name is taken */
	boolean addAccount(Entity jid, String password) {
		return passwords.putIfAbsent(jid.getBareJID(), password) == null;
	}

	/** false when the name is taken */
	synchronized boolean addDevice(Entity jid, String password, String bindCode, String type) {
		if (!addAccount(jid, password))
			return false;
		devices.put(jid.getBareJID(), new Device(bindCode, type));
		return true;
	}

	/** null when jid is no registered device */
	Device getDevice(Entity jid) {
		return devices.get(jid.getBareJID());
	}

	/** false when the user is unknown or the old password is wrong */
	boolean changePassword(Entity jid, String oldPassword, String password) {
		return oldPassword != null && passwords.replace(jid.getBareJID(), oldPassword, password);
	}

	public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
		return passwordCleartext != null && passwordCleartext.equals(passwords.get(jid.getBareJID()));
	}

	public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
		return verifyCredentials(EntityImpl.parseUnchecked(username), passwordCleartext, credentials);
	}

	public void addUser(Entity username, String password) throws AccountCreationException {
		if (!addAccount(username, password))
			throw new AccountCreationException("account exists: " + username);
	}

	public void changePassword(Entity username, String password) throws AccountCreationException {
		if (passwords.replace(username.getBareJID(), password) == null)
			throw new AccountCreationException("no such account: " + username);
	}

	public boolean verifyAccountExists(Entity jid) {
		return passwords.containsKey(jid.getBareJID());
	}

	/** a copy of the roster, so that readers need no lock */
	public synchronized Roster retrieve(Entity jid) {
		final Map<Entity, RosterItem> items = new LinkedHashMap<Entity, RosterItem>(items(jid));
		return new Roster() {
			public Iterator<RosterItem> iterator() {
				return new ArrayList<RosterItem>(items.values()).iterator();
			}

			public RosterItem getEntry(Entity contact) {
				return items.get(contact.getBareJID());
			}
		};
	}

	public synchronized void addContact(Entity jid, RosterItem rosterItem) {
		items(jid).put(rosterItem.getJid().getBareJID(), rosterItem);
	}

	public synchronized RosterItem getContact(Entity jidUser, Entity jidContact) {
		return items(jidUser).get(jidContact.getBareJID());
	}

	public synchronized void removeContact(Entity jid, Entity jidContact) {
		items(jid).remove(jidContact.getBareJID());
	}

	private Map<Entity, RosterItem> items(Entity jid) {
		Map<Entity, RosterItem> items = rosters.get(jid.getBareJID());
		if (items == null) {
			items = new LinkedHashMap<Entity, RosterItem>();
			rosters.put(jid.getBareJID(), items);
		}
		return items;
	}
}
