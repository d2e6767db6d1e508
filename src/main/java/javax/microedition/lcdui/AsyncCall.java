package javax.microedition.lcdui;

/**
 * The status of one asynchronous native request at a time. The native side completes it, possibly
 * before request() is called; a completion is never lost, and waitForRequest consumes it.
 */
final class AsyncCall
{
    private int iRequests;
    private int iCompletions;
    private int iStatus;

    /**
     * Marks a request as issued. A completion that has already arrived is kept.
     */
    synchronized void request()
    {
        iRequests++;
    }

    /**
     * Blocks until the last request is complete and returns its status.
     */
    synchronized int waitForRequest()
    {
        boolean interrupted = false;
        while (iCompletions < iRequests)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        return iStatus;
    }

    /**
     * Called by the native side when a request ends, with 0 or a negative error code.
     */
    synchronized void complete(int aStatus)
    {
        iStatus = aStatus;
        iCompletions++;
        notifyAll();
    }
}
