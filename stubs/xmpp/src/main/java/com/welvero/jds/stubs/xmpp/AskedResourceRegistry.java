package com.welvero.jds.stubs.xmpp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.core.bind.handler.BindIQHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

/**
 * Part of the stand-in for the WAN's XMPP server: Vysper 0.7 makes up every resource and drops the
 * one a client asks for, but the clients here address each other by the resource they chose (a
 * device as deviceid@host/deviceid). So this registry binds the asked resource when no session holds
 * that name yet (Vysper keys resources by name alone, across all users); otherwise a made-up one,
 * which is then reachable under the asked full JID too.
 */
class AskedResourceRegistry extends ResourceRegistry {
	private static final String ASKED = "igrs.askedResource";

	/** asked full JID -> the resource bound in its place */
	private final Map<Entity, String> aliases = new ConcurrentHashMap<Entity, String>();

	/** keeps the resource the client asks for in its session, where bindSession finds it */
	static class BindHandler extends BindIQHandler {
		@Override
		protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
				SessionContext sessionContext) {
			List<XMLElement> resource = stanza.getFirstInnerElement().getInnerElementsNamed("resource");
			if (!resource.isEmpty() && resource.get(0).getInnerText() != null)
				sessionContext.putAttribute(ASKED, resource.get(0).getInnerText().getText().trim());
			return super.handleSet(stanza, serverRuntimeContext, sessionContext);
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String bindSession(SessionContext sessionContext) {
		String made = super.bindSession(sessionContext);
		String asked = (String) sessionContext.getAttribute(ASKED);
		if (asked == null || asked.length() == 0)
			return made;
		Entity wanted = new EntityImpl(sessionContext.getInitiatingEntity().getBareJID(), asked);
		synchronized (boundResources) {
			synchronized (entityResources) {
				synchronized (sessionResources) {
					if (boundResources.containsKey(asked)) {
						aliases.put(wanted, made);
						return made;
					}
					Map bound = boundResources;
					bound.put(asked, bound.remove(made));
					rename(entityResources.get(wanted.getBareJID()), made, asked);
					rename(sessionResources.get(sessionContext), made, asked);
					aliases.remove(wanted);
					return asked;
				}
			}
		}
	}

	private static void rename(List<String> resources, String from, String to) {
		resources.set(resources.indexOf(from), to);
	}

	@Override
	public List<String> getBoundResources(Entity entity, boolean considerBareID) {
		String bound = considerBareID ? null : aliases.get(entity);
		return super.getBoundResources(bound == null ? entity : new EntityImpl(entity.getBareJID(), bound),
				considerBareID);
	}

	@Override
	public boolean unbindResource(String resourceId) {
		aliases.values().remove(resourceId);
		return super.unbindResource(resourceId);
	}

	@Override
	public void unbindSession(SessionContext unbindingSessionContext) {
		if (unbindingSessionContext != null)
			aliases.values().removeAll(getResourcesForSession(unbindingSessionContext));
		super.unbindSession(unbindingSessionContext);
	}
}
