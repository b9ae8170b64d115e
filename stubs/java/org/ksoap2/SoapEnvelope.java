// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2;

/** Holds the outgoing and the incoming body of one SOAP call. */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	/** The request object (a SoapObject). */
	public Object bodyOut;
	/** The response element as a SoapObject, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
