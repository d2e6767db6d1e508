package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.URI;
import com.galrara.util.BlockingOperation;
import com.galrara.util.NativeError;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * SMS endpoint for message server mode (i.e. can send and receive).
 */
public abstract class MessageServerConnectionImpl  extends MessageClientConnectionImpl
    implements Runnable
{

    /**
     * Listener.  If null then no listener is registered.
     */
    private MessageListener iListener; // set using setMessageListener(), tested in run()


    /**
     * Thread in which listener is run in.
     */
    private Thread iListenerExecutor; // set at construction


    /**
     * Used to co-ordinate thread waiting for notify messages.  Notification
     * REQUIRED upon close.
     */
    private BlockingOperation iListenerExecutorOperation; // created at construction, waited on by run()


    /**
     * Number of messages that the server can receive without blocking.
     * <p>
     * NB synchronise on iReadOperation.
     */
    private int iMessagesOnQueue; // set by: readCompleteCallback(), decremented by: receive()


    /**
     * Number of notifications to send.
     * <p>
     * NB synchronise on iReadOperation.
     */
    private int iListenerNotificationsToMake; // set: readCompleteCallback(), setMessageListener(), decremented: run()


    /**
     * Permission record to use as appropriate for this connection.
     */
    private PermissionRecord iPermissionRecord;


    /**
     * Constructor.
     *
     * @param aSession  Session which this category of endpoint belongs to.
     * @param aUri  URI representing the endpoint.
     * @param aMode  READ/WRITE which is allowed by this endpoint.
     * @exception  IOException  If there is a problem creating/opening connection.
     */
    public MessageServerConnectionImpl(ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);

        // The superclass keeps its own record privately, so the abstract method is called a second
        // time here.
        iPermissionRecord = getPermissionRecord();

        iListenerExecutorOperation = new BlockingOperation();
        // The thread starts before any subclass constructor body runs; it waits in run() until a
        // listener is set, a read completes with a listener present, or close() is called.
        iListenerExecutor = new Thread(this);
        iListenerExecutor.start();
    }


    /**
     * From Connection.
     */
    @Override
	public void close() throws IOException
    {
        super.close();
        // The notify must follow super.close(), so that when the thread wakes it sees CLOSED and
        // exits instead of waiting again.
        iListenerExecutorOperation.notifyCompleted(); // terminate the thread running the listener
    }


    /**
     * From MessageConnection.
     */
    public void setMessageListener(MessageListener aListener) throws IOException
    {
        ensureOpen(); // will throw IOException if the endpoint isn't open

        // check that this application is allowed to receive messages

        checkSecurity(iPermissionRecord.getReceivePerm(), null); // throws SecurityException which is a runtime exception

        synchronized (iReadOperation)
        {
            // set the listener

            iListener = aListener;

            // A new listener gets one notification for each message already queued; setting null
            // stops delivery but leaves the queue count alone.
            if (null != iListener)
            {
                // listener set, do initial check for messages on the queue

                iListenerNotificationsToMake = iMessagesOnQueue;

                iListenerExecutorOperation.notifyCompleted(); // resume the thread that is running the listener
            }
        }
    }


    /**
     * From MessageConnection.
     */
    public Message receive() throws IOException, InterruptedIOException
    {
        // check that this application is allowed to receive messages

        checkSecurity(iPermissionRecord.getReceivePerm(), null); // throws SecurityException which is a runtime exception


        Message msg = null;

        synchronized (iReadOperation.getLock())
        {
            synchronized (iReadOperation)
            {
                ensureOpen();

                // The call blocks while the counter is 0; readCompleteCallback raises the
                // counter and wakes this wait.
                while (iMessagesOnQueue == 0)
                {
                    // no message is on the message queue: block until one arrives

                    iReadOperation.waitForCompletion();

                    // An error status passed to notifyCompleted by readCompleteCallback is thrown
                    // here.
                    checkError(iReadOperation.getResult());
                }

                // message available

                // protect against the message  being cancelled
                // through close() when retrieving message data

                synchronized (iCloseOperation.getLock())
                {
                    ensureOpen();

                    // checkError throws on a negative code and otherwise returns the message type.
                    int messageType = checkError(_retrieveMessage(iNativePeerHandle));

                    // remote host address must be refreshed otherwise
                    // its still the same as the last message received

                    iRemoteAddressReceived = (String)NativeError.checkOOM(_getRefreshedRemoteHostAddress(iNativePeerHandle));

                    // This must follow the address refresh, because the new message takes
                    // iRemoteAddressReceived as its address.
                    msg = createReceivedMessage(messageType);
                }

                // message received: remove it from the message pool

                iMessagesOnQueue--;
            }
        }

        return msg;
    }


    /**
     * Create received message, and fill data.
     *
     * @param aMessageType  Type of message to create.
     */
    private Message createReceivedMessage(int aMessageType) throws IOException
    {
        // A timestamp of 0 from native makes getTimestamp() on the message return null.
        long timestamp = _getTimestamp(iNativePeerHandle);

        Message retval = null;

        // Every type other than TEXT is built as a binary message.
        if (aMessageType == MessageImpl.MESSAGE_TYPE_TEXT)
        {
            String data = (String)NativeError.checkOOM(_getData(iNativePeerHandle));

            TextMessage txtMsg = new TextMessageImpl(iRemoteAddressReceived, timestamp);

            txtMsg.setPayloadText(data);
            retval = txtMsg;
        }
        else
        {
            // binary

            byte[] data = (byte[])NativeError.checkOOM(_getData(iNativePeerHandle));

            BinaryMessage binMsg = new BinaryMessageImpl(iRemoteAddressReceived, timestamp);

            binMsg.setPayloadData(data);
            retval = binMsg;
        }

        return retval;
    }


    /**
     * Native method.
     *
     * @return Data from current message being retrieved.
     */
    private native Object _getData(int aNativePeerHandle);


    /**
     * Native method.
     *
     * @return Timestamp of current message being retrieved.
     */
    private native long _getTimestamp(int aNativePeerHandle);


    /**
     * Notification from native to indicate that a read operation
     * has completed.
     *
     * @param aStatus  Number of messages on the queue, or error code (<0).
     */
    protected void readCompleteCallback(int aStatus)
    {
        // the pending notifications are counted here and delivered one per
        // new message by the listener thread in run()

        synchronized (iReadOperation)
        {
            // Error statuses leave the counters unchanged but still wake receive(), which then
            // throws.
            if (aStatus >= 0) // ignore error statuses
            {
                // aStatus is the total queue size, not an increment; for example, with 2 queued
                // and a status of 5, three notifications are added.
                int newMessages = aStatus - iMessagesOnQueue;
                iListenerNotificationsToMake += newMessages;

                // remember number of received messages

                iMessagesOnQueue = aStatus;

                // Without a listener the count keeps growing, but setMessageListener later
                // replaces it with the queue size.
                if (iListener != null)
                {
                    iListenerExecutorOperation.notifyCompleted(); // resume the listener executor thread
                }
            } // if

            // notify the receive() calling method of an incoming message

            iReadOperation.notifyCompleted(aStatus);
        } // synchronized
    }


    /**
     * Implementation of runnable interface.  Invokes message listener on
     * call-back thread.
     */
    public void run()
    {
        // The loop ends only through one of the two closed-state checks.
        do
        {
            // terminate thread


            synchronized (iCloseOperation.getLock())
            {
                if (iState == CLOSED) // closed
                {
                    // closing: stop calling back to listener
                    break;
                }
            } // synchronized


            // in this state, the thread must be suspended, and it must ALWAYS
            // be resumed upon close() (otherwise the thread is never resumed)

            iListenerExecutorOperation.waitForCompletion();


            // about to notify the listener: ensure we're not in the process of closing

            synchronized (iCloseOperation.getLock())
            {
                // close() also wakes this thread, so the state is checked again before the
                // listener is called.
                if (iState == CLOSED) // closed
                {
                    break;
                }
            } // synchronized


            // The listener runs while this monitor is held, so readCompleteCallback and
            // setMessageListener wait until all pending notifications have been delivered.
            synchronized (iReadOperation)
            {

                // deliver one notification per pending message

                if (iListener != null)
                {
                    while (iListenerNotificationsToMake > 0)
                    {
                        // notify the listener of an incoming message

                        iListener.notifyIncomingMessage(this);
                        iListenerNotificationsToMake--;
                    }
                }
            } // synchronized
        } while (true);
    }


    /**
     * Native method.
     *
     * @return Message type, or error code.
     */
    private native int _retrieveMessage(int aNativePeerHandle);

    /**
     * Native method.
     * Retrieves the address of the sender of the last retrieved message.
     *
     * @return Client address.
     */
    private native String _getRefreshedRemoteHostAddress(int aNativePeerHandle);
}
