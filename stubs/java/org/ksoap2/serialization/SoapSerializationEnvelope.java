// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.serialization;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Accepted for compatibility; the request is always written in one plain .NET-like shape. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Accepted for compatibility and ignored: KvmSerializable values are written through their
	 * own interface, and replies are always read as SoapObject / SoapPrimitive.
	 */
	public void addMapping(String namespace, String name, Class<?> clazz) {
	}

	/**
	 * From the children of the response element: none gives null, one gives that child, two or
	 * more give a Vector of them in order.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject body = (SoapObject) bodyIn;
		int count = body.getPropertyCount();
		if (count == 0)
			return null;
		if (count == 1)
			return body.getProperty(0);
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < count; i++)
			all.add(body.getProperty(i));
		return all;
	}
}
