// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object written into a request as one element with one child per property. */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	/** Fills info.name (the element name) and info.type for the property at index. */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
