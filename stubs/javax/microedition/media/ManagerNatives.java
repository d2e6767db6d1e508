/*
 * Stand-in for the OS side of Manager: the silent audio device (kvm.Audio).
 */
package javax.microedition.media;

import kvm.Audio;

final class ManagerNatives {
    static int _createEventSource(Manager aManager, int aServer) {
        return Audio.createSource(aServer);
    }

    /** The manager's players are those of its event source. */
    static int _createManager(Manager aManager, int aEventSource) {
        return aEventSource;
    }

    static String _getExtensionContentType(int aEventSource, int aManager, String aExtension) {
        return Audio.extensionType(aExtension);
    }

    /** The tone plays as aDuration ms of silence, which the caller does not wait for. */
    static int _playTone(int aManager, int aEventSource, int aNote, int aDuration, int aVolume) {
        return 0;
    }

    /** Properties are ignored. */
    static int _createPlayer(int aManager, int aEventSource, String aType, String aProperties) {
        return Audio.createPlayer(aEventSource, aType);
    }

    static String[] _getSupportedContentTypes(int aEventSource, int aManager, String aProtocol) {
        return Audio.contentTypes(aProtocol);
    }

    static String[] _getSupportedProtocols(int aEventSource, int aManager, String aType) {
        return Audio.protocols(aType);
    }

    static void _dispose(Manager aManager, int aEventSource) {
        Audio.dispose(aEventSource);
    }

    static void _release(Manager aManager, int aEventSource) {
        Audio.release(aEventSource);
    }
}
