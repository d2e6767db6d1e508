package midlets;

import java.io.ByteArrayInputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.midlet.MIDlet;

/**
 * Lists the audio types and protocols, plays a tone, and plays the WAV /clip.wav of its JAR
 * through players (and reads C:/Data/clip.wav by its file URL); prints each player event with the
 * milliseconds since the player's last start.
 */
public class Media extends MIDlet implements PlayerListener {
    private final BlockingQueue<String> iEvents = new LinkedBlockingQueue<>();
    private volatile long iStarted;

    protected void startApp() {
        new Thread(() -> {
            try {
                play();
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            notifyDestroyed();
        }).start();
    }

    private void play() throws Exception {
        System.out.println("types " + String.join(",", Manager.getSupportedContentTypes(null)));
        System.out.println("device " + String.join(",", Manager.getSupportedContentTypes("device")));
        System.out.println("protocols " + String.join(",", Manager.getSupportedProtocols(null)));
        Manager.playTone(69, 200, 50);
        System.out.println("tone played");
        TimeBase clock = Manager.getSystemTimeBase();
        long before = clock.getTime();
        Thread.sleep(20);
        System.out.println("time base advanced " + (clock.getTime() - before >= 20000));

        Player typed = Manager.createPlayer(getClass().getResourceAsStream("/clip.wav"), "audio/x-wav");
        typed.addPlayerListener(this);
        typed.realize();
        typed.prefetch();
        System.out.println("typed " + typed.getContentType() + " " + typed.getDuration() + " " + typed.getState());
        start(typed);
        await(END_OF_MEDIA);
        System.out.println("after end " + typed.getState());

        Player sniffed = Manager.createPlayer(getClass().getResourceAsStream("/clip.wav"), null);
        sniffed.addPlayerListener(this);
        start(sniffed);
        Thread.sleep(100);
        sniffed.stop();
        long stoppedAt = sniffed.getMediaTime();
        Thread.sleep(50);
        System.out.println("sniffed " + sniffed.getContentType() + " stopped " + sniffed.getState() + " at "
                + stoppedAt + " still " + (sniffed.getMediaTime() == stoppedAt));
        await(STOPPED);
        System.out.println("set " + sniffed.setMediaTime(250000) + " " + sniffed.getMediaTime());
        start(sniffed);
        await(END_OF_MEDIA);
        sniffed.close();
        await(CLOSED);
        try {
            sniffed.start();
        } catch (IllegalStateException e) {
            System.out.println("closed player refuses start");
        }
        try {
            Manager.createPlayer(new ByteArrayInputStream(new byte[16]), "video/mpeg");
        } catch (MediaException e) {
            System.out.println("unsupported: " + e.getMessage());
        }
        Player file = Manager.createPlayer("file:///C:/Data/clip.wav");
        file.realize();
        System.out.println("file " + file.getContentType() + " " + file.getDuration());
        file.close();
    }

    private void start(Player aPlayer) throws MediaException {
        iStarted = System.currentTimeMillis();
        aPlayer.start();
    }

    private void await(String aEvent) throws InterruptedException {
        String event;
        do {
            event = iEvents.poll(5, TimeUnit.SECONDS);
        } while (event != null && !event.equals(aEvent));
    }

    public void playerUpdate(Player aPlayer, String aEvent, Object aData) {
        System.out.println("event " + aEvent + " " + aData + " after " + (System.currentTimeMillis() - iStarted));
        iEvents.add(aEvent);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean aUnconditional) {
    }
}
