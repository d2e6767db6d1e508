package com.nokia.mid.sound;

/**
 * A sound whose state changes reach SoundListeners.
 */
public class Sound {
}
