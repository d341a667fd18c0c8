// Stand-in for the phone's application manager (com.sonyericsson.ams), written from its callers
// (unnamed.AppManager); not part of the MIDlet's jar.
package com.sonyericsson.ams;

/**
 * Thrown by getApplication when no installed application has the given name and vendor.
 */
public class NoSuchApplicationException extends Exception {
	public NoSuchApplicationException(String message) {
		super(message);
	}
}
