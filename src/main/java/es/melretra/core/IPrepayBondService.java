/*
 * Declares prepaid bond operations: catalog lookup, creation with its validation, cancellation,
 * tax application and bundle listing. Most calls are keyed by a user identifier. Three of the
 * calls declare no checked exceptions, so failures there cannot reach the caller as IOException or
 * XmlPullParserException.
 */
package es.melretra.core;

import es.melretra.dto.CreatePrepayBondResultData;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.dto.PrepayBondTypeData;
import es.melretra.dto.PrepayBondValidateData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public interface IPrepayBondService {
	
	/**
	 * Catalog lookup that needs no user identifier; the bond type is passed as a string, while
	 * category and channel type are long ids.
	 */
	ArrayList<PrepayBondTypeData> getAvailablePrepayBondList(String prepayBondType, 
															 long category, 
															 long channelTypeId) 		throws IOException, XmlPullParserException;
	
	/**
	 * Takes both the id and the name of the bond type, a flag, an operationType string and a
	 * second bond id. The result carries a validity flag and a validation code.
	 */
	CreatePrepayBondResultData 	  createPrepayBond			(String userIdentifier, 
                                                             long prepayBondTypeId,
                                                             String prepayBondTypeName,
                                                             boolean hasPrepayBondTypeCurrent,
                                                             String operationType,
	                                                         long prepayBondIdCancel);

	void 						  cancelPrepayBond			();
	
	/**
	 * Takes a list of bond types for a user and returns a list of the same element type.
	 */
	ArrayList<PrepayBondTypeData> getTaxApplication			(String userIdentifier, 
															 ArrayList<PrepayBondTypeData> prepayBondTypes)
															 throws IOException, XmlPullParserException;

	/**
	 * Validates one bond, named by its long id, for the given user.
	 */
	PrepayBondValidateData 		  createPrepayBondValidate	(String userIdentifier, 
															 long prepayBondId) 		throws IOException, XmlPullParserException;

	ArrayList<PrepayBondItemData> getPrepayBondBundleList   (String userIdentifier)  throws IOException, XmlPullParserException;
	
	
	void 						  getRecommendationPrepayBondBundleList();

}
