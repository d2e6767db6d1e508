package com.galrara.gcf.net;

import com.galrara.gcf.ConnectionSessionBase;

/**
 * Extension of {@link com.galrara.gcf.ConnectionSessionBase ConnectionSessionBase} for
 * internet connections.
 */
public final class InternetConnectionSession
	extends ConnectionSessionBase {

	/**
	 * Single instance of {@code InternetConnectionSession}.
	 */
	private static InternetConnectionSession sSession;

	/**
	 * Creates an {@code InternetConnectionSession}.
	 *
	 */
	private InternetConnectionSession() {
	}

	/**
	 * Gets the one and only instance of {@code InternetConnectionSession}.
	 * If this instance does not exist, one is created.
	 *
	 * @return An {@code InternetConnectionSession}.
	 */
	public synchronized static InternetConnectionSession getSession() {
		// The method is synchronized, so concurrent first calls still create only one session.
		if (sSession == null) {
			sSession = new InternetConnectionSession();
		}
		return sSession;
	}

	/**
	 * This is implemented natively. The ints are passed through as given.
	 */
	protected native int _createPeer(int aCommsServerHandle, int aMidletSuiteId, int aMidletSuiteIncarnation);

	}
