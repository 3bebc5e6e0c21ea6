package pf.isi.ViniConso.utils;

/**
 * Display helpers shared by the views and the parsers.
 */
public class Utils {

    /**
     * Formats a line number read as a number, e.g. 87123456 becomes "87 12 34 56".
     */
    public static String formatPhoneNumber(int number) {
        return formatStringPhoneNumber(String.valueOf(number));
    }

    /**
     * Splits a line number in pairs of digits, e.g. "87123456" becomes "87 12 34 56".
     */
    public static String formatStringPhoneNumber(String number) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 2 == 0) {
                formatted.append(' ');
            }
            formatted.append(number.charAt(i));
        }
        return formatted.toString();
    }
}
