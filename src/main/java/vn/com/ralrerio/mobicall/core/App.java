/*
 * Holds process-wide access points: the constructor stores the App instance in a static field and
 * creates one DbAdapter, so getContext and getDbAdapter work from anywhere once Android has built
 * the Application. Each App also owns one Session object for in-memory account and card state. The
 * APP_SHARE_* strings are fixed key names, and nothing in this class reads or writes them.
 */
package vn.com.ralrerio.mobicall.core;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import vn.com.ralrerio.mobicall.database.DbAdapter;

public class App extends Application {
  public static final String APP_NAME = "Mobicall 1313";
	
  public static final String APP_SHARE_BOOT_FLAG_INTERCEPT = "interceptRun";
  public static final String APP_SHARE_SETTING_INTERCEPT_LOCAL = "SettingInterceptLocalCall";
  public static final String APP_SHARE_SETTING_INTERCEPT_INTERNATIONAL = "SettingInterceptInternationalCall";
  public static final String APP_SHARE_SETTING_CLI_DISPLAY = "SettingCLIDisplay";
  public static final String APP_SHARE_SETTING_SHOW_COUNTRY = "SettingShowCountry";
  public static final String APP_SHARE_SETTING_COUNTRY = "SettingCountry";
  public static final String APP_SHARE_CALLER_NUMBER = "CallerNumber";
  public static final String APP_SHARE_REGISTER_NUMBER = "RegisterNumber";
  public static final String APP_SHARE_PASSWORD = "Password";
  public static final String APP_SHARE_PAYMENT_URL = "PaymentURL";
  public static final String APP_SHARE_RATES_URL = "RatesURL";
  public static final String APP_SHARE_ABOUT_URL = "AboutURL";
  public static final String APP_SHARE_SUPPORT_URL = "SupportURL";
  public static final String APP_SHARE_BALANCE = "Balance";
  public static final String APP_SHARE_CARD_TYPE = "CardType";
  public static final String APP_SHARE_CARD_ID = "CardId";
  public static final String APP_SHARE_DID_URL = "DIDURL";
  public static final String APP_SHARE_DDI_NUMBER = "DDINumber";
  public static final String APP_SHARE_DDI_DATE = "DDIDate";
  public static final String APP_SHARE_EXPIRY_DATE = "ExpiryDate";
  public static final String APP_SHARE_COUNTRY_CODE = "CountryCode";
  public static final String APP_SHARE_CARD_LIST = "CardList";
  public static final String APP_SHARE_SIM_SERIAL_NUMBER = "SimSerialNumber";
  public static final String APP_SHARE_IS_LOGIN = "isLogin";	
  public static final String APP_SHARE_REMEMBER_ME = "RememberMe";
  public static final String APP_SHARE_CARD_LIST_LANGUAGES = "CardListLanguages";
  public static final String APP_SHARE_CARD_LANGUAGE = "CardLanguage";
  public static final String APP_SHARE_RUN_TIMES = "runTimes";
  public static final String APP_SHARE_CALL_FORWARD_NUMBERS = "CallForwardNumbers";
	
  /**
   * Set in the constructor. getContext dereferences it, so calling getContext before the
   * Application exists throws a NullPointerException.
   */
  private static App app;
  /**
   * Created here but not opened, so callers must call open() on it before any insert, query or
   * delete.
   */
  private static DbAdapter dbAdapter;
  private final Session session = new Session();
	
	
  public App() {
    app = this;
    dbAdapter = new DbAdapter();
  }
	
	
  /**
   * Returns the same Session for the lifetime of this App, so every caller shares and changes one
   * object.
   */
  public Session getSession() {
    return session;
  }


  public static Context getContext() {
    return app.getApplicationContext();
  }
	
  
  public static String getAndroidId() {
	  // Reads the "android_id" entry from Settings.System through the application's content
	  // resolver. It returns whatever string the platform holds, or null when no such entry
	  // exists.
	  return Settings.System.getString(getContext().getContentResolver(), "android_id");
  }
	


  public static DbAdapter getDbAdapter() {
    return dbAdapter;
  }
}
