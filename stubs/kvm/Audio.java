/*
 * Stand-in for the phone's audio device: a silent one. It claims the content types whose data
 * javax.sound can read, reads their durations with it (WAV, AU, AIFF, MIDI), and plays a player
 * as a timeline of silence, so that its media time advances and its events (started, stopped,
 * end of media, closed) arrive through the event server of its event source.
 */
package kvm;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.PlayerListener;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Audio {
    private static final String TONES = "audio/x-tone-seq";
    private static final List<String> TYPES = List.of("audio/x-wav", "audio/wav", "audio/basic", "audio/au",
            "audio/x-au", "audio/aiff", "audio/x-aiff", "audio/midi", "audio/mid", "audio/sp-midi", TONES);
    private static final List<String> PROTOCOLS = List.of("device", "file", "http", "https");
    private static final Map<String, String> EXTENSIONS = Map.of("wav", "audio/x-wav", "au", "audio/basic",
            "snd", "audio/basic", "aif", "audio/x-aiff", "aiff", "audio/x-aiff", "mid", "audio/midi", "midi",
            "audio/midi", "jts", TONES);
    private static final int NOT_SUPPORTED = -5;
    private static final int CORRUPT = -20;

    private static final Handles<Source> sSources = new Handles<>();
    private static final ScheduledExecutorService sClock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "audio");
        thread.setDaemon(true);
        return thread;
    });

    /** Receives a player's events on its event server's thread. */
    public interface Events {
        void post(String aEvent, Object aData, boolean aStopped);
    }

    /** An event source: the event server of its players' events, and its players. */
    private static final class Source {
        final int iServer;
        final Handles<Player> iPlayers = new Handles<>();
        final List<Player> iAll = new ArrayList<>();

        Source(int aServer) {
            iServer = aServer;
        }
    }

    private Audio() {
    }

    public static int createSource(int aServer) {
        return sSources.add(new Source(aServer));
    }

    /** Releases the source's players and forgets them (Manager's dispose). */
    public static void dispose(int aSource) {
        release(aSource);
        sSources.remove(aSource);
    }

    /** Stops every player of the source, without events. */
    public static void release(int aSource) {
        Source source = sSources.get(aSource);
        List<Player> players;
        synchronized (source) {
            players = new ArrayList<>(source.iAll);
        }
        for (Player player : players) {
            player.halt();
        }
    }

    /** The content type of a file extension (lower case), or null. */
    public static String extensionType(String aExtension) {
        return EXTENSIONS.get(aExtension.toLowerCase());
    }

    /** The types claimed for a protocol, or for all protocols (null). */
    public static String[] contentTypes(String aProtocol) {
        if (aProtocol != null && !PROTOCOLS.contains(aProtocol)) {
            return new String[0];
        }
        return "device".equals(aProtocol) ? new String[] {TONES} : TYPES.toArray(new String[0]);
    }

    /** The protocols claimed for a type, or for all types (null). */
    public static String[] protocols(String aType) {
        if (aType != null && !TYPES.contains(aType)) {
            return new String[0];
        }
        List<String> protocols = aType == null || aType.equals(TONES) ? PROTOCOLS : PROTOCOLS.subList(1, 4);
        return protocols.toArray(new String[0]);
    }

    /** A player for a content type: its handle, or 0 if the type is not claimed. */
    public static int createPlayer(int aSource, String aType) {
        if (!TYPES.contains(aType.toLowerCase())) {
            return 0;
        }
        Source source = sSources.get(aSource);
        Player player = new Player(source, aType.toLowerCase());
        synchronized (source) {
            source.iAll.add(player);
            player.iHandle = source.iPlayers.add(player);
        }
        return player.iHandle;
    }

    public static Player player(int aSource, int aPlayer) {
        return sSources.get(aSource).iPlayers.get(aPlayer);
    }

    /** A player: its media time runs while it plays, and stops at the end of its duration. */
    public static final class Player {
        private final Source iSource;
        private final String iType;
        private int iHandle;
        private Events iEvents;
        private long iDuration = -1;
        /** The media time (microseconds) when it stopped or started last. */
        private long iTime;
        /** System.nanoTime() at the start while it plays, else -1. */
        private long iStarted = -1;
        /** Counts starts and stops, so that the end of an earlier run does nothing. */
        private int iRun;
        private int iLoops = 1;
        private int iLoopsLeft = 1;

        Player(Source aSource, String aType) {
            iSource = aSource;
            iType = aType;
        }

        /** Takes the data and reads the duration; 0 or an error code. */
        public synchronized int realize(byte[] aData) {
            if (iType.equals(TONES)) {
                iDuration = aData == null || aData.length == 0 ? 0 : -1;
                return 0;
            }
            if (aData == null) {
                return NOT_SUPPORTED;
            }
            try {
                if (iType.contains("mid")) {
                    iDuration = MidiSystem.getSequence(new ByteArrayInputStream(aData)).getMicrosecondLength();
                } else {
                    AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(aData));
                    iDuration = format.getFrameLength() < 0 ? -1
                            : (long) (format.getFrameLength() * 1e6 / format.getFormat().getFrameRate());
                }
                return 0;
            } catch (Exception e) {
                return CORRUPT;
            }
        }

        /** An unknown duration plays as none. */
        private long length() {
            return Math.max(iDuration, 0);
        }

        public synchronized long duration() {
            return iDuration;
        }

        public synchronized long time() {
            return iStarted < 0 ? iTime : Math.min(iTime + (System.nanoTime() - iStarted) / 1000, length());
        }

        public synchronized void setLoops(int aCount) {
            iLoops = aCount;
            iLoopsLeft = aCount;
        }

        /** Plays from the media time (from the start if it is at the end). */
        public synchronized int start(Events aEvents) {
            iEvents = aEvents;
            if (iStarted < 0) {
                if (iTime >= length()) {
                    iTime = 0;
                }
                run();
                post(PlayerListener.STARTED, iTime, false);
            }
            return 0;
        }

        private void run() {
            int run = ++iRun;
            iStarted = System.nanoTime();
            sClock.schedule(() -> end(run), length() - iTime, TimeUnit.MICROSECONDS);
        }

        private synchronized void end(int aRun) {
            if (aRun != iRun) {
                return;
            }
            iTime = length();
            iStarted = -1;
            boolean again = iLoopsLeft < 0 || --iLoopsLeft > 0;
            if (!again) {
                iLoopsLeft = iLoops;
            }
            post(PlayerListener.END_OF_MEDIA, iTime, !again);
            if (again) {
                iTime = 0;
                run();
                post(PlayerListener.STARTED, iTime, false);
            }
        }

        public synchronized void stop(Events aEvents) {
            iEvents = aEvents;
            if (iStarted >= 0) {
                halt();
                post(PlayerListener.STOPPED, iTime, false);
            }
        }

        synchronized void halt() {
            iTime = time();
            iStarted = -1;
            iRun++;
        }

        public synchronized long setTime(long aTime) {
            iTime = Math.min(aTime, length());
            if (iStarted >= 0) {
                run();
            }
            return iTime;
        }

        public void close(Events aEvents) {
            synchronized (this) {
                iEvents = aEvents;
                halt();
                post(PlayerListener.CLOSED, null, true);
            }
            synchronized (iSource) {
                iSource.iAll.remove(this);
                iSource.iPlayers.remove(iHandle);
            }
        }

        private void post(String aEvent, Object aData, boolean aStopped) {
            Events events = iEvents;
            EventServers.post(iSource.iServer, () -> events.post(aEvent, aData, aStopped));
        }
    }
}
