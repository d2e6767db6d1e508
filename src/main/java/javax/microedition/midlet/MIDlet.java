package javax.microedition.midlet;

import com.galrara.midp.runtime.MIDletContext;
import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletSuiteAMS;
import com.galrara.midp.runtime.Security;
import com.galrara.midp.runtime.ToolkitInvoker;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The application subclasses MIDlet to provide the interface between the application and the AMS modifying
 * the state of that application. The methods in this class allow the AMS and the application to control
 * each other.
 */
public abstract class MIDlet
{
    private static final String PLATFORM_REQUEST_PERMISSION = "com.galrara.javax.microedition.midlet.platformRequest";

    private final MIDletContext iContext;

    /**
     * Runs when the class loads, before any subclass constructor, so the runtime can call
     * lifecycle methods from then on.
     */
    static
    {
        // Register the invoker used by the runtime to call the lifecycle methods.
        MIDletInvoker.initialize();
    }

    /**
     * The application constructor.
     */
    protected MIDlet()
    {
        // Order matters: the runtime hook, then the toolkit start, and only then the context
        // fetch. iContext is final and set exactly once here.
        MIDletExecutor.midletConstructorHook(getClass().getName());
        ToolkitInvoker.getToolkitInvoker().startToolkit(this);
        iContext = MIDletSuiteAMS.getMIDletContext();
    }

    /**
     * Called by the AMS to destroy the application.
     * 
     * @param aUnconditional
     *            whether the application must be destroyed unconditionally.
     * @throws MIDletStateChangeException
     *             to indicate to the AMS that the application could not go to the requested state
     */
    protected abstract void destroyApp(boolean aUnconditional) throws MIDletStateChangeException;

    /**
     * Called by the AMS to pause the application.
     */
    protected abstract void pauseApp();

    /**
     * Called by the AMS to start the application.
     * 
     * @throws MIDletStateChangeException
     *             to indicate to the AMS that the application could not go to the requested state
     */
    protected abstract void startApp() throws MIDletStateChangeException;

    /**
     * Checks that the MIDlet has permission.
     * 
     * @param aPermission
     *            the permission to hold.
     * @return the permission status of aPermission.
     */
    public final int checkPermission(String aPermission)
    {
        return Security.checkPermission(aPermission);
    }

    /**
     * Get the value of a Java Application Descriptor property.
     * 
     * @param aKey
     *            the key that specifies the property.
     * @return the string value of the property, null if the key does not represent a defined property.
     */
    public final String getAppProperty(String aKey)
    {
        // Rejected here, so a null key never reaches the context.
        if (aKey == null)
        {
            throw new NullPointerException();
        }

        return iContext.getAppProperty(aKey);
    }

    /**
     * Informs the AMS that this application has gone into a destroyed state.
     */
    public final void notifyDestroyed()
    {
        iContext.midletDestroyed(this);
    }

    /**
     * Informs the AMS that this application has gone in to the Paused state.
     */
    public final void notifyPaused()
    {
        iContext.midletPaused(this);
    }

    /**
     * Requests the platform to handle the given URL. The protocol of the URL determines which application
     * is brought forward. An empty URL is ignored. This method always returns false.
     * 
     * @param aURL
     *            must be a valid URL.
     * @return false.
     * @throws ConnectionNotFoundException
     *             if the platform cannot handle the request.
     * @throws NullPointerException
     *             is thrown if the aURL parameter is null.
     */
    public final boolean platformRequest(String aURL) throws ConnectionNotFoundException
    {
        if (aURL == null)
        {
            throw new NullPointerException();
        }

        // Nothing to request for an empty URL
        if (aURL.length() == 0)
        {
            return false;
        }

        // The permission is checked with the URL as its argument before anything is delegated.
        Security.ensurePermission(PLATFORM_REQUEST_PERMISSION, PLATFORM_REQUEST_PERMISSION, new String[] { aURL });

        // Delegate the actual call to the AMS that has the power to launch native apps.
        if (!iContext.platformRequest(aURL))
        {
            throw new ConnectionNotFoundException();
        }

        // Success also returns false, as documented above.
        return false;
    }

    /**
     * Request the AMS to resume this MIDlet. The request may be ignored.
     */
    public final void resumeRequest()
    {
        iContext.midletResumeRequest(this);
    }
}
