/*
 * Declares the lookup of a user's automatic top-up subscription by identifier, letting I/O and XML
 * parse failures propagate to the caller.
 */
package es.melretra.core;

import es.melretra.dto.AutomaticTopUpSubscriptionData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface IAutomaticTopUpService {

	AutomaticTopUpSubscriptionData findAutomaticTopUpSubscription(String userIdentifier) throws IOException, XmlPullParserException;
}
