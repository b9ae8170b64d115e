/*
 * Declares a check on whether purchases through PayPal are possible given an Android Context;
 * besides I/O and XML failures, it may throw PackageManager.NameNotFoundException.
 */
package es.melretra.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface IUtilsService {
	
	boolean ableToBuyThroughPayPal(Context appContext) throws IOException,
			XmlPullParserException,
			PackageManager.NameNotFoundException;
}
