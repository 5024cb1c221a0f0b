// Stand-in for the link-local XMPP layer's mDNS service (org.jivesoftware.smack.JmDNSService), over org.jmdns:jmdns.
package org.jivesoftware.smack;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * LLService whose presence is an mDNS "_presence._tcp.local." service (TXT: txtvers, 1st, node,
 * type, status, port.p2pj) on one IPv4 address; the peers are the other services of that type.
 */
public class JmDNSService extends LLService {
	static final String SERVICE_TYPE = "_presence._tcp.local.";
	private static final long RESOLVE_TIMEOUT = 3000;

	private final JmDNS jmdns;
	private volatile ServiceInfo serviceInfo;

	private final ServiceListener serviceListener = new ServiceListener() {
		public void serviceAdded(ServiceEvent event) {
			addPresence(toPresence(event.getName(), event.getInfo()));
			// sends the query only; the answer comes as serviceResolved
			jmdns.requestServiceInfo(SERVICE_TYPE, event.getName(), 1);
		}

		public void serviceRemoved(ServiceEvent event) {
			removePresence(event.getName());
		}

		public void serviceResolved(ServiceEvent event) {
			addPresence(toPresence(event.getName(), event.getInfo()));
		}
	};

	private JmDNSService(LLPresence presence, JmDNS jmdns) {
		super(presence);
		this.jmdns = jmdns;
	}

	/** Starts mDNS on the given address; init then announces the presence under serviceName. */
	public static LLService create(LLPresence presence, InetAddress bindAddress, String serviceName) throws XMPPException {
		presence.setServiceName(serviceName);
		try {
			return new JmDNSService(presence, JmDNS.create(bindAddress, "ll-" + bindAddress.getHostAddress().replace('.', '-')));
		} catch (IOException e) {
			throw new XMPPException(e);
		}
	}

	@Override
	protected void registerService() throws XMPPException {
		announce();
		jmdns.addServiceListener(SERVICE_TYPE, serviceListener);
	}

	private void announce() throws XMPPException {
		ServiceInfo info = ServiceInfo.create(SERVICE_TYPE, presence.getServiceName(), presence.getPort(), 0, 0, presence.toTXT());
		try {
			jmdns.registerService(info);
		} catch (IOException e) {
			throw new XMPPException(e);
		}
		// mDNS renames the service on a name conflict
		presence.setServiceName(info.getName());
		serviceInfo = info;
	}

	@Override
	public void reannounceService(String serviceName) throws XMPPException {
		ServiceInfo old = serviceInfo;
		presence.setServiceName(serviceName);
		announce();
		if (old != null)
			jmdns.unregisterService(old);
	}

	@Override
	public void makeUnavailable() {
		ServiceInfo info = serviceInfo;
		serviceInfo = null;
		if (info != null)
			jmdns.unregisterService(info);
	}

	@Override
	public void reannounceExitsPresence(String serviceName) {
		resolve(serviceName);
	}

	@Override
	public void refreshPresenceData(LLPresence p) {
		resolve(p.getServiceName());
	}

	/** Queries the peer's record in the background: updates the presence, or removes it if nobody answers. */
	private void resolve(final String serviceName) {
		if (serviceName == null)
			return;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ServiceInfo info = jmdns.getServiceInfo(SERVICE_TYPE, serviceName, RESOLVE_TIMEOUT);
				if (info == null)
					removePresence(serviceName);
				else
					addPresence(toPresence(serviceName, info));
			}
		}, "JmDNSService resolve");
		thread.setDaemon(true);
		thread.start();
	}

	private static LLPresence toPresence(String serviceName, ServiceInfo info) {
		LLPresence p = new LLPresence(serviceName);
		// a record known in part (an address before the TXT data) gives the name only
		if (info == null || !info.hasData())
			return p;
		p.setNick(info.getPropertyString("1st"));
		p.setType(info.getPropertyString("type"));
		p.setNode(info.getPropertyString("node"));
		Inet4Address[] addresses = info.getInet4Addresses();
		if (addresses.length > 0)
			p.setHost(addresses[0].getHostAddress());
		p.setPort(info.getPort());
		return p;
	}

	@Override
	public boolean isServiceCheck() {
		return super.isServiceCheck() && serviceInfo != null;
	}

	@Override
	public void close() {
		super.close();
		jmdns.removeServiceListener(SERVICE_TYPE, serviceListener);
		try {
			jmdns.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
