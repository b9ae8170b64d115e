// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.serialization;

/** A reply element that holds text only. toString() is that text. */
public class SoapPrimitive {

	private final String namespace;
	private final String name;
	private final Object value;

	public SoapPrimitive(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? null : value.toString();
	}
}
