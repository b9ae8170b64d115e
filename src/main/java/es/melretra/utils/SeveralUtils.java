/*
 * Reports whether the device's screen size class is above normal.
 */
package es.melretra.utils;

import android.content.Context;
import android.content.res.Configuration;

public class SeveralUtils {
   public static boolean isBigScreen(Context ctx){
      boolean bRet = true;
        switch(ctx.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
          {
              case Configuration.SCREENLAYOUT_SIZE_SMALL:
              case Configuration.SCREENLAYOUT_SIZE_NORMAL:     
             	 bRet = false;
              // Small and normal set false; large, xlarge and an undefined size keep true.
              default:
               // any other size is treated as a big screen

        }
        return bRet;
   }	

}
