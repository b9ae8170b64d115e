/*
 * Declares reads and writes of a user's roaming and detour settings and of that user's list of
 * profile detour records. Boolean results are boxed, so implementations may return null as well as
 * true or false. setDetourService declares no checked exceptions. setCustomerProfileDetourData
 * also declares a general Exception, so its callers must catch or rethrow Exception itself.
 */
package es.melretra.core;

import es.melretra.dto.MobileProfileDetourData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The list-based setter takes the same ArrayList of MobileProfileDetourData that the list getter
 * returns, so a read, edit and write round trip can pass that list straight back.
 */
public interface IRemoteAccountService {
	
	/////////////////////////////////////////////////////
	// getRoamingService
	/////////////////////////////////////////////////////	
	Boolean getRoamingService(String userIdentifier) throws IOException, XmlPullParserException;

	/////////////////////////////////////////////////////
	// setRoamingService
	/////////////////////////////////////////////////////
	Boolean setRoamingService(String userIdentifier, boolean activate) throws IOException, XmlPullParserException;

    /////////////////////////////////////////////////////
    // getDetourService
    /////////////////////////////////////////////////////
    String getDetourService(String userIdentifier) throws IOException, XmlPullParserException;

    /////////////////////////////////////////////////////
    // setDetourService
    /////////////////////////////////////////////////////
    Boolean setDetourService(String userIdentifier, String msisdnDetour, boolean activate);

	/////////////////////////////////////////////////////
	// getCustomerProfileDetourData
	/////////////////////////////////////////////////////
	public ArrayList<MobileProfileDetourData> getCustomerProfileDetourData(String userIdentifier) throws IOException, XmlPullParserException;
	
	
	/////////////////////////////////////////////////////
	// setCustomerProfileDetourData
	/////////////////////////////////////////////////////
	public Boolean setCustomerProfileDetourData(String userIdentifier, ArrayList<MobileProfileDetourData> profiles) throws IOException, XmlPullParserException, Exception;
}
