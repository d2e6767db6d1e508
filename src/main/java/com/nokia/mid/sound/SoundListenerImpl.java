/*
 * Lets several listeners share one listener slot: soundStateChanged forwards each sound and event
 * to every registered listener.
 */
package com.nokia.mid.sound;

import java.util.Vector;

final class SoundListenerImpl implements SoundListener
{
    Vector iListeners;

    SoundListenerImpl()
    {
        iListeners = new Vector();
    }

    void addSoundListener(SoundListener soundListener)
    {
        iListeners.addElement(soundListener);
    }

    public void soundStateChanged(Sound sound, int event)
    {
        // Listeners are called in registration order, and one added twice is called twice.
        for(int j = 0; j < iListeners.size(); j++)
            ((SoundListener)iListeners.elementAt(j)).soundStateChanged(sound, event);

    }
}
