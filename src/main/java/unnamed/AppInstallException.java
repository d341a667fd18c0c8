/*
 * Checked IOException subtype that only forwards its message to IOException.
 */
package unnamed;

import java.io.IOException;

public final class AppInstallException extends IOException {

  /**
   * {@inheritDoc}
   */
  public AppInstallException(final String theMessage) {
    super(theMessage);
  }
}
