/*
 * Stand-in for the phone's gauge widget (javax.microedition.lcdui.Gauge): a peer in the
 * toolkit's table that holds the maximum and the value; no user changes them here.
 */
package javax.microedition.lcdui;

final class GaugeNatives {
    /** The peer of one gauge. */
    private static final class Peer {
        int iMaxValue;
        int iValue;

        Peer(int aMaxValue, int aValue) {
            iMaxValue = aMaxValue;
            iValue = aValue;
        }
    }

    static int _create(Gauge aSelf, int aToolkitHandle, Gauge aGauge, String aLabel,
            boolean aInteractive, int aMaxValue, int aValue) {
        return ToolkitNatives.objects(aToolkitHandle).add(new Peer(aMaxValue, aValue));
    }

    static int _setValue(Gauge aSelf, int aToolkitHandle, int aHandle, int aValue) {
        Peer peer = peer(aToolkitHandle, aHandle);
        if (peer == null) return -1;
        peer.iValue = aValue;
        return 0;
    }

    static int _getValue(Gauge aSelf, int aToolkitHandle, int aHandle) {
        Peer peer = peer(aToolkitHandle, aHandle);
        return (peer != null) ? peer.iValue : 0;
    }

    static int _setMaxValue(Gauge aSelf, int aToolkitHandle, int aHandle, int aMaxValue) {
        Peer peer = peer(aToolkitHandle, aHandle);
        if (peer == null) return -1;
        peer.iMaxValue = aMaxValue;
        return 0;
    }

    private static Peer peer(int aToolkitHandle, int aHandle) {
        return (Peer) ToolkitNatives.objects(aToolkitHandle).get(aHandle);
    }
}
