package es.melretra.webservices;

import es.melretra.core.ITopUpService;
import es.melretra.dto.CompleteTopUpData;
import es.melretra.dto.TopUpItemData;
import es.melretra.dto.TopUpListItemData;
import es.melretra.utils.DateFunctions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Top-up operations against the customer endpoint. All network and parse errors propagate to the
 * caller.
 */
public class TopUpService implements ITopUpService {

	//Checks if the TopUp is valid for the customer, using the MSISDN
	@Override
	public TopUpItemData validateTopUpCustomer(String msisdn, String amount) throws IOException, XmlPullParserException {
		// Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "ValidateTopUp";

		// Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		PropertyInfo propertyAmount = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"ValidateTopUpRequest");
		TopUpItemData topUpItemData = new TopUpItemData();
		
		//MSISDN
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		//Amount
		propertyAmount.setName("Amount");
		propertyAmount.setValue(amount);
		propertyInfo.add(propertyAmount);

		//Call to the soap executer that will connect with the service and return the data
		Vector response = soap.execute(connection, propertyInfo);
		
		//Is valid
        SoapPrimitive soapTopUpItem = (SoapPrimitive) response.elementAt(0);
        // Boolean.valueOf yields true only for "true" (any case).
        topUpItemData.setIsValid(Boolean.valueOf(soapTopUpItem.toString()));
        
        //Daily limit
        SoapPrimitive soapDailyLimit = (SoapPrimitive) response.elementAt(1);
        // The second element is the daily limit and must be an integer text.
        topUpItemData.setDailyLimit(Long.valueOf(soapDailyLimit.toString()));
		
		return topUpItemData;
	}
	
	//Creates the TopUp and returns the bank transaction id
	@Override
	public long createTopUp(String msisdn, int amount) throws IOException, XmlPullParserException {
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "CreateTopUp";
		
		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		PropertyInfo propertyAmount = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(),
												Connections.CUSTOMER_URL.getURL(), 
												"CreateTopUpRequest");
		
		//MSISDN
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);

		//Amount
		propertyAmount.setName("Amount");
		// The amount is sent as its decimal text, e.g. 15 becomes "15".
		propertyAmount.setValue(Integer.toString(amount));
		propertyInfo.add(propertyAmount);

		//Call to the soap executer that will connect with the service and return the data
		Vector response = soap.execute(connection, propertyInfo);

		//Get value
		SoapPrimitive soapTopUpItem = (SoapPrimitive) response.elementAt(0);
		// The single reply value is the bank transaction id and must parse as a long.
		long bankTransactionId = Long.valueOf(soapTopUpItem.toString());

		return bankTransactionId;
	}

	/**
	 * The fields are filled only when there is a response. Otherwise the returned object keeps its
	 * defaults.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public CompleteTopUpData completeTopUp(long bankTransactionId, String externalReference) throws IOException, XmlPullParserException {
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "CompleteTopUp";
		
		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyBankTransactionId = new PropertyInfo();
		PropertyInfo propertyExternalReference = new PropertyInfo();		
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"CompleteTopUpRequest");
		CompleteTopUpData completeTopUpData = new CompleteTopUpData();

		// BankTransactionId
		propertyBankTransactionId.setName("BankTransactionId");
		propertyBankTransactionId.setValue(String.valueOf(bankTransactionId));
		propertyInfo.add(propertyBankTransactionId);

		// ExternalReference
		propertyExternalReference.setName("ExternalReference");
		propertyExternalReference.setValue(externalReference);
		propertyInfo.add(propertyExternalReference);
		
		//Call to the soap executer that will connect with the service and return the data
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		//The response can be null
		if (response !=null){
			completeTopUpData.setBankTransactionId(bankTransactionId);
			completeTopUpData.setExternalReference(externalReference);
			// The result is read from the second response element, so the reply must have at least
			// two elements.
			completeTopUpData.setResultCode(response.elementAt(1).getPropertyAsString("ResultCode"));
			// Description is optional in the reply and is set only when present.
			if (response.elementAt(1).hasProperty("Description"))
				completeTopUpData.setDescription(response.elementAt(1).getPropertyAsString("Description"));
		}
		
		return completeTopUpData;
	}

	/**
	 * The reply is ignored. Only exceptions signal a failure.
	 */
	@Override
	public void terminateTopUp(long bankTransactionId) throws IOException, XmlPullParserException {
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "TerminateTopUp";
		
		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyBankTransactionId = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"TerminateTopUpRequest");
		
		//BankTransactionId
		propertyBankTransactionId.setName("BankTransactionId");
		propertyBankTransactionId.setValue(String.valueOf(bankTransactionId));
		propertyInfo.add(propertyBankTransactionId);
		
		//Call to the soap executer that will connect with the service and return the data
		soap.execute(connection, propertyInfo);
	}

	@Override
	public ArrayList<TopUpListItemData> getTopUpList(String msisdn) throws IOException, XmlPullParserException {
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindTopUps";
		
		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		PropertyInfo propertyStartAt = new PropertyInfo();
		PropertyInfo propertyEndsAt = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"FindTopUpsRequest");
		ArrayList<TopUpListItemData> topUpList = new ArrayList<TopUpListItemData>();
		
		//Inicializamos los calendarios
		Calendar endsAt = GregorianCalendar.getInstance();
		Calendar startsAt = GregorianCalendar.getInstance();

		// Both bounds are sent as dates without time, e.g. "2020-03-15".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dfDate = new SimpleDateFormat("dd MMM yyyy");
		
		//MSISDN
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		//startsAt
		startsAt.setTime(endsAt.getTime());
		startsAt.add(GregorianCalendar.DATE, -730);

		//StartAt
		propertyStartAt.setName("StartsAt");
		propertyStartAt.setValue(df.format(startsAt.getTime()));
		propertyInfo.add(propertyStartAt);
		
		//endsAt
		endsAt.add(GregorianCalendar.DAY_OF_YEAR,1);

		propertyEndsAt.setName("EndsAt");
		propertyEndsAt.setValue(df.format(endsAt.getTime()));
		propertyInfo.add(propertyEndsAt);

		//Call to the soap executer that will connect with the service and return the data
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		//Gets the childNode from the whole tree in the response
		if (response!=null){
			//For each topUp we fill the list
			for (int i=0; i < response.size(); i++) {
				TopUpListItemData topUpListItemData = new TopUpListItemData();
				//For each topup status we get the objects inside the tree
				SoapObject soapTopUpItem = response.elementAt(i);
				// Each element is one top-up. Date, Channel and Amount must all be present, or
				// getProperty fails for that item and the whole call.
				topUpListItemData.setDate(DateFunctions.ConvertFromXMLGregorianToDate(soapTopUpItem.getProperty("Date").toString()).getTime());
				topUpListItemData.setChannel(soapTopUpItem.getProperty("Channel").toString());
				// Amount is parsed as a double, so decimal amounts such as "12.50" are accepted.
				topUpListItemData.setAmount(Double.valueOf(soapTopUpItem.getProperty("Amount").toString()));
				topUpList.add(topUpListItemData);
			}
		}
		
		return topUpList;
	}
}
