// Stand-in for the link-local XMPP layer's service state listener (org.jivesoftware.smack.LLServiceStateListener).
package org.jivesoftware.smack;

/**
 * Listener type for the state of an LLService; the callers only pass it around.
 */
public interface LLServiceStateListener {
}
