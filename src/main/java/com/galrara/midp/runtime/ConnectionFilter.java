package com.galrara.midp.runtime;

import com.galrara.j2me.net.URI;

/**
 * A connection filter merely filters out, or <i>blocks</i>, URIs.
 *
 */
public interface ConnectionFilter {
  /**
   * Tells whether a URI is to be blocked from being opened.
   *
   * @return <code>true</code> if the <code>aURI</code> is to be blocked.
   */
  public boolean blocked(URI aURI);
}
