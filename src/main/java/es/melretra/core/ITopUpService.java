/*
 * Declares the top-up flow for a user: listing top-ups, validating the customer for a company,
 * then creating, terminating or completing a top-up. createTopUp returns a long, which is the same
 * type as the topupId taken by terminateTopUp and completeTopUp. completeTopUp also takes a client
 * transaction id string.
 */
package es.melretra.core;

import es.melretra.dto.CompleteTopUpData;
import es.melretra.dto.TopUpItemData;
import es.melretra.dto.TopUpListItemData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public interface ITopUpService {

	ArrayList<TopUpListItemData> getTopUpList(String userIdentifier)						throws IOException, XmlPullParserException;
	
	TopUpItemData				 validateTopUpCustomer(String userIdentifier, String company)	throws IOException, XmlPullParserException;
	
	long 					  	 createTopUp(String userIdentifier, int price)		throws IOException, XmlPullParserException;
	
	void						 terminateTopUp(long topupId)								throws IOException, XmlPullParserException;
	
	CompleteTopUpData 			 completeTopUp(long topupId, String clientTransactionId)	throws IOException, XmlPullParserException;
}
