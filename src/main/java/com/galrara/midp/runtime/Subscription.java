/*
 * Holds a subscription's id together with the category, subject and MessageListener it was created
 * with.
 */
package com.galrara.midp.runtime;

final class Subscription {

    int iId;
    String iCategory;
    String iSubject;
    MessageListener iListener;

    Subscription(int aId, String aCategory, String aSubject,
        MessageListener aListener) {
        iId = aId;
        iCategory = aCategory;
        iSubject = aSubject;
        iListener = aListener;
    }

}
