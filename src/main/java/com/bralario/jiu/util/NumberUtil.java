package com.bralario.jiu.util;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * Groups thousands using default-locale symbols: 1234567 gives "1,234,567" where the separator
     * is a comma.
     */
    public static String formatString2(int source) {
        String pattern = "#,###";
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(source);
    }

    public static String formatString2(String source) {
        String pattern = "#,###";
        DecimalFormat df = new DecimalFormat(pattern);
        // Non-numeric text throws NumberFormatException, and null throws NullPointerException.
        return df.format(Double.parseDouble(source));
    }

}
