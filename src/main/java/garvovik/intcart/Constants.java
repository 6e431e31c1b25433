/*
 * Holds the tracking keys and the per-country REST base addresses as static strings.
 * Config.setConfig picks one base address by environment, and SWApplication picks the Mint key by
 * whether Config.isLive().
 */
package garvovik.intcart;

public class Constants {

  /************* Google Tag Manager Key. *************/
  public static String GTM_TEST_KEY = "YOUR_GTM_TEST_KEY";
  public static String GTM_LIVE_KEY = "YOUR_GTM_LIVE_KEY";

  /************* Mint Key. *************/
  public static String MINT_TEST_KEY = "YOUR_MINT_TEST_KEY";
  public static String MINT_LIVE_KEY = "YOUR_MINT_LIVE_KEY";

  /************* Adjust Key. *************/
  public static String ADJUST_KEY = "YOUR_ADJUST_KEY";

  /************** BASE api *************/
  public static String BASE_QA_AU = "https://qa.storefront.example/rest/v2/";
  public static String BASE_STAGE_AU = "https://staging.storefront.example/rest/v2/";
  public static String BASE_LIVE_AU = "https://www.storefront.example/rest/v2/";


}
