package es.melretra.webservices;

import es.melretra.complexRequests.CustomerMobileProfileDetourData;
import es.melretra.complexRequests.CustomerMobileProfileServiceData;
import es.melretra.core.IRemoteAccountService;
import es.melretra.dto.MobileProfileDetourData;
import es.melretra.dto.MobileProfileServiceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every call builds a fresh SOAP executor and Connection against the customer endpoint. Failures
 * either propagate as IOException/XmlPullParserException or are swallowed, depending on the
 * method.
 */
public class RemoteAccountService implements IRemoteAccountService{

	@Override
	public String getDetourService(String msisdn) throws IOException,XmlPullParserException {
		
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetDetourService";
		
		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		// The last argument is the request element name, and SOAP_ACTION is the same operation
		// without the "Request" suffix.
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"GetDetourServiceRequest");

		
		String detourNumber;
		
		//Parameters
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		//Call to the SOAP executer that will connect with the service and return the data
		Vector response = soap.execute(connection, propertyInfo);
		

		//An empty response means there is no detour number
		if (response.get(0).toString().equals("anyType{}"))
			detourNumber = "";
		else{
			// SOAP.execute can return null when the response is of no handled type, so this method
			// needs a non-empty response to avoid an exception.
			SoapObject soapDetour = (SoapObject)response.elementAt(0);
			// The detour number is the text of the response's only child.
			detourNumber = soapDetour.getProperty(0).toString();
		}

		//Return the value
		return detourNumber;
	}

	/**
	 * Returns whether the service made the change. Any failure of the call, including a network
	 * error, is caught here and returns false.
	 */
	@Override
	public Boolean setDetourService(String msisdn, String msisdnDetour, boolean active) {
		
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "DetourService";
		
		//Initiate variables
		Boolean isOk = false;
		SOAP soap = new SOAP();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, 
												Connections.CUSTOMER_NAMESPACE.getURL(), 
												Connections.CUSTOMER_URL.getURL(), 
												"DetourServiceRequest");
		
		//MSISDN
		PropertyInfo propertyMSISDN = new PropertyInfo();
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		//MSISDN Detour
		PropertyInfo propertyMSISDNDetour = new PropertyInfo();
		propertyMSISDNDetour.setName("MsisdnDetour");
		propertyMSISDNDetour.setValue(msisdnDetour);
		propertyInfo.add(propertyMSISDNDetour);

		//Active
		PropertyInfo propertyActive = new PropertyInfo();
		propertyActive.setName("Active");
		propertyActive.setValue(active);
		propertyInfo.add(propertyActive);
		
		//Set settings into the service and get the response, errors leave isOk false
		try {
			Vector<SoapObject> response = soap.execute(connection, propertyInfo);
			
			//Gets the childNode from the whole tree in the response
			isOk = Boolean.parseBoolean(response.elementAt(0).getProperty(0).toString());
		} catch (Exception e) {}
		
		return isOk;
	}

	/**
	 * The answer is the first child of the first response element. A SoapPrimitive reply also
	 * works because SOAP.execute wraps it as child 0.
	 */
	@Override
	public Boolean getRoamingService(String msisdn) throws IOException,XmlPullParserException {
		
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetRoamingService";

		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,
												Connections.CUSTOMER_NAMESPACE.getURL(),
												Connections.CUSTOMER_URL.getURL(),
												"GetRoamingServiceRequest");

		
		//Parameters
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		//Call to the SOAP executer that will connect with the service and return the data
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		//Gets the childNode from the whole tree in the response
		SoapObject soapObject = response.elementAt(0);
		
		//Gets the property value
		Boolean isOk = Boolean.parseBoolean(soapObject.getProperty(0).toString());
		
		return isOk;
	}

	@Override
	public Boolean setRoamingService(String msisdn, boolean active) throws IOException, XmlPullParserException {
		
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "RoamingService";
		
		//Initiate variables
		Boolean isOk = false;
		SOAP soap = new SOAP();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,
												Connections.CUSTOMER_NAMESPACE.getURL(),
												Connections.CUSTOMER_URL.getURL(),
												"RoamingServiceRequest");
		
		//MSISDN
		PropertyInfo propertyMSISDN = new PropertyInfo();
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);

		//Active
		PropertyInfo propertyActive = new PropertyInfo();
		propertyActive.setName("Active");
		propertyActive.setValue(active);
		propertyInfo.add(propertyActive);
		
		//Set settings into the service and get the response, errors leave isOk false
		try {
			Vector<SoapObject> response = soap.execute(connection, propertyInfo);
			
			//Gets the childNode from the whole tree in the response
			isOk = Boolean.parseBoolean(response.elementAt(0).getProperty(0).toString());
			
		}catch (Exception e) {}
		
		return isOk;
	}
	
	/**
	 * Each element of the response vector is one detour item with a nested "Service" object.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<MobileProfileDetourData> getCustomerProfileDetourData(String msisdn) throws IOException, XmlPullParserException {
		
		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetCustomerMobileProfileDetour";

		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,
												Connections.CUSTOMER_NAMESPACE.getURL(),
												Connections.CUSTOMER_URL.getURL(),
												"GetCustomerMobileProfileDetourRequest");

		ArrayList<MobileProfileDetourData> mobileProfileDetourDataList = new ArrayList<MobileProfileDetourData>();
		
		//MSISDN
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);

		//Call to the SOAP executer that will connect with the service and return the data
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		//Gets the childNode from the whole tree in the response
		if (response!=null){
			//For each detour item
			for (int i=0; i < response.size(); i++) {
				MobileProfileDetourData mobileProfileDetourData = new MobileProfileDetourData();
				MobileProfileServiceData mobileProfileServiceData = new MobileProfileServiceData();
				SoapObject soapCustomerMobileProfileDetourItem = response.elementAt(i);
				mobileProfileDetourData.setActive(Boolean.parseBoolean(soapCustomerMobileProfileDetourItem.getProperty("Active").toString()));
				mobileProfileDetourData.setDescription(soapCustomerMobileProfileDetourItem.getProperty("Description").toString());
				mobileProfileDetourData.setKey(soapCustomerMobileProfileDetourItem.getProperty("Key").toString());
				mobileProfileDetourData.setMsisdn(soapCustomerMobileProfileDetourItem.getProperty("Msisdn").toString());
				// A non-numeric TimeOut throws NumberFormatException, which aborts the whole list.
				mobileProfileDetourData.setTimeOut(Integer.valueOf(soapCustomerMobileProfileDetourItem.getProperty("TimeOut").toString()));
				SoapObject innerSoapObject = (SoapObject) soapCustomerMobileProfileDetourItem.getProperty("Service");
				mobileProfileServiceData.setDescription(innerSoapObject.getProperty("Description").toString());
				mobileProfileServiceData.setKey(innerSoapObject.getProperty("Key").toString());
				// Value is parsed as a long, so a decimal or non-numeric value throws
				// NumberFormatException.
				mobileProfileServiceData.setValue(Long.valueOf(innerSoapObject.getProperty("Value").toString()));
				mobileProfileDetourData.setMobileProfileService(mobileProfileServiceData);
				mobileProfileDetourDataList.add(mobileProfileDetourData);
			}
		}

		return mobileProfileDetourDataList;
	}

	/**
	 * Returns true or throws. A server answer other than "true" becomes a plain Exception, so a
	 * false result never reaches the caller.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public Boolean setCustomerProfileDetourData(String msisdn, ArrayList<MobileProfileDetourData> mobileProfileDetourDataList) throws IOException, XmlPullParserException, Exception {
		boolean isOk = false;

		//Get configuration data
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "CustomerMobileProfileService";

		//Initiate variables
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,
												Connections.CUSTOMER_NAMESPACE.getURL(),
												Connections.CUSTOMER_URL.getURL(),
												"CustomerMobileProfileServiceRequest");

		// MSISDN
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);

		// Because the list could have more than one detour item,
		// we need to iterate through each to fill the Parameters and then type
		// the request with the multiple Properties method.

		//Inicializamos
		CustomerMobileProfileDetourData customerMobileProfileDetourData = new CustomerMobileProfileDetourData();
		CustomerMobileProfileServiceData customerMobileProfileServiceData = new CustomerMobileProfileServiceData();
		
		for (MobileProfileDetourData mobileProfileDetourData : mobileProfileDetourDataList) {
			customerMobileProfileDetourData = new CustomerMobileProfileDetourData();
			customerMobileProfileDetourData.Active = mobileProfileDetourData.getActive();
			customerMobileProfileDetourData.Description = mobileProfileDetourData.getDescription();
			customerMobileProfileDetourData.Key = mobileProfileDetourData.getKey();
			customerMobileProfileDetourData.Msisdn = mobileProfileDetourData.getMsisdn();
			customerMobileProfileDetourData.TimeOut = mobileProfileDetourData.getTimeOut();
			customerMobileProfileServiceData = new CustomerMobileProfileServiceData();
			// Every detour must carry a service object, otherwise this line throws
			// NullPointerException.
			customerMobileProfileServiceData.Description = mobileProfileDetourData.getMobileProfileService().getDescription();
			customerMobileProfileServiceData.Key = mobileProfileDetourData.getMobileProfileService().getKey();
			customerMobileProfileServiceData.Value = mobileProfileDetourData.getMobileProfileService().getValue();
			customerMobileProfileDetourData.Service = customerMobileProfileServiceData;
			
			PropertyInfo propertyMobileProfileDetour = new PropertyInfo();
			// Each detour is added as its own property with the same name, so the request carries
			// one repeated element per item, in list order.
			propertyMobileProfileDetour.setName("MobileProfileDetourList");
			propertyMobileProfileDetour.setValue(customerMobileProfileDetourData);
			propertyMobileProfileDetour.setType(customerMobileProfileDetourData.getClass());
			propertyInfo.add(propertyMobileProfileDetour);
		}

		// The mappings tell ksoap2 how to serialize the two complex types. Without them the detour
		// values could not be written into the request.
		HashMap<String, Class<?>> complexTypes = new HashMap<String, Class<?>>();
		complexTypes.put("CustomerMobileProfileDetourData", customerMobileProfileDetourData.getClass());
		complexTypes.put("CustomerMobileProfileServiceData", customerMobileProfileServiceData.getClass());

		Vector<SoapObject> response = soap.execute(connection, propertyInfo, complexTypes);

		// Gets the childNode from the whole tree in the response
		isOk = Boolean.parseBoolean(response.elementAt(0).getProperty(0).toString());
		if (!isOk)
			throw (new Exception());

		return isOk;
	}
}
