package com.nokia.microedition.media;

import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * A SourceStream that reads a locator's content through Connector.
 */
public class ConnectorSourceStream extends InputStreamSourceStream
{
    public ConnectorSourceStream(String aLocator, String aContentType) throws IOException
    {
        super(Connector.openInputStream(aLocator), aContentType);
    }
}
