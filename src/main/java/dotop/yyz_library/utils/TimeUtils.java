/*
 * Formats epoch milliseconds as a yyyy-MM-dd HH:mm string in the default time zone.
 */
package dotop.yyz_library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static String formatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
