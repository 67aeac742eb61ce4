/*
 * Parses a price string as shown by the store into a numeric value, a currency text and a format
 * pattern, so that toString rebuilds the string in the same layout. parsePrice locates the number
 * with a regex and treats whatever lies before or after it as the currency. It records which side
 * the currency is on and whether a space separates them, then derives the decimal separator and
 * digit count from the number.
 */
package com.elmedor.cebo.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Price class for In App billing
 */

public class Price {
    /**
     * Parse raw price from Google play. Expected patterns are $2.99, R$2,99
     */
    public static Price parsePrice(String raw) {
        Log.d("!!!!!!!!!! parsePrice", raw);
        Price price = new Price();
        StringBuilder pattern = new StringBuilder();
        // One to three digits, then any run of digits, ',', '.', whitespace or no-break space. In
        // "R$2,99" it matches "2,99", and in "2.99 €" it matches "2.99 " including the trailing
        // space.
        Pattern p = Pattern.compile("(?:[0-9]{1,3})(?:[0-9,.\\s\u00A0]+)");
        Matcher m = p.matcher(raw);
        // The result of find is not checked, so input without any digit makes group throw
        // IllegalStateException.
        m.find();
        String priceValue = m.group();
        if (raw.indexOf(priceValue) == 0) {
            if (raw.length() != priceValue.length()) {
                price.currency = raw.substring(priceValue.length());
            } else {
                price.currency = "";
            }
        } else {
            price.currency = raw.substring(0, raw.indexOf(priceValue));
        }
        price.currency = price.currency.trim();

        // For "$2.99" the pattern becomes "%1s%2$s", and for "2.99 €" it becomes "%2$s %1s". %1s
        // is a plain %s of width 1; because it has no explicit index, it takes the first argument,
        // the currency.
        if (raw.startsWith(price.currency)) {
            pattern.append("%1s");
            char c = raw.charAt(price.currency.length());
            if (c == ' ' || c == '\u00A0')
                pattern.append(' ');
            pattern.append("%2$s");
        } else {
            pattern.append("%2$s");
            char c = raw.charAt(raw.indexOf(price.currency) - 1);
            if (c == ' ' || c == '\u00A0')
                pattern.append(' ');
            pattern.append("%1s");
        }
        price.pattern = pattern.toString();
        // Price.trim is used instead of String.trim so that no-break spaces captured by the regex
        // are removed as well. The last '.' or ',' is the decimal separator when one or two digits
        // follow it, as in "2.99" or "2,99"; toString gives the value back with that separator.
        String number = Price.trim(priceValue);
        int separator = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        int decimals = (separator >= 0 && number.length() - separator - 1 <= 2) ? number.length() - separator - 1 : 0;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        if (decimals > 0)
            symbols.setDecimalSeparator(number.charAt(separator));
        price.decimalFormat = new DecimalFormat(decimals > 0 ? "0.00".substring(0, 2 + decimals) : "0", symbols);
        // Keeps only the digits, then scales them: "2,99" gives 299 / 10^2 = 2.99. In "1,234"
        // three digits follow the comma, so decimals is 0 and the value is 1234.
        price.value = Double.parseDouble(number.replaceAll("[^0-9]", "")) / Math.pow(10, decimals);
        return price;
    }

    private String pattern;
    private double value;
    private String currency;
    private DecimalFormat decimalFormat;

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    private Price() {
    }

    @Override
    public String toString() {
        if (pattern != null)
            return String.format(pattern, currency, decimalFormat.format(value));
        else return "";
    }

    public static String trim(String s) {
        int last = s.length() - 1;
        int start = 0;
        int end = last;
        while ((start <= end) && ((s.charAt(start) <= ' ') || (s.charAt(start) == '\u00A0'))) {
            start++;
        }
        while ((end >= start) && ((s.charAt(end) <= ' ') || (s.charAt(end) == '\u00A0'))) {
            end--;
        }
        if ((start == 0) && (end == last)) {
            return s;
        }
        return s.substring(start, end + 1);
    }
}
