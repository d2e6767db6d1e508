package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Gives a tone-sequence player its sequence. A sequence is a byte array: VERSION 1, then an
 * optional TEMPO (beats per minute / 4) and RESOLUTION (the parts of a whole note that one
 * duration unit is), then block definitions (BLOCK_START n, events, BLOCK_END n), then the
 * events: a note (C4 is middle C, SILENCE a rest) and its duration, PLAY_BLOCK n, SET_VOLUME v
 * (0 to 100) and REPEAT m followed by a note and its duration.
 */
public interface ToneControl extends Control
{
    byte VERSION = -2;
    byte TEMPO = -3;
    byte RESOLUTION = -4;
    byte BLOCK_START = -5;
    byte BLOCK_END = -6;
    byte PLAY_BLOCK = -7;
    byte SET_VOLUME = -8;
    byte REPEAT = -9;
    byte C4 = 60;
    byte SILENCE = -1;

    /**
     * @throws IllegalArgumentException if the sequence is null or malformed
     * @throws IllegalStateException if the player is prefetched or started
     */
    void setSequence(byte[] aSequence);
}
