package com.galrara.midp.runtime;

/**
 * Declares no fields or methods of its own.
 */
public class PeeredSystemEvent {
}
