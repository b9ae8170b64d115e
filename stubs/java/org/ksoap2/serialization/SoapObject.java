// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A named element with an ordered list of properties. Repeated names are kept; lookups by name
 * give the first match.
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject() {
		this("", "");
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** Throws RuntimeException when there is no property with that name. */
	public Object getProperty(String name) {
		for (PropertyInfo p : properties)
			if (name.equals(p.name))
				return p.value;
		throw new RuntimeException("illegal property: " + name);
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo p : properties)
			if (name.equals(p.name))
				return true;
		return false;
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	/** The value of a text property; "" when the property is an (empty) SoapObject. */
	public Object getPrimitiveProperty(String name) {
		Object value = getProperty(name);
		return value instanceof SoapObject ? "" : value;
	}

	public void getPropertyInfo(int index, PropertyInfo info) {
		PropertyInfo p = properties.get(index);
		info.name = p.name;
		info.type = p.type;
		info.value = p.value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties)
			sb.append(p.name).append('=').append(p.value).append("; ");
		return sb.append('}').toString();
	}
}
