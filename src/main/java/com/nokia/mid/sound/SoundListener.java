package com.nokia.mid.sound;

/**
 * Told of the state changes of a Sound.
 */
public interface SoundListener {
    void soundStateChanged(Sound aSound, int aEvent);
}
