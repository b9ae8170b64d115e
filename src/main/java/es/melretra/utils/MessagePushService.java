/*
 * Sends a FindMessagePush SOAP request for a phone number to the customer web service whenever the
 * service is started with an intent. onHandleIntent runs on the IntentService worker thread, so
 * the blocking SOAP call stays off the main thread; the response is not read.
 */
package es.melretra.utils;

import android.app.IntentService;
import android.content.Intent;

import es.melretra.core.IMessagePushService;
import es.melretra.webservices.Connections;
import es.melretra.webservices.SOAP;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class MessagePushService extends IntentService implements
		IMessagePushService {

	public MessagePushService() {
		super("MessagePushHitsService");
	}

	@Override
	public void FindMessagePush(String msisdn) {
		final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL()
				+ "FindMessagePush";
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<>();

		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,
				Connections.CUSTOMER_NAMESPACE.getURL(),
				Connections.CUSTOMER_URL.getURL(), "FindMessagePushRequest");

		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);

		propertyInfo.add(propertyMSISDN);

		// IO and XML parse errors are only printed; the caller gets no result or error either way.
		try {
			soap.execute(connection, propertyInfo);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every intent is handled with the same fixed number; nothing from the intent is read.
		FindMessagePush("600000000");
	}

}
