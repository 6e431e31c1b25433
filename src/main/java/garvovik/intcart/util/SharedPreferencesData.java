/*
 * Wraps SWSharedPreferences keys for tutorial flags, zip code, supplier id and user token. The zip
 * and supplier setters also update Status.zipcode and Config.SUPPLIER_ID, so in-memory state
 * matches what is stored.
 */
package garvovik.intcart.util;

import garvovik.common.sharedpreferences.SWSharedPreferences;
import garvovik.intcart.Config;
import garvovik.intcart.Status;

public class SharedPreferencesData {

    public static boolean isTutorial(){
        // The key stores "passed", so this returns true (show the tutorial) until tutorialPassed
        // writes true; a missing key reads as false.
        return !SWSharedPreferences.getBoolean("tutorial", false);
    }

    public static boolean isCategoryTutorial() {
        return !SWSharedPreferences.getBoolean("categoryTutorial", false);
    }

    public static void tutorialPassed(){
        SWSharedPreferences.putBoolean("tutorial", true);
    }

    public static void categoryTutorialPassed(){
        SWSharedPreferences.putBoolean("categoryTutorial", true);
    }

    public static void categoryTutorialReset(){
        // Writing false makes isCategoryTutorial return true again.
        SWSharedPreferences.putBoolean("categoryTutorial", false);
    }

    public static String getZipCode() {
        // Returns null when no zip has been saved yet.
        return SWSharedPreferences.getString("zipcode", null);
    }

    public static void setZipCode(String zipCode) {
        Status.zipcode = zipCode;
        SWSharedPreferences.putString("zipcode", zipCode);
    }

    public static String getSupplierId() {
        return SWSharedPreferences.getString("supplierId", null);
    }

    public static void setSupplierId(String supplierId) {
        Config.SUPPLIER_ID = supplierId;
        SWSharedPreferences.putString("supplierId", supplierId);
    }

    public static String getUserToken(){
        return SWSharedPreferences.getString("userToken", null);
    }

    public static void setUserToken(String token){
        SWSharedPreferences.putString("userToken", token);
    }
}
