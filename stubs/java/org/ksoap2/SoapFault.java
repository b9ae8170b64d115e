// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault in a reply. The message is the fault string. */
public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
