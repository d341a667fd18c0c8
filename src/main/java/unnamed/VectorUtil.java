package unnamed;

import java.util.Vector;

/**
 * Vector helpers missing from CLDC.
 */
public final class VectorUtil {
	private VectorUtil() {
	}

	/**
	 * Element-wise comparison with equals; two null vectors are equal.
	 *
	 * @return true when both hold equal elements in the same order
	 */
	public static boolean equals(final Vector a, final Vector b) {
		if (a == b) {
			return true;
		}
		if (null == a || null == b || a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			Object x = a.elementAt(i);
			Object y = b.elementAt(i);
			// A null element equals only a null element. Others are compared with x.equals(y).
			if (null == x ? null != y : !x.equals(y)) {
				return false;
			}
		}
		return true;
	}
}
