/*
 * Callback interface with a single method for a destroy notification.
 */
package com.galrara.midp.runtime;

public interface ToolkitObserver {

	public void destroyNotify();
	
}
