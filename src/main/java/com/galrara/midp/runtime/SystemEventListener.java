/*
 * Declares an empty public interface with no methods.
 */
package com.galrara.midp.runtime;

public interface SystemEventListener {

}
