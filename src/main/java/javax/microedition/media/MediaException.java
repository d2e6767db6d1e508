package javax.microedition.media;

/**
 * An unexpected error in a media method.
 */
public class MediaException extends Exception
{
    public MediaException()
    {
        super();
    }

    public MediaException(String aReason)
    {
        super(aReason);
    }
}
