/*
 * Wraps the customer SOAP endpoints for one phone number: profile, services flags, balance and
 * line details. Each method builds a request whose only parameter is the Msisdn, calls
 * SOAP.execute, and reads the reply either by property name or by its position in the response
 * vector. Values are then copied into a fresh DTO. No state is kept between calls, and the
 * connection settings are looked up again every time through Connections.
 */
package es.melretra.webservices;

import es.melretra.core.ICustomerService;
import es.melretra.dto.AccountData;
import es.melretra.dto.BalanceData;
import es.melretra.dto.CustomerData;
import es.melretra.dto.CustomerPostalAddressData;
import es.melretra.dto.CustomerServicesData;
import es.melretra.dto.LineData;
import es.melretra.utils.DateFunctions;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerService implements ICustomerService {
	

	@Override
	public CustomerData getCustomerData(String MSISDN) throws IOException, XmlPullParserException {
		
		// The operation name is concatenated onto the base action, so "GetCustomer" becomes the
		// last segment of the action.
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetCustomer";		
				
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetCustomerRequest");
		CustomerData customerData = new CustomerData();
		CustomerPostalAddressData customerPostalAddressData = new CustomerPostalAddressData();
		AccountData accountData = new AccountData();
		
		// Birthday is stored as ISO-style text, e.g. "1980-07-14", unlike AutomaticTopUpService,
		// which uses day-month-year.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
	
		//Introducir MSISDN como parametro de entrada
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(MSISDN);
        propertyInfo.add(propertyMSISDN);
		
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
					
		// Index 0 is the customer object. An empty response throws ArrayIndexOutOfBoundsException.
		SoapObject customerDataSoap = response.elementAt(0);
		customerData.setAccountData(accountData);
		customerData.setCustomerId(customerDataSoap.getProperty("CustomerId").toString());
		customerData.setCustomerName(customerDataSoap.getProperty("Name").toString());
		customerData.setMsisdn(customerDataSoap.getProperty("MSISDN").toString());
		customerData.setPricePlan(customerDataSoap.getProperty("PricePlan").toString());
		customerData.setPricePlanId(customerDataSoap.getProperty("PricePlanId").toString());		
		// Both phone numbers are read without a check, so each must be present. The array always
		// has two entries: main number first, second number next.
		customerData.setContactPhoneNumber(new String[]{customerDataSoap.getProperty("PhoneNumber").toString(), 
				customerDataSoap.getProperty("PhoneNumber2").toString()});
		customerData.setNationality(customerDataSoap.getProperty("Nationality").toString());
		customerData.setLanguage(customerDataSoap.getProperty("Language").toString());
		
		// When the service sends no remote status, the customer is given id 2 together with the
		// name set below. The id and name defaults are meant to match, so change them together.
		if (customerDataSoap.hasProperty("CustomerRemoteStatusId")){
			customerData.setCustomerRemoteStatusId(Long.parseLong(customerDataSoap.getProperty("CustomerRemoteStatusId").toString()));
		}else{
			customerData.setCustomerRemoteStatusId((long) 2);
		}
		
		if (customerDataSoap.hasProperty("CustomerRemoteStatusName")){
			customerData.setCustomerRemoteStatusName(customerDataSoap.getProperty("CustomerRemoteStatusName").toString());
		}else{
			// Default status name "ESTÁNDAR", written as a Unicode escape so the accent survives
			// any source encoding.
			customerData.setCustomerRemoteStatusName("EST\u00C1NDAR");
		}
		
		// Email is the only optional contact field. When it is absent, the contact email is never
		// set.
		if (customerDataSoap.hasProperty("Email")) {
			customerData.setContactEmail(customerDataSoap.getProperty("Email").toString());
		}
		
		// BirthdayDate is required. Its XML date is converted and then formatted without time.
		Date birthdayDate = DateFunctions.ConvertFromXMLGregorianToDate(customerDataSoap.getProperty("BirthdayDate").toString());
		customerData.setBirthdayDate(df.format(birthdayDate));
		
		//Se obtiene la dirección de correspondencia
		SoapObject xmlPostalAddress = (SoapObject) customerDataSoap.getProperty("PostalAddress");		
		customerPostalAddressData.setStreetType(xmlPostalAddress.getProperty("StreetType").toString());
		customerPostalAddressData.setStreetName(xmlPostalAddress.getProperty("StreetName").toString());
		customerPostalAddressData.setZipCode(xmlPostalAddress.getProperty("ZipCode").toString());
		customerPostalAddressData.setTown(xmlPostalAddress.getProperty("Town").toString());
		customerPostalAddressData.setStateProvince(xmlPostalAddress.getProperty("StateProvince").toString());		
		customerData.setCustomerPostalAddressData(customerPostalAddressData);
		
		//Se obtiene la información de la cuenta del cliente
		SoapObject xmlAccountData = (SoapObject) customerDataSoap.getProperty("Account");
		// Account ids are parsed as long. Non-numeric text throws NumberFormatException after the
		// earlier fields have already been filled.
		accountData.setAccountId(Long.parseLong(xmlAccountData.getProperty("AccountId").toString()));
		accountData.setStatusId(Long.parseLong(xmlAccountData.getProperty("StatusId").toString()));
		accountData.setStatusName(xmlAccountData.getProperty("StatusName").toString());
		accountData.setTypeId(Long.parseLong(xmlAccountData.getProperty("TypeId").toString()));
		accountData.setTypeName(xmlAccountData.getProperty("TypeName").toString());		
		
		return customerData;
	}

	
	@Override
	public CustomerServicesData findCustomerServices(String msisdn) throws IOException, XmlPullParserException {
		
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetCustomerServices";		
		
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetCustomerServicesRequest");
		CustomerServicesData customerServices = new CustomerServicesData();
		
		//Introducir MSISDN como parametro de entrada
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		// The reply for this operation is three primitives rather than one object, so each flag is
		// read by position: 0 prepay bond, 1 prepay bond bundle, 2 automatic top-up.
		Vector response = soap.execute(connection, propertyInfo);
		
		// parseBoolean returns true only for "true" in any letter case. Any other text, including
		// an unexpected format, quietly becomes false.
		customerServices.setHasPrepayBond(Boolean.parseBoolean(response.elementAt(0).toString()));
		customerServices.setHasPrepayBondBundle(Boolean.parseBoolean(response.elementAt(1).toString()));
		customerServices.setHasAutomaticTopUpSubscription(Boolean.parseBoolean(response.elementAt(2).toString()));
		
		return customerServices;
	}

	
	@Override
	public BalanceData getBalance(String msisdn) throws IOException, XmlPullParserException {
		
		String SOAP_ACTION  = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetBalance";		
		
		BigDecimal saldo;
		Date fechaLimiteSaldo;
		
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetBalanceRequest");
		BalanceData balanceData = new BalanceData();
		
		//Introducir MSISDN como parametro de entrada
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);		
		
		// The raw Vector holds primitives here. Index 0 is the balance and index 1 its expiry, and
		// each is cast to SoapPrimitive.
		Vector response = soap.execute(connection, propertyInfo);
		
		//Saldo
		SoapPrimitive value = (SoapPrimitive) response.elementAt(0);			
		// BigDecimal keeps the decimal text exactly, e.g. "12.50" stays 12.50 with no binary
		// rounding. Text that is not numeric throws NumberFormatException.
		saldo = new BigDecimal(value.toString());
		balanceData.setBalance(saldo);
		
		value = (SoapPrimitive) response.elementAt(1);			
		// The expiry is stored as a Date, not as formatted text, so formatting is left to the
		// caller.
		fechaLimiteSaldo = DateFunctions.ConvertFromXMLGregorianToDate(value.toString());
		balanceData.setExpirationDate(fechaLimiteSaldo);

		
		return balanceData;
	}


	@Override
	public LineData getMyLineData(String msisdn) throws IOException, XmlPullParserException {
		
		String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetMyLine";		
		
		
		SOAP soap = new SOAP();
		PropertyInfo propertyMSISDN = new PropertyInfo();
		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetMyLineRequest");
		LineData lineData = new LineData();
	
		//Introducir MSISDN como parametro de entrada
		propertyMSISDN.setName("Msisdn");
		propertyMSISDN.setValue(msisdn);
		propertyInfo.add(propertyMSISDN);
		
		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		// Index 0 is the line object. Every field below is optional.
		SoapObject xmlLineData = response.elementAt(0);
		
		// Only the fields that are present are copied, so a reply with no PUK, ICCID, Brand, Model
		// or IMEI returns a LineData with those values left at their defaults.
		if (xmlLineData.hasProperty("PUK"))
			lineData.setPuk(xmlLineData.getProperty("PUK").toString());
		if (xmlLineData.hasProperty("ICCID"))
			lineData.setIcc(xmlLineData.getProperty("ICCID").toString());
		if (xmlLineData.hasProperty("Brand"))
			lineData.setBrand(xmlLineData.getProperty("Brand").toString());
		if (xmlLineData.hasProperty("Model"))
			lineData.setModel(xmlLineData.getProperty("Model").toString());
		if (xmlLineData.hasProperty("IMEI"))
			lineData.setImei(xmlLineData.getProperty("IMEI").toString());
		
		return lineData;
	}

}
