/*
 * Static shortcuts to the profile runtime's output stream and system properties. Both return null
 * when no profile could be loaded.
 */
package com.galrara.j2me;

import java.io.OutputStream;

public final class System {
	
	private System() {}
	
	public static OutputStream getOutput() {
		return
			Profile.PROFILE != null ? Profile.PROFILE.getRuntime().getSystemOutput() :
			null;
	}
	
	public static String getProperty(final String aPropertyName) {
		return
			Profile.PROFILE != null ? Profile.PROFILE.getRuntime().getSystemProperty(aPropertyName) :
			null;
	}

}
