// Stand-in for the phone's application manager (com.sonyericsson.ams), written from its callers
// (unnamed.AppManager); not part of the MIDlet's jar.
package com.sonyericsson.ams;

import java.io.IOException;

/**
 * Thrown by installApplication when the JAD cannot be fetched (HTTP error, refused connection).
 */
public class InvalidResourceException extends IOException {
	public InvalidResourceException(String message) {
		super(message);
	}
}
