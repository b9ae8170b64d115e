package es.melretra.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFunctions {
    private final static String logClass = "DateFunctions";

    /**
     * Expects "yyyy-MM-ddTHH:mm:ss" and reads it in the default time zone. Text after the seconds,
     * such as a fraction or an offset, is ignored. Text that does not match gives null.
     */
    public static Date ConvertFromXMLGregorianToDate(String xmlGregorianDate) {
        String oldScheduledDate = xmlGregorianDate.replace("T", " ");
        DateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        Calendar cal = Calendar.getInstance();
        try {
            newDate = oldFormatter.parse(oldScheduledDate);
            cal.setTime(newDate);
            return cal.getTime();

        } catch (ParseException e) {
            Log.e(logClass, e.getMessage());
            return null;
        }

    }

}
