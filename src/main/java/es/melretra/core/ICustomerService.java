/*
 * Declares per-user queries for customer data, subscribed services, balance and line data. Each
 * query is keyed by the same user identifier string, and each may throw IOException or
 * XmlPullParserException to the caller.
 */
package es.melretra.core;

import es.melretra.dto.BalanceData;
import es.melretra.dto.CustomerData;
import es.melretra.dto.CustomerServicesData;
import es.melretra.dto.LineData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface ICustomerService {
	
	CustomerData getCustomerData(String userIdentifier) throws IOException, XmlPullParserException;
	
	CustomerServicesData findCustomerServices(String userIdentifier) throws IOException, XmlPullParserException;

	BalanceData getBalance(String userIdentifier) throws IOException, XmlPullParserException;

    LineData getMyLineData(String userIdentifier) throws IOException, XmlPullParserException;
}
