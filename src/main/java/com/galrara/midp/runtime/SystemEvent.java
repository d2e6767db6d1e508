/*
 * Declares an empty public class with no fields or methods.
 */
package com.galrara.midp.runtime;

public class SystemEvent {

}
