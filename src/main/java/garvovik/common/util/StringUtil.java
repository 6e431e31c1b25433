/*
 * String helpers: UTF-8 conversion in both directions, format checks for email, password length
 * and card numbers, and whitespace removal.
 */
package garvovik.common.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static String toUTF8(byte[] data) {
        String s = null;
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return s;
    }

    public static byte[] toBytes(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            bytes = new byte[0];
        }
        return bytes;
    }

    public static boolean noNullOrEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isEmailFormat(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public static boolean isPasswordValid(String password) {
        // Valid means six or more characters; a null password throws.
        return (password.length() > 5);
    }

    public static boolean isMasterCard(String masterCard) {
        Pattern pattern = Pattern
                .compile("(5[1-5][0-9]{14})");
        Matcher matcher = pattern.matcher(masterCard);
        return matcher.matches();
    }

    public static boolean isAMEX(String amex) {
        Pattern pattern = Pattern
                .compile("(3[47][0-9]{13})");
        Matcher matcher = pattern.matcher(amex);
        return matcher.matches();

    }

    public static boolean isVisa(String visa) {

        Pattern pattern = Pattern
                .compile("(4[0-9]{12}(?:[0-9]{3})?)");
        Matcher matcher = pattern.matcher(visa);
        return matcher.matches();

    }

    public static String removeSpace(String text) {
        // \s matches spaces, tabs and line breaks, so "5512 3456" becomes "55123456".
        return text.replaceAll("\\s","");
    }
}
