package ro.midavel.android.wifimanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuiUtils {

    /**
     * A null format falls back to day/month/year. A value of zero or less is shown as "-" instead
     * of the epoch date.
     */
    public static String adjustDate(String formatString, long value) {
	if (formatString == null) {
	    formatString = "dd/MM/yyyy";
	}
	String result = null;
	if (value > 0) {
	    Date date = new Date(value);
	    // The formatter uses the default locale and time zone.
	    SimpleDateFormat formatter = new SimpleDateFormat(formatString);
	    result = formatter.format(date);
	} else {
	    result = "-";
	}
	return result;
    }
}
