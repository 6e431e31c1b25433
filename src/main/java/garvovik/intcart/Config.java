package garvovik.intcart;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.model.cms.Cms;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.model.system.PaymentSystem;
import garvovik.intcart.model.system.SystemData;

/**
 * This class config application based on
 * environment and current country that application got.
 */
public class Config {

  /**
   * Environment variable, default value is STAGE
   * refer {@link Environment}
   */
  public static Environment ENV = Environment.STAGE;


  /**
   * Current country, default value is AU
   */
  private static String COUNTRY = "AU";


  /**
   * Base url
   */
  public static String BASE_URL;


  /**
   * Supplier's list of current country.
   * see class {@link Supplier}
   */
  private static List<Supplier> SUPPLIERS;


  /**
   * Supplier ID of current selected supplier.
   */
  public static String SUPPLIER_ID;


  /**
   * System data (payment method, currency, public key)
   */
  private static SystemData SYSTEM;


  /**
   * Content (cms) of application
   * see {@link Cms}
   */
  public static Cms cms;


  /**
   * Config base url based on the current environment.
   */
  public static void setConfig() {
    // BASE_URL is set only here and stays null until this runs. Call it after ENV is chosen,
    // because later changes to ENV do not update BASE_URL.
    if (ENV.equals(Environment.STAGE)) {
      BASE_URL = getEnvStage();
    } else if (ENV.equals(Environment.QA)) {
      BASE_URL = getEnvQA();
    } else if (ENV.equals(Environment.LIVE)) {
      BASE_URL = getEnvLive();
    } else {
      // The three Environment constants are all handled above, so this branch is not reached with
      // them. If reached, it yields the QA URL.
      BASE_URL = getEnvDefault();
    }
    // Setting: the system property garvovik.baseUrl points the app at another backend.
    BASE_URL = System.getProperty("garvovik.baseUrl", BASE_URL);
  }


  /**
   * Get suppliers based on current country
   *
   * @return list of supplier
   * @see Supplier
   */
  public static List<Supplier> getSuppliers() {
    // Never returns null. Before setSuppliers is called, or after it is given null, callers get a
    // fresh empty list, and additions to that list are not kept.
    return SUPPLIERS != null ? SUPPLIERS : new ArrayList<>();
  }


  /**
   * Set new supplier data based on country
   *
   * @param suppliers {@link Config#SUPPLIERS}
   */
  public static void setSuppliers(List<Supplier> suppliers) {
    // Stores the reference as given. Null is accepted and is read back as an empty list by
    // getSuppliers.
    SUPPLIERS = suppliers;
  }


  /**
   * check current environment is live
   *
   * @return true if current environment is live
   */
  public static boolean isLive() {
    return ENV.equals(Environment.LIVE);
  }


  /**
   * check current environment is stage
   *
   * @return true if current environment is stage
   */
  public static boolean isStage() {
    return ENV.equals(Environment.STAGE);
  }


  /**
   * Check current environment is QA
   *
   * @return true if current environment is QA
   */
  public static boolean isQA() {
    return ENV.equals(Environment.QA);
  }


  /**
   * get QA url based on country
   *
   * @return QA url based on country
   * @see Config#BASE_URL
   */
  private static String getEnvQA() {
    String base = "";
    // Only "AU" has its own case, and the default gives the same AU URL, so every country code
    // resolves to it. A null COUNTRY would make the switch throw NullPointerException.
    switch (COUNTRY) {
      case "AU":
        base = Constants.BASE_QA_AU;
        break;
      default:
        base = Constants.BASE_QA_AU;
        break;
    }
    return base;
  }


  /**
   * get Stage url based on country
   *
   * @return Stage url based on country
   * @see Config#BASE_URL
   */
  private static String getEnvStage() {
    String base = "";
    switch (COUNTRY) {
      case "AU":
        base = Constants.BASE_STAGE_AU;
        break;
      default:
        base = Constants.BASE_STAGE_AU;
        break;
    }
    return base;
  }


  /**
   * get live url based on country
   *
   * @return live url based on country
   * @see Config#BASE_URL
   */
  private static String getEnvLive() {
    String base = "";
    switch (COUNTRY) {
      case "AU":
        base = Constants.BASE_LIVE_AU;
        break;
      default:
        base = Constants.BASE_LIVE_AU;
        break;
    }
    return base;
  }


  /**
   * get default url based on country
   *
   * @return default url based on country
   * @see Config#BASE_URL
   */
  private static String getEnvDefault() {
    String base = "";
    switch (COUNTRY) {
      case "AU":
        base = Constants.BASE_QA_AU;
        break;
      default:
        base = Constants.BASE_QA_AU;
        break;
    }
    return base;
  }


  /**
   * check if current country is Australia
   *
   * @return true if current country is Australia
   */
  public static boolean isAustralia() {
    // COUNTRY starts as "AU" and nothing in this class assigns it, so this returns true.
    return COUNTRY.equals("AU");
  }


  /**
   * Get currency ISO code
   *
   * @return currency ISO code
   * ISO code, for example: AUD, USD
   */
  public static String getCurrencyISO() {
    // Returns an empty string, not null, when system data or its currency is absent, so callers
    // can use the result without a null check.
    return SYSTEM != null && SYSTEM.getCurrency() != null ? SYSTEM.getCurrency().getIso() : "";
  }


  /**
   * Get currency symbol
   *
   * @return Currency symbol, for example: $, £
   */
  public static String getCurrencySymbol() {
    return SYSTEM != null && SYSTEM.getCurrency() != null ? SYSTEM.getCurrency().getSymbol() : "";
  }


  /**
   * Get public key
   *
   * @return public key.
   */
  public static String getPublicKEY() {
    return SYSTEM != null ? SYSTEM.getPublicKey() : "";
  }


  /**
   * Get Payment methods.
   *
   * @return payment methods of system data, null if there is no system data.
   * See: {@link PaymentSystem}
   */
  public static PaymentSystem getPaymentMethod() {
    // Unlike the string getters, this returns null when no system data is set, so callers must
    // check.
    return SYSTEM == null ? null : SYSTEM.getPaymentMethods();
  }


  /**
   * Set Payment Method.
   *
   * @param paymentSystem payment methods.
   */
  public static void setPaymentMethod(PaymentSystem paymentSystem) {
    // Requires setSystemData to have been given a non-null value first. Otherwise this throws
    // NullPointerException.
    SYSTEM.setPaymentMethods(paymentSystem);
  }


  /**
   * Set system data for application.
   *
   * @param systemData system data.
   */
  public static void setSystemData(SystemData systemData) {
    SYSTEM = systemData;
  }


  /**
   * Check system data.
   *
   * @return return true if system data is null. Else return false.
   */
  public static boolean nullSystem() {
    // BaseActivity uses this to send every screen except GarvovikActivity back to the start when
    // system data is missing.
    return SYSTEM == null;
  }

}
