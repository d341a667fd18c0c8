/*
 * Performs one HTTP exchange in steps. prepare opens the connection and sets the method and
 * headers, and for a POST it also opens the output stream. process writes a POST body, connect
 * opens the response stream and reads the status, readResponse reads the whole body into body, and
 * finish closes everything. Each step uses resources opened by an earlier one, so they must run in
 * that order. Failures are stored as errorCode values: 7 interrupted, 6 bad argument, 5 no
 * connection, 4 security, 3 certificate, 2 other I/O, 1 anything else. Nothing here resets
 * errorCode, so after one failure every later step returns false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.CertificateException;

public final class HttpFetcher extends AbstractHttpTask implements Runnable {
	/**
	 * Null until prepare opens it, and null again after finish closes it.
	 */
	private HttpConnection connection = null;

	public HttpFetcher(String targetUrl) {
		super(targetUrl);
	}

	protected final boolean prepare() {
		Log.info("HttpFetcher.openOutputConnection(" + url + ")");
		try {
			// Checking for an existing connection lets prepare run again without opening a second
			// one.
			if (null == connection) {
				connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
				connection.setRequestMethod(method);
				// Takes two elements per pass, the first as the header name and the second as its
				// value, so the elements must come in such pairs.
				for (Enumeration en = headers.elements(); en.hasMoreElements();) {
					connection.setRequestProperty((String) en.nextElement(), (String) en
							.nextElement());
				}
			}
			// A POST opens the output stream once, even when the connection already existed; other
			// methods open none, since an output stream makes the request a POST.
			if (null == output && method.equals(HttpConnection.POST))
				output = connection.openOutputStream();
		} catch (InterruptedIOException ioe) {
			Log.printAt("InterruptedIOException in HttpFetcher.openOutputConnection(): "
					+ ioe.getMessage(), (byte) 2);
			// The IOException subclasses are caught before IOException itself so that each one
			// keeps its own code.
			errorCode = 7;
		} catch (IllegalArgumentException e4) {
			Log.printAt("IllegalArgumentException in HttpFetcher.openOutputConnection(): "
					+ e4.getMessage(), (byte) 2);
			errorCode = 6;
		} catch (ConnectionNotFoundException e3) {
			Log.printAt("ConnectionNotFoundException in HttpFetcher.openOutputConnection(): "
					+ e3.getMessage(), (byte) 2);
			errorCode = 5;
		} catch (SecurityException e2) {
			Log.printAt("SecurityException in HttpFetcher.openOutputConnection(): "
					+ e2.getMessage(), (byte) 2);
			errorCode = 4;
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.openOutputConnection(): "
					+ ce.getMessage(), (byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.openOutputConnection(): " + ioe.getMessage(),
					(byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.openOutputConnection(): " + e.getMessage(),
					(byte) 2);
			errorCode = 1;
		}
		if (errorCode == 0)
			return true;
		return false;
	}

	protected final boolean connect() {
		// Starting at -1 means a failure, or a call made while input is already open, leaves -1
		// instead of an old code.
		responseCode = -1;
		try {
			if (null == input) {
				input = connection.openInputStream();
				// The response code is read only after the input stream is open, when the request
				// has been sent.
				responseCode = connection.getResponseCode();
			}
		} catch (InterruptedIOException ioe) {
			Log.printAt("InterruptedIOException in HttpFetcher.openInputConnection(): "
					+ ioe.getMessage(), (byte) 2);
			errorCode = 7;
		} catch (IllegalArgumentException e4) {
			Log.printAt("IllegalArgumentException in HttpFetcher.openInputConnection(): "
					+ e4.getMessage(), (byte) 2);
			errorCode = 6;
		} catch (ConnectionNotFoundException e3) {
			Log.printAt("ConnectionNotFoundException in HttpFetcher.openInputConnection(): "
					+ e3.getMessage(), (byte) 2);
			errorCode = 5;
		} catch (SecurityException e2) {
			Log.printAt("SecurityException in HttpFetcher.openInputConnection(): "
					+ e2.getMessage(), (byte) 2);
			errorCode = 4;
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.openInputConnection(): "
					+ ce.getMessage(), (byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.openInputConnection(): " + ioe.getMessage(),
					(byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.openOutputConnection(): " + e.getMessage(),
					(byte) 2);
			errorCode = 1;
		}
		if (errorCode == 0)
			return true;
		return false;
	}

	protected final boolean finish() {
		// close InputStream
		try {
			// Each resource is closed in its own try, so a failure on one still lets the others
			// close; a reference is cleared only when its close succeeds.
			if (null != input) {
				input.close();
				input = null;
			}
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.closeConnection(): "
					+ ce.getMessage(), (byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.closeConnection(): " + ioe.getMessage(),
					(byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.closeConnection(): " + e.getMessage(), (byte) 2);
			errorCode = 1;
		}
		// close OutputStream
		try {
			if (null != output) {
				output.close();
				output = null;
			}
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.closeConnection(): "
					+ ce.getMessage(), (byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.closeConnection(): " + ioe.getMessage(),
					(byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.closeConnection(): " + e.getMessage(), (byte) 2);
			errorCode = 1;
		}
		// close StreamConnection
		try {
			if (null != connection) {
				connection.close();
				connection = null;
			}
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.closeConnection(): "
					+ ce.getMessage(), (byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.closeConnection(): " + ioe.getMessage(),
					(byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.closeConnection(): " + e.getMessage(), (byte) 2);
			errorCode = 1;
		}
		if (errorCode == 0)
			return true;
		return false;
	}

	protected final boolean process(byte[] buffer) {
		// For a non-POST or a null buffer nothing is written and only the current errorCode is
		// reported.
		if (method.equals(HttpConnection.POST) && null != buffer) {
			try {
				Log.info("Post data: " + new String(buffer));
				// output was opened by prepare for a POST, so process must come after prepare.
				output.write(buffer, 0, buffer.length);
				Log.info("Post data written");
			} catch (CertificateException ce) {
				Log.printAt("CertificateException in HttpFetcher.sendMessage(): "
						+ ce.getMessage(), (byte) 2);
				errorCode = 3;
			} catch (IOException ioe) {
				Log.printAt("IOException in HttpFetcher.sendMessage(): " + ioe.getMessage(),
						(byte) 2);
				errorCode = 2;
			} catch (Exception e) {
				Log.printAt("Exception in HttpFetcher.sendMessage(): " + e.getMessage(), (byte) 2);
				errorCode = 1;
			}
		}
		if (errorCode == 0) {
			return true;
		}
		return false;
	}

	protected final boolean readResponse() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int data;
			// Reads one byte at a time until end of stream; body is assigned only if the whole
			// read completes.
			while ((data = input.read()) != -1) {
				baos.write(data);
			}
			body = baos.toByteArray();
		} catch (CertificateException ce) {
			Log.printAt("CertificateException in HttpFetcher.readMessage(): " + ce.getMessage(),
					(byte) 2);
			errorCode = 3;
		} catch (IOException ioe) {
			Log.printAt("IOException in HttpFetcher.readMessage(): " + ioe.getMessage(), (byte) 2);
			errorCode = 2;
		} catch (Exception e) {
			Log.printAt("Exception in HttpFetcher.readMessage(): " + e.getMessage(), (byte) 2);
			errorCode = 1;
		}
		// The security info itself is not used; only the exceptions from the call are mapped to
		// error codes.
		if (connection instanceof HttpsConnection) {
			try {
				((HttpsConnection) connection).getSecurityInfo();
			} catch (CertificateException ce) {
				Log.printAt("CertificateException in HttpFetcher.readMessage(): "
						+ ce.getMessage(), (byte) 2);
				errorCode = 3;
			} catch (IOException ioe) {
				Log.printAt("IOException in HttpFetcher.readMessage(): " + ioe.getMessage(),
						(byte) 2);
				errorCode = 2;
			} catch (Exception e) {
				Log.printAt("Exception in HttpFetcher.readMessage(): " + e.getMessage(), (byte) 2);
				errorCode = 1;
			}
		}
		if (errorCode == 0) {
			return true;
		}
		return false;
	}
}
