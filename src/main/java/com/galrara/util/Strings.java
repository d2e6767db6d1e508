/*
 * Shared string constants: a protocol package prefix and three short protocol names.
 */
package com.galrara.util;

public class Strings {

    public static final String COM_GALRARA_MIDP_IO_PROTOCOL_ = "com.galrara.midp.io.protocol.";
    public static final String BTL2CAP = "btl2cap";
    public static final String BTSPP = "btspp";
    public static final String BTGOEP = "btgoep";

}
