/*
 * Stand-in for ksoap2-android (not served by any registry here): a typed text value. The
 * namespace and type name are taken as the library takes them; only the text is written or read.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
