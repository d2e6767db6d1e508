package com.galrara.javax.obex;

final class FourByteTimeHeader extends FourByteHeader {
    FourByteTimeHeader(int aID, Long aValue) {
        super(aID, aValue);
        iLongValue = aValue.longValue();
    }

    FourByteTimeHeader(int aID) {
        super(aID);
    }

    /**
     * Returns the stored seconds converted to a Calendar instead of the raw Long.
     */
    protected Object getValue() {
        return TimeHeaderUtils.makeCalendar(iLongValue * 1000L);
    }
}
