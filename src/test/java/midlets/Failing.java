package midlets;

import javax.microedition.midlet.MIDlet;

/**
 * Fails in startApp, or in a thread it starts there (app property "Fail-In": thread); its
 * destroyApp calls notifyDestroyed.
 */
public class Failing extends MIDlet {
    protected void startApp() {
        if ("thread".equals(getAppProperty("Fail-In"))) {
            new Thread() {
                public void run() {
                    throw new IllegalStateException("thread failed");
                }
            }.start();
        } else {
            throw new IllegalStateException("startApp failed");
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean aUnconditional) {
        System.out.println("destroyApp " + aUnconditional);
        notifyDestroyed();
    }

    /** Ends in its constructor, so it is never started. */
    public static class Ending extends MIDlet {
        public Ending() {
            System.out.println("constructed");
            notifyDestroyed();
        }

        protected void startApp() {
            System.out.println("startApp ran");
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean aUnconditional) {
        }
    }
}
