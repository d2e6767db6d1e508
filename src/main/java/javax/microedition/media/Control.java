package javax.microedition.media;

/**
 * A control over a media function, got from a Controllable by its type name.
 */
public interface Control
{
}
