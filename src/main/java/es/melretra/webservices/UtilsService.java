/*
 * Asks the customer SOAP service for the minimum app version and compares it with the installed
 * package's version name and version code. The server's answer is read by position, and the result
 * is true only when every local part is at least as large as the server's.
 */
package es.melretra.webservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import es.melretra.core.IUtilsService;
import es.melretra.dto.AppVersionData;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class UtilsService implements IUtilsService {

	@Override
	public boolean ableToBuyThroughPayPal(Context context) 
			throws IOException, XmlPullParserException, PackageManager.NameNotFoundException {
		final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetAppVersion";
		
		SOAP soap = new SOAP();

		SOAP.Connection connection = new SOAP.Connection(
				SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),
				Connections.CUSTOMER_URL.getURL(), "GetAppVersionRequest");

		// Obtenemos la versión que tenemos.
		AppVersionData appVersion = new AppVersionData();

		PackageInfo pInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);

		String versionName = pInfo.versionName;
		int versionCode = pInfo.versionCode;
		
		// With null parameters the request has no properties; elements 0, 1 and 2 of the reply are
		// parsed as major, minor and version code.
		Vector response = soap.execute(connection, null);
		
		appVersion.setMayor(Integer.parseInt(response.elementAt(0).toString()));
		appVersion.setMinor(Integer.parseInt(response.elementAt(1).toString()));
		appVersion.setVersion(Integer.parseInt(response.elementAt(2).toString()));
		
		// For a version name of "2.5", mayor is 2 and minor is 5. With no dot, or with a second
		// dot as in "2.5.1", parsing throws.
		int mayor = Integer.parseInt(versionName.substring(0, versionName.indexOf(".")));
		int minor = Integer.parseInt(versionName.substring(versionName.indexOf(".") + 1, versionName.length()));
		
		// Each part is compared on its own. For a server answer of 2, 3 and 40, a local "2.5" with
		// code 41 gives true, but "3.0" gives false because minor 0 is below 3.
		return mayor >= appVersion.getMayor() && minor >= appVersion.getMinor() && versionCode >= appVersion.getVersion() ? true : false;
	}
}
