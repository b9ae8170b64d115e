/*
 * Sends one SOAP 1.1 request per call using ksoap2 and returns what comes back as a Vector of
 * SoapObject. Callers build a Connection from the action, namespace, URL and method name, plus a
 * list of PropertyInfo parameters, and then call execute. The request gets its properties and any
 * complex-type mappings, is sent over HTTP, and the call time is logged. The response is then
 * reshaped so callers can always index it as a vector.
 */
package es.melretra.webservices;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SOAP {

	public static class Connection {
		private String soap_action;
		private String namespace;
		private String url;
		private String method_name;
	
		public Connection(String soap_action, String namespace,
				String url, String method_name) {
			super();
			this.soap_action = soap_action;
			this.namespace = namespace;
			this.url = url;
			this.method_name = method_name;
		}
	
		public String getSoap_action() {
			return soap_action;
		}

		public String getNamespace() {
			return namespace;
		}
		
		public String getUrl() {
			return url;
		}
	
		public String getMethod_name() {
			return method_name;
		}
	}

	
	/**
	 * With null complexTypes, no class mappings are registered with the envelope.
	 */
	public Vector<SoapObject> execute(Connection connection, ArrayList<PropertyInfo> propertyInfo) throws IOException, XmlPullParserException{
		return execute(connection, propertyInfo, null);
	}
	
	public Vector<SoapObject> execute(Connection connection, ArrayList<PropertyInfo> propertyInfo, HashMap<String, Class<?>> complexTypes) throws IOException, XmlPullParserException{
		SoapObject request = new SoapObject(connection.getNamespace(), connection.getMethod_name());
	    SoapSerializationEnvelope _envelope_ = new SoapSerializationEnvelope(SoapEnvelope.VER11);	    
	    // The timeout is in milliseconds, so 30000 means 30 seconds.
	    int timeOut = 30000;
		HttpTransportSE _transport_ = new HttpTransportSE(connection.getUrl(), timeOut);
		Vector<SoapObject> vectorOfSoapObject = null;
		Object response = null;
		SoapPrimitive soapObjectString = null;

		String tag = "ConnectionTime";
		//Propertyinfo
		if (propertyInfo != null){
			// Properties are added in list order, so the request elements appear in the same order
			// as the list.
			for (PropertyInfo property: propertyInfo)
				request.addProperty(property);
		}
		
		// Turns on ksoap2's .NET-compatible serialization for this envelope.
		_envelope_.dotNet=true;

// Setting outputSoapObject
		_envelope_.setOutputSoapObject(request);
		
		if (complexTypes != null){
			for(Map.Entry<String, Class<?>> entry : complexTypes.entrySet()) {
				String nameType = entry.getKey();
				Class<?> classType = entry.getValue();
				// Every mapping is registered under the customer namespace, not under
				// connection.getNamespace().
				_envelope_.addMapping(Connections.CUSTOMER_NAMESPACE.getURL(), nameType, classType);
			}
		}
		//Timer
		long ConnectionIn = new Date().getTime();
		Log.i(tag + "In", String.valueOf(ConnectionIn));

// Call the SOAP Action
		_transport_.call(connection.getSoap_action(), _envelope_);

		//Timer
		long ConnectionOut = new Date().getTime();
		Log.i(tag + "Out", String.valueOf(ConnectionOut));
		// Logs the elapsed time in milliseconds. For example, 1000 at the start and 1450 at the
		// end logs 450.
		Log.i(tag, String.valueOf(ConnectionOut - ConnectionIn));

// Processing data to manipulate it as a SoapObjects
		response = _envelope_.getResponse();
		
		//if the response it´s Vector
		if (response instanceof Vector<?>){
			// A vector response is cast as is, and its elements are not checked.
			vectorOfSoapObject = (Vector<SoapObject>)response;
		//if the response is a SoapObject
		}else if (response instanceof SoapObject){
			SoapObject soapObject = (SoapObject) response;
			vectorOfSoapObject = new Vector<SoapObject>();
			vectorOfSoapObject.add(soapObject);
		}
		//if the response it´s SoapObjectString
		else if (response instanceof SoapPrimitive){
			soapObjectString = (SoapPrimitive) response;
			SoapObject soapObject = new SoapObject();
			// A plain value becomes the single unnamed property of a new SoapObject, so callers
			// read it with getProperty(0).
			soapObject.addProperty("", soapObjectString.getValue());
			vectorOfSoapObject = new Vector<SoapObject>();
			vectorOfSoapObject.add(soapObject);
		}
		// Returns null when the response is none of the three handled types, such as a null
		// response.
		return vectorOfSoapObject;
	}
}
