/*
 * Calls operations of the customer SOAP service. Each implemented method appends an operation name
 * to the customer SOAP action base and builds a SOAP.Connection from that action, the namespace,
 * the endpoint and a request element name. It then adds named PropertyInfo parameters in order,
 * runs SOAP.execute and reads the reply Vector by position. No state is kept between calls, since
 * each call creates its own SOAP instance.
 */
package es.melretra.webservices;

import android.os.Build;
import android.os.StrictMode;

import es.melretra.core.IValidationsCustomer;
import es.melretra.dto.ValidateFraudData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ValidationsCustomerService implements IValidationsCustomer {

	public ValidationsCustomerService() {

	}

	@Override
	public boolean validateUser(String userName, String pass) throws IOException, XmlPullParserException {
		final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "ValidateUser";

		SOAP soap = new SOAP();

		PropertyInfo USER = new PropertyInfo();
		PropertyInfo PASS = new PropertyInfo();

		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		
		SOAP.Connection connection = new SOAP.Connection(
				SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),
				Connections.CUSTOMER_URL.getURL(), "ValidateUserRequest");

		// The names set here label the parameters sent in the request, and are added to the list
		// in the order the request lists them.
		USER.setName("User");
		USER.setValue(userName);
		propertyInfo.add(USER);

		PASS.setName("Password");
		PASS.setValue(pass);
		propertyInfo.add(PASS);

		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		// An empty reply makes elementAt throw before any result is parsed.
		SoapObject resultSoap = response.elementAt(0);

		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
		// as "1" or "OK", yields false.
		boolean sessionOk = Boolean.parseBoolean(resultSoap.getProperty(0).toString());

		return sessionOk;
	}

	@Override
	public String getPunk(String phoneNumber) throws IOException, XmlPullParserException {
		
		return null;
		
	}

	@Override
	public boolean renewPassword(String phoneNumber) throws IOException, XmlPullParserException {
		
		return false;
		
	}

	@Override
	public boolean changePassword(String msisdn, String oldPassword, String newPassword)
			throws IOException, XmlPullParserException {
		final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "ChangePassword";

		SOAP soap = new SOAP();

		PropertyInfo MSISDN = new PropertyInfo();
		PropertyInfo OLD_PASS = new PropertyInfo();
		PropertyInfo NEW_PASS = new PropertyInfo();

		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
		
		SOAP.Connection connection = new SOAP.Connection(
				SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),
				Connections.CUSTOMER_URL.getURL(), "ChangePasswordRequest");

		MSISDN.setName("Msisdn");
		MSISDN.setValue(msisdn);
		propertyInfo.add(MSISDN);

		OLD_PASS.setName("OldPassword");
		OLD_PASS.setValue(oldPassword);
		propertyInfo.add(OLD_PASS);
		
		NEW_PASS.setName("NewPassword");
		NEW_PASS.setValue(newPassword);
		propertyInfo.add(NEW_PASS);

		Vector<SoapObject> response = soap.execute(connection, propertyInfo);
		
		// The first property of the first reply object carries the outcome and is parsed the same
		// way as in validateUser.
		String result = response.elementAt(0).getProperty(0).toString();
		
		return Boolean.parseBoolean(result);
	}

	@Override
	public ValidateFraudData validateFraudPrepayBondService(final String msisdn) throws IOException, XmlPullParserException {
		
		// On API levels above 9, this replaces the calling thread's StrictMode policy with one
		// that permits everything. As a result, the network call below is not stopped by a
		// network-on-main-thread check. The policy stays in place on that thread after this method
		// returns.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "ValidateFraudPrepayBond";

		SOAP soap = new SOAP();
		
		PropertyInfo MSISDN = new PropertyInfo();

		ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();

		SOAP.Connection connection = new SOAP.Connection(
				SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),
				Connections.CUSTOMER_URL.getURL(), "ValidateFraudPrepayBondRequest");
		
		MSISDN.setName("Msisdn");
		MSISDN.setValue(msisdn);
		propertyInfo.add(MSISDN);
		
		// The raw cast lets the reply be read as primitives. Element 0 holds the validity flag and
		// element 1 holds the validation code; a reply element of another type throws
		// ClassCastException when it is read.
		Vector<SoapPrimitive> response = (Vector) soap.execute(connection, propertyInfo);

		SoapPrimitive isValid = response.elementAt(0);
		SoapPrimitive validationCode = response.elementAt(1);
		
		ValidateFraudData validateFraudData = new ValidateFraudData();

		// Boolean.valueOf turns only "true", in any letter case, into true.
		validateFraudData.setIsValid(Boolean.valueOf(isValid.toString()));
		validateFraudData.setValidationCode(validationCode.toString());
		
		return validateFraudData;
	}
}
