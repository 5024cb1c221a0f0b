package com.welvero.jds.stubs.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.StanzaWriterProtocolEncoder;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.cryptography.TLSContextFactory;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.compatibility.jabber_iq_auth.JabberIQAuthDictionary;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;

import com.beltenor.stubs.register.RegisterServer;

/**
 * Stand-in for the WAN's XMPP server (the IGRS server the stack and android/factory log in to): the
 * served Apache Vysper 0.7 on a loopback address, with in-band registration (XEP-0077), rosters,
 * service discovery, the IGRS queries (IgrsModule) and the account portal (AccountPortal). Users and
 * devices live in memory. Assembled here as Vysper's XMPPServer does, but with the resource a client
 * asks for (AskedResourceRegistry) and listening on the given address only.
 * Vysper takes SASL only after STARTTLS (see tlsContext).
 *
 * Run: IgrsXmppServer [settings.properties...], keys (those of the stack's server_config.properties)
 * xmppServer and xmppPort (where it listens), pref_host (its domain), httpServer and httpPort (the
 * portal); default 127.0.0.1, 5222, 127.0.0.1, 127.0.0.1, 8080. With cloudLoginAdress it serves the
 * cloud login there too (CloudLogin); with igrs.register.url (the WAN library's config.properties)
 * the registration server there on its accounts (startRegister).
 */
public class IgrsXmppServer {
	private static final String KEY_PASSWORD = "igrs-stand-in";
	private static SSLContext tlsContext;

	private final String host;
	private int port;
	private final String domain;
	private final Directory directory = new Directory();
	private final AccountPortal portal = new AccountPortal(this);
	private DefaultServerRuntimeContext context;
	private NioSocketAcceptor acceptor;

	/** port 0 takes a free one (see getPort), kept for a restart */
	public IgrsXmppServer(String host, int port, String domain) {
		this.host = host;
		this.port = port;
		this.domain = domain;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		for (String file : args) {
			InputStream in = new FileInputStream(file);
			settings.load(in);
			in.close();
		}
		IgrsXmppServer server = new IgrsXmppServer(settings.getProperty("xmppServer", "127.0.0.1"),
				Integer.parseInt(settings.getProperty("xmppPort", "5222")), settings.getProperty("pref_host", "127.0.0.1"));
		server.start();
		server.startPortal(settings.getProperty("httpServer", "127.0.0.1"),
				Integer.parseInt(settings.getProperty("httpPort", "8080")));
		System.out.println("XMPP server " + server.getDomain() + " on " + server.host + ":" + server.getPort()
				+ ", account portal on port " + server.portal.getPort());
		if (settings.getProperty("cloudLoginAdress") != null) {
			CloudLogin cloud = new CloudLogin(server);
			cloud.start(settings.getProperty("cloudLoginAdress"));
			System.out.println("cloud login at " + cloud.getAddress());
		}
		if (settings.getProperty("igrs.register.url") != null)
			System.out.println("registration server on port " + server.startRegister(settings.getProperty("igrs.register.url")).getPort());
	}

	public void start() throws Exception {
		Entity serverEntity = new EntityImpl(null, domain, null);
		OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
		storage.add(directory);
		AskedResourceRegistry resources = new AskedResourceRegistry();

		DeliveringInternalInboundStanzaRelay internalRelay = new DeliveringInternalInboundStanzaRelay(serverEntity,
				resources, directory, null) {
			{
				// one delivery at a time: stanzas arrive in the order they were sent (Vysper's pool reorders them)
				executor = Executors.newSingleThreadExecutor();
			}
		};
		DeliveringExternalInboundStanzaRelay externalRelay = new DeliveringExternalInboundStanzaRelay();
		StanzaRelayBroker relay = new StanzaRelayBroker();
		relay.setInternalRelay(internalRelay);
		relay.setExternalRelay(externalRelay);

		ServerFeatures features = new ServerFeatures();
		features.setAuthenticationMethods(Arrays.<SASLMechanism> asList(new Plain()));
		// nothing leaves the machine
		features.setRelayingToFederationServers(false);

		List<HandlerDictionary> dictionaries = Arrays.<HandlerDictionary> asList(new BaseStreamStanzaDictionary(),
				new StartTLSStanzaDictionary(), new SASLStanzaDictionary(),
				new NamespaceHandlerDictionary(NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND,
						new AskedResourceRegistry.BindHandler()),
				new SessionStanzaDictionary(), new JabberIQAuthDictionary());
		context = new DefaultServerRuntimeContext(serverEntity, relay, features, dictionaries, resources) {
			private final StanzaProcessor inTurn = new ProtocolWorker() {
				/**
				 * a client's own unavailable presence closes its session: the clients send one only
				 * as they disconnect, and Smack 3.2.1's disconnect now and then waits for the server
				 * to close (its writer misses the wake-up that ends the stream, and its reader holds
				 * the lock that closing wants)
				 */
				@Override
				public void processStanza(ServerRuntimeContext server, final SessionContext session, Stanza stanza,
						SessionStateHolder state) {
					super.processStanza(server, session, stanza, state);
					if ("presence".equals(stanza.getName()) && "unavailable".equals(stanza.getAttributeValue("type"))
							&& stanza.getAttributeValue("to") == null)
						new Thread(() -> session.getResponseWriter().close()).start();
				}
			};

			/**
			 * each session's stanzas in turn, on its connection's thread: Vysper's own processor hands
			 * them to a pool, which takes them in any order and may answer one before the answer to
			 * the one before it has marked the stream (an XML declaration in mid-stream)
			 */
			@Override
			public StanzaProcessor getStanzaProcessor() {
				return inTurn;
			}
		};
		context.setStorageProviderRegistry(storage);
		final SSLContext tls = tlsContext();
		context.setTlsContextFactory(new TLSContextFactory() {
			public SSLContext getSSLContext() {
				return tls;
			}
		});
		context.addModule(new ServiceDiscoveryModule());
		context.addModule(new RosterModule());
		context.addModule(new InBandRegistrationModule());
		context.addModule(new IgrsModule(directory));
		relay.setServerRuntimeContext(context);
		internalRelay.setServerRuntimeContext(context);
		externalRelay.setServerRuntimeContext(context);

		acceptor = new NioSocketAcceptor();
		DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
		filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory() {
			public ProtocolEncoder getEncoder(IoSession session) {
				return new StanzaWriterProtocolEncoder() {
					/**
					 * Vysper 0.7 writes the first stanza after each stream restart as a stream opener
					 * (XML prolog, no end tag), and now and then (about one login in a hundred) its
					 * restart flag is still set past the opener, after STARTTLS, so a client's parser
					 * stops at the prolog before a stanza: only the stream element is written so here.
					 */
					public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
						Stanza stanza = ((StanzaWriteInfo) message).getStanza();
						super.encode(session, new StanzaWriteInfo(stanza, "stream".equals(stanza.getName())), out);
					}
				};
			}
		}));
		acceptor.setFilterChainBuilder(filters);
		XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
		adapter.setServerRuntimeContext(context);
		acceptor.setHandler(adapter);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(host, port));
		port = getPort();
	}

	/** the account portal of the same accounts; port 0 takes a free one (see getPortalPort) */
	public void startPortal(String portalHost, int portalPort) throws IOException {
		portal.start(portalHost, portalPort);
	}

	/** stops the portal too and closes the clients' connections; start again keeps accounts, rosters, port */
	public void stop() {
		acceptor.unbind();
		// waits for the acceptor's thread: the port is free only once it has closed its selector
		acceptor.dispose(true);
		context.getServerConnectorRegistry().close();
		portal.stop();
	}

	public int getPort() {
		return acceptor.getLocalAddress().getPort();
	}

	public int getPortalPort() {
		return portal.getPort();
	}

	public String getDomain() {
		return domain;
	}

	/** the registration server (stubs/register) started at url: the users and devices it registers are accounts here */
	public RegisterServer startRegister(String url) throws IOException {
		URL at = new URL(url);
		RegisterServer register = new RegisterServer(InetAddress.getByName(at.getHost()), at.getPort(), new RegisterServer.Accounts() {
			public boolean add(String node, String password) {
				return registerUser(node, password);
			}

			public boolean addDevice(String node, String password, String verifycode, String type) {
				return registerDevice(node, password, verifycode, type);
			}
		});
		register.start();
		return register;
	}

	/** false when the name is taken */
	public boolean registerUser(String name, String password) {
		return directory.addAccount(jid(name), password);
	}

	/** a device logs in as deviceid with password; a user binds it by its bindCode. False when taken */
	public boolean registerDevice(String deviceid, String password, String bindCode, String type) {
		return directory.addDevice(jid(deviceid), password, bindCode, type);
	}

	/** false when the user is unknown or the old password is wrong */
	public boolean changePassword(String name, String oldPassword, String password) {
		return directory.changePassword(jid(name), oldPassword, password);
	}

	/** true when the account exists and password is its password */
	boolean checkPassword(String name, String password) {
		return directory.verifyCredentials(jid(name), password, null);
	}

	boolean hasAccount(String name) {
		return directory.verifyAccountExists(jid(name));
	}

	private Entity jid(String name) {
		return new EntityImpl(name, domain, null);
	}

	/**
	 * A throw-away key for this run (one for all its servers), made by the JDK's keytool, and TLS 1.2
	 * only: a TLS 1.3 client sends its first data with its Finished, before Vysper (under MINA 2.0.2)
	 * has marked the session secured, and then the client's new stream header lies unread until it
	 * sends more.
	 */
	private static synchronized SSLContext tlsContext() throws Exception {
		if (tlsContext != null)
			return tlsContext;
		File file = File.createTempFile("igrs-xmpp", ".p12");
		file.delete();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD,
					"-alias", "igrs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=igrs").redirectErrorStream(true).start();
			keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			InputStream in = new FileInputStream(file);
			keys.load(in, KEY_PASSWORD.toCharArray());
			in.close();
		} finally {
			file.delete();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_PASSWORD.toCharArray());
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		tlsContext = new SSLContext(new SSLContextSpi() {
			protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
			}

			protected SSLSocketFactory engineGetSocketFactory() {
				return tls.getSocketFactory();
			}

			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return tls.getServerSocketFactory();
			}

			protected SSLEngine engineCreateSSLEngine() {
				return tls12(tls.createSSLEngine());
			}

			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				return tls12(tls.createSSLEngine(host, port));
			}

			protected SSLSessionContext engineGetServerSessionContext() {
				return tls.getServerSessionContext();
			}

			protected SSLSessionContext engineGetClientSessionContext() {
				return tls.getClientSessionContext();
			}
		}, tls.getProvider(), tls.getProtocol()) {
		};
		return tlsContext;
	}

	private static SSLEngine tls12(SSLEngine engine) {
		engine.setEnabledProtocols(new String[] { "TLSv1.2" });
		return engine;
	}
}
