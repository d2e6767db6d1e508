package com.galrara.midp.runtime;

import java.util.Vector;

/**
 * A clearinghouse for message subscriptions. Classes which need to
 * exchange messages may use this class rather than having to deal with
 * the native code.
 */
final class Clearinghouse {
    private MIDletSuiteAMS iAMS;

    private Thread iMessageHandlerThread;
    // queue of messages waiting for the handler thread
    MessageQueue iMessageQueue;

    // list of all the subscribers
    private Vector iSubscriptions;
    
    private int iNextSubscriptionId;

    /**
     * Constructs a clearinghouse.
     *
     * @param aAMS
     */
    Clearinghouse(MIDletSuiteAMS aAMS) {
    
        // aAMS is the reference to the local AMS
        this.iAMS = aAMS;

        iSubscriptions = new Vector();
    }

    /**
     * Subscribes for messages of a category and subject.
     *
     * @param aCategory
     * @param aSubject
     * @param aListener
     * @return int
     */
    synchronized int subscribe(String aCategory, String aSubject,
                               MessageListener aListener)
    {
        // Only one subscription per category and subject pair is allowed. A second subscribe
        // throws before the native side is touched.
        Subscription subscription = findSubscription(aCategory, aSubject);

        if (subscription != null) {
          throw new RuntimeException("Already subscribed");
        }

        // The native side assigns the ID. It is stored so that unsubscribe() and incoming messages
        // can find this entry.
        int id = iAMS.subscribeInternal(aCategory, aSubject);

        iSubscriptions.addElement(new Subscription(id, aCategory, aSubject, 
          aListener));
        return id;
    }


    synchronized void unsubscribe(int aId) {

        Subscription subscription = findSubscription(aId);

        // Unknown or already removed IDs are ignored.
        if (subscription == null) {
             return;
        }

        // The local entry is removed even if the native unsubscribe throws.
        try {
            iAMS.unsubscribeInternal(aId);
        } finally {
            iSubscriptions.removeElement(subscription);
        }
    }

    /**
     * Handles a message. Starts the message handler thread on first use
     * and enqueues the message.
     * 
     * @param aMessage
     */
    void message(final Message aMessage) {

      // The queue and the single handler thread are created when the first message arrives.
      if (iMessageHandlerThread == null) {

        iMessageQueue = new MessageQueue();

          iMessageHandlerThread =
              new Thread() {
                public void run() {
                  for (;;) {
                    // This loop never ends. Messages are dispatched one at a time in queue order,
                    // always on this thread rather than the caller's.
                    handleMessage(iMessageQueue.dequeue());
                  }
                }
              };

          iMessageHandlerThread.start();
      }

      iMessageQueue.enqueue(aMessage);
    }

    private Subscription findSubscription(String aCategory, String aSubject) {
        int subscriptionCount = iSubscriptions.size();

        for (int i = 0; i < subscriptionCount; i++) {
            Subscription s = (Subscription) iSubscriptions.elementAt(i);

            if (s.iCategory.equals(aCategory) &&
                s.iSubject.equals(aSubject)) {
                return s;
            }
        }

        return null;
    }


    private synchronized Subscription findSubscription(int aId) {

        int subscriptionCount = iSubscriptions.size();

        for (int i = 0; i < subscriptionCount; i++) {
            Subscription s = (Subscription) iSubscriptions.elementAt(i);

            if (s.iId == aId) {
                return s;
            }
        }

        return null;
    }

    /**
     * Forwards the message to the listener of its subscription. Messages
     * without a matching subscription are dropped and listener errors
     * are ignored.
     *
     * @param aMessage the message to forward
     */
    final void handleMessage(final Message aMessage) {
    
        // The lookup happens at delivery time, so a message queued before its unsubscribe is
        // dropped.
        Subscription subscription = findSubscription(aMessage.iSubscriptionId);
        if (subscription == null) {
            return;
        }

        try {

            // Anything a listener throws is swallowed, so one failing listener cannot stop the
            // handler thread.
            subscription.iListener.message(subscription.iCategory,
                      subscription.iSubject, aMessage.iType, aMessage.iMessage);
            
        } catch (Throwable e) {
        }
    }
}
