package javax.microedition.media.protocol;

/**
 * Names the content type of a stream.
 */
public class ContentDescriptor
{
    private String iContentType;

    public ContentDescriptor(String aContentType)
    {
        iContentType = aContentType;
    }

    public String getContentType()
    {
        return iContentType;
    }
}
