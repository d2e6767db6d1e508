/*
 * Stand-in for the OS side of PlayerImpl: a player of the silent audio device (kvm.Audio), whose
 * events come back to PlayerImpl.postEvent on the "java-mma" event server's thread.
 */
package com.nokia.microedition.media;

import kvm.Audio;

final class PlayerImplNatives {
    static int _realize(int aEventSource, int aPlayer, byte[] aData) {
        return Audio.player(aEventSource, aPlayer).realize(aData);
    }

    static int _start(PlayerImpl aSelf, int aEventSource, int aPlayer) {
        return Audio.player(aEventSource, aPlayer).start(aSelf::postEvent);
    }

    static void _stop(PlayerImpl aSelf, int aEventSource, int aPlayer) {
        Audio.player(aEventSource, aPlayer).stop(aSelf::postEvent);
    }

    static void _close(PlayerImpl aSelf, int aEventSource, int aPlayer) {
        Audio.player(aEventSource, aPlayer).close(aSelf::postEvent);
    }

    static long _getMediaTime(int aEventSource, int aPlayer) {
        return Audio.player(aEventSource, aPlayer).time();
    }

    static long _setMediaTime(int aEventSource, int aPlayer, long aTime) {
        return Audio.player(aEventSource, aPlayer).setTime(aTime);
    }

    static long _getDuration(int aEventSource, int aPlayer) {
        return Audio.player(aEventSource, aPlayer).duration();
    }

    static void _setLoopCount(int aEventSource, int aPlayer, int aCount) {
        Audio.player(aEventSource, aPlayer).setLoops(aCount);
    }

    static int _setSequence(int aEventSource, int aPlayer, byte[] aSequence) {
        return Audio.player(aEventSource, aPlayer).setSequence(aSequence);
    }
}
