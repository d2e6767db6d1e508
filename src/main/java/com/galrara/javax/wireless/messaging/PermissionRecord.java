/*
 * Holds the fixed permission data a message connection checks against: the send and receive
 * permission names, the length of the send argument array, and which slots take the destination
 * address and the segment count.
 */
package com.galrara.javax.wireless.messaging;

/**
 * Permission record.
 */
public final class PermissionRecord
{

    private String iSendPerm;


    private int iSendArgsTotal;


    /**
     * Both index values must be below iSendArgsTotal, since the array sized by it is written at
     * those slots.
     */
    private int iSendArgsUriIndex;


    private int iSendArgsSegmentsIndex;


    private String iReceivePerm;


    public PermissionRecord(String aSendPerm, int aSendArgsTotal, int aSendArgsUriIndex, int aSendArgsSegmentsIndex, String aReceivePerm)
    {
        iSendPerm = aSendPerm;
        iSendArgsTotal = aSendArgsTotal;
        iSendArgsUriIndex = aSendArgsUriIndex;
        iSendArgsSegmentsIndex = aSendArgsSegmentsIndex;
        iReceivePerm = aReceivePerm;
    }


    public String getSendPerm()
    {
        return iSendPerm;
    }


    public int getSendArgsTotal()
    {
        return iSendArgsTotal;
    }


    public int getSendArgsUriIndex()
    {
        return iSendArgsUriIndex;
    }


    public int getSendArgsSegmentsIndex()
    {
        return iSendArgsSegmentsIndex;
    }


    public String getReceivePerm()
    {
        return iReceivePerm;
    }
}
