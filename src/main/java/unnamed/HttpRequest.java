package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An HTTP request: url, method, timeout and query parameters. send() runs it through HttpFetcher;
 * TransferAgent opens its own connection from the same values.
 */
public final class HttpRequest {
	/**
	 * Uppercase hex digits for the %XX escapes.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Target url without the parameters
	 */
	private final String url;
	/**
	 * Query parameters, URL-encoded and joined with '&', empty while none is set
	 */
	private final StringBuffer query = new StringBuffer();
	private String method = "GET";
	/**
	 * Timeout in milliseconds, 0 while none is set
	 */
	private int timeout = 0;

	public HttpRequest(final String url) {
		this.url = url;
	}

	public final void setMethod(final String method) {
		this.method = method;
	}

	/**
	 * @param timeout in milliseconds; MIDP connections only take a flag, so any value above 0
	 *            asks for timeout exceptions
	 */
	public final void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Adds a query parameter; name and value are URL-encoded (UTF-8).
	 */
	public final void setParameter(final String name, final String value) {
		// '&' goes only between parameters, never before the first.
		if (0 < query.length()) {
			query.append('&');
		}
		encode(name, query);
		query.append('=');
		encode(value, query);
	}

	/**
	 * @return the url with its query parameters
	 */
	public final String getUrl() {
		if (0 == query.length()) {
			return url;
		}
		// A url that already holds a query gets its parameters after '&' instead of a second '?'.
		return new StringBuffer(url).append(url.indexOf('?') < 0 ? '?' : '&').append(query.toString()).toString();
	}

	public final String getMethod() {
		return method;
	}

	public final int getTimeout() {
		return timeout;
	}

	/**
	 * Sends the request with its method and waits for it.
	 *
	 * @return the HTTP status, -1 when the request failed
	 */
	public final int send() throws IOException {
		HttpFetcher fetcher = new HttpFetcher(getUrl());
		fetcher.setMethod(method);
		fetcher.startThread(true);
		return fetcher.getResponseCode();
	}

	/**
	 * Nothing stays open: HttpFetcher closes its connection when its request ends.
	 */
	public final void close() throws IOException {
	}

	/**
	 * Appends s URL-encoded: letters, digits and "-_.*~" stay, every other byte is %XX.
	 */
	private static void encode(final String s, final StringBuffer out) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding where UTF-8 is not supported.
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masks to 0..255 so b >> 4 indexes HEX; the UTF-8 bytes 0xC3 0xA9 become "%C3%A9".
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
					|| b == '.' || b == '*' || b == '~') {
				out.append((char) b);
			} else {
				out.append('%').append(HEX[b >> 4]).append(HEX[b & 0x0f]);
			}
		}
	}
}
