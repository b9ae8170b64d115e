// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.serialization;

/** A named value: one request parameter, or one property of a SoapObject. */
public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> LONG_CLASS = Long.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;

	public String name;
	public Object type;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void clear() {
		name = null;
		type = null;
		value = null;
	}
}
