/*
 * Declares credential and fraud checks keyed by user identifier. Login validation, password change
 * and password renewal report success as booleans, and the fraud check returns a
 * ValidateFraudData.
 */
package es.melretra.core;

import es.melretra.dto.ValidateFraudData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface IValidationsCustomer {

	String getPunk (String userIdentifier) 						throws IOException, XmlPullParserException;
	boolean validateUser(String userIdentifier, String password) throws IOException, XmlPullParserException;
	boolean changePassword(String userIdentifier, String oldpassword, String newPassword) throws IOException, XmlPullParserException;
	boolean renewPassword(String userIdentifier) 				 throws IOException, XmlPullParserException;
	ValidateFraudData validateFraudPrepayBondService(String userIdentifier) throws IOException, XmlPullParserException;
	
	/**
	 * Four contexts; their declaration order fixes their ordinal() values, so reordering them
	 * changes any ordinal-based use.
	 */
	public  enum ValidateFraudContext {
		
		PrepayBond,
		AutomaticTopUp,
		RetentionContract,
		PointProgram
	}
}
