// Stand-in for the phone's application manager (com.sonyericsson.ams), written from its callers
// (unnamed.AppManager); not part of the MIDlet's jar.
package com.sonyericsson.ams;

import java.io.IOException;

/**
 * Thrown by installApplication when the JAD lacks MIDlet-Name, MIDlet-Version or MIDlet-Vendor.
 */
public class InvalidDescriptorException extends IOException {
	public InvalidDescriptorException(String message) {
		super(message);
	}
}
