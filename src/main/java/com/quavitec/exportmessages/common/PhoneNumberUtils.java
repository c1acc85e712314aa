/*
 * Turns raw phone numbers into a "+"-prefixed form using the SIM's country code from CountryCode.
 * Results are cached in a static map keyed by the raw input, so each distinct string is processed
 * only once per process. Input that is null or contains any ASCII letter gives null and is not
 * cached.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /**
     * Maps each raw input to its result. It is shared by all callers and never cleared here, so a
     * cached result is returned even if the SIM country code later changes.
     */
    private static Map<String, String> normalizedMap = new HashMap<String, String>();

    /**
     * Normalize phone number to E.164 format by using the SIM's country code.
     */
    public static String normalizePhoneNumber(Activity activity, String phoneNumber) {
        String temp = null;
        if (phoneNumber != null) {
            if (!Pattern.compile("[a-zA-Z]").matcher(phoneNumber).find()) {
                if (normalizedMap.containsKey(phoneNumber)) {
                    temp = normalizedMap.get(phoneNumber);
                } else {
                    // Removes hyphens, parentheses and spaces: "(555) 123-4567" becomes
                    // "5551234567". Results that start with "*" or are shorter than 7 characters
                    // get no prefix, so "12345" stays "12345".
                    temp = phoneNumber.trim().replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
                    if (!temp.startsWith("*") && temp.length() >= 7) {
                        // Numbers starting with 1800, 1844, 1855, 1866, 1877 or 1888 are treated as toll free
                        // numbers.  These numbers only get a "+" prefix, not the SIM's country code.
                        if (!temp.startsWith("1800") && !temp.startsWith("1844") && !temp.startsWith("1855") &&
                            !temp.startsWith("1866") && !temp.startsWith("1877") && !temp.startsWith("1888")) {
                            // With country code 1, "15551234567" only gains "+", while
                            // "5551234567" becomes "+15551234567". A number already starting with
                            // "+" is left as it is.
                            if (temp.startsWith(String.valueOf(CountryCode.getSimCountryCode(activity)))) {
                                temp = "+" + temp;
                            } else if (!temp.startsWith("+")) {
                                temp = "+" + CountryCode.getSimCountryCode(activity) + temp;
                            }
                        } else {
                            temp = "+" + temp;
                        }
                    }
                    // Caches every result of this branch, including inputs left without a prefix.
                    normalizedMap.put(phoneNumber, temp);
                }
            }
        }
        return temp;
    }
}
