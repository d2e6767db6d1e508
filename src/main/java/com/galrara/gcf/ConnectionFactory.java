package com.galrara.gcf;

import com.galrara.j2me.net.URI;
import java.io.IOException;

import javax.microedition.io.Connection;

public interface ConnectionFactory {
  /**
   * aMode is READ, WRITE or READ_WRITE; GCFConnector rejects any other value before calling this.
   */
  Connection openConnection( String aUri, int aMode, boolean aTimeouts )
  throws IOException;

  boolean isStreamConnection( URI aUri );
}
