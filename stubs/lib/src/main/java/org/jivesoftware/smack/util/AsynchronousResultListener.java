// Stand-in for the link-local XMPP layer's result callback (org.jivesoftware.smack.util.AsynchronousResultListener).
package org.jivesoftware.smack.util;

/**
 * Result of a job that finishes or fails later: 2000 means ok, 2001 means failed.
 */
public interface AsynchronousResultListener {
	void back(int resultCode);
}
