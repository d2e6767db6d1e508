/*
 * Holds the single platform profile, which is loaded reflectively by class name when this class
 * initializes. Any failure leaves PROFILE null. The profile supplies the runtime, exit handling
 * and resource loading.
 */
package com.galrara.j2me;

import java.io.IOException;
import java.io.InputStream;

public abstract class Profile {
	
	public static final Profile PROFILE;
	
	static {
		Profile profile = null;
		try {
			profile = (Profile) Class.forName("com.galrara.midp.runtime.MIDProfile").newInstance();
		}
		catch (Throwable ignored) {}
		PROFILE = profile;
	}

	public abstract Runtime getRuntime();
	public abstract void exit(final int aStatusCode);
	public abstract InputStream getResourceAsStream(final Class aClass, final String aName) throws IOException;

}
