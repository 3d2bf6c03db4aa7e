/*
 * Watches outgoing calls and, when the stored caller number starts with 84, changes how they are
 * placed. Numbers in international + form other than +84 are rewritten to go through the IDD
 * prefix and logged at once. Other numbers may instead be cancelled and handed to a server
 * callback request, depending on preferences. onReceive saves the context and preferences in
 * fields that checkLocalCall and the inner task read later. The callback path logs a RecentCall
 * row only after the server answers with result code 2001.
 */
package vn.com.ralrerio.mobicall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.data.RecentCall;
import vn.com.ralrerio.mobicall.database.DbAdapter;
import vn.com.ralrerio.mobicall.sax.CallbackHandler;
import vn.com.ralrerio.mobicall.sax.data.Callback;
import vn.com.ralrerio.mobicall.utils.Utils;

public class CCallBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "CCallBroadcastReceiver";

	private Context mContext;
	private SharedPreferences mSharedata;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because onPostExecute needs it to show the Toast after onReceive has
		// returned.
		mContext = context;
		mSharedata = context.getSharedPreferences("Mobicall 1313",
				Context.MODE_MULTI_PROCESS);

		String destinationNumber = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		// With the empty default nothing below runs, because "" never starts with "84".
		String callingNumber = mSharedata.getString("CallerNumber", "");

		Log.e(TAG, "destination number: " + destinationNumber);
		Log.e(TAG, "calling number: " + callingNumber);
		// Check if calling from Vietnam or not
		if (callingNumber.startsWith("84")) {
			// Only a leading + that is not followed by 84 counts as international. For example,
			// +4420... qualifies, while 0912..., 84912... and +84912... all take the local branch.
			if (!destinationNumber.startsWith("0")
					&& !destinationNumber.startsWith("84")
					&& !destinationNumber.startsWith("+84")
					&& destinationNumber.startsWith("+")) {

				// International call
				DbAdapter dbAdapter = App.getDbAdapter();

				dbAdapter.open();

				RecentCall recentCall = new RecentCall();
				recentCall.setCalCallTime(Calendar.getInstance());
				recentCall.setRegisteredNumber(callingNumber);
				recentCall.setDestinationNumber(destinationNumber);

				dbAdapter.insertRecentRecord(recentCall);

				dbAdapter.close();

				// For example, +4420... becomes IDD1313_NUMBER followed by 4420.... replace
				// removes every +, not only the leading one.
				String outNumber = Constants.IDD1313_NUMBER
						+ destinationNumber.replace("+", "");
				Log.e(TAG, "setResultData: " + outNumber);
				// The result data replaces the number the system goes on to dial.
				setResultData(outNumber);
			} else {
				// Local call
				if (Utils.haveInternet(context)
						&& mSharedata.getBoolean("isLogin", false)) {
					// Local calls are only considered when there is a connection and the isLogin
					// flag is set.
					checkLocalCall(destinationNumber);
				}
			}
		}
	}

	/**
	 * Non-digits are stripped from the chosen country, so the default "Vietnam (+84)" gives "84".
	 * That code decides whether a + number is domestic, and it is also put in front of numbers
	 * dialled with leading zeros.
	 */
	private void checkLocalCall(String num) {
		String countryCode = mSharedata.getString("SettingCountry",
				"Vietnam (+84)");
		countryCode = countryCode.replaceAll("[^\\d]", "");

		CallBackAsync callBackAsync;
		if (num.startsWith("+")) {
			// A + number that starts with the country code is a domestic call in international
			// form, gated by SettingInterceptLocalCall (default false). Any other + number is
			// gated by SettingInterceptInternationalCall (default true).
			if (num.replace("+", "").startsWith(countryCode)) {
				if (mSharedata.getBoolean("SettingInterceptLocalCall", false)) {
					callBackAsync = new CallBackAsync();
					callBackAsync.execute(num.replace("+", ""));
				}
			} else {
				if (mSharedata.getBoolean("SettingInterceptInternationalCall",
						true)) {
					callBackAsync = new CallBackAsync();
					callBackAsync.execute(num.replace("+", ""));
				}
			}
		} else {
			if (mSharedata.getBoolean("SettingInterceptLocalCall", false)) {
				// All leading zeros are removed before the country code is added. For example,
				// "0912" becomes "912" and is sent as "84912".
				while (num.startsWith("0")) {
					num = num.replaceFirst("0", "");
				}
				callBackAsync = new CallBackAsync();
				callBackAsync.execute(countryCode + num);
			}
		}
	}

	private class CallBackAsync extends AsyncTask<String, Void, Callback> {
		/**
		 * Kept as fields so onPostExecute can log the same numbers that were sent.
		 */
		private String mLegANumber, mLegBNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute calls onPreExecute synchronously, so this runs while onReceive is still
			// handling the broadcast. Clearing the result data there cancels the outgoing call.
			setResultData(null);

		}

		@Override
		protected Callback doInBackground(String... params) {
			Callback callback = new Callback();
			try {
				// The country code with + removed, followed by the registered number. For example,
				// "+84" and "912..." give "84912...". This value is also leg A's default when
				// CallerNumber is unset.
				String username = mSharedata.getString("CountryCode", "84")
						.replace("+", "")
						+ mSharedata.getString("RegisterNumber", "");
				mLegANumber = mSharedata.getString("CallerNumber", username);
				// With CLI display on, "00" is put in front of the target. For example, "4420..."
				// is sent as "004420...".
				if (mSharedata.getBoolean("SettingCLIDisplay", true)) {
					mLegBNumber = "00" + params[0];
				} else {
					mLegBNumber = params[0];
				}
				List<String> listParameters = new ArrayList<String>(6);

				// The first element carries the base URL, the script and u=, so joining with &
				// yields the complete request URL. The c and d values are not URL-encoded.
				listParameters.add(Constants.URL_BASE
						+ Constants.SCRIPT_CALLBACK + "u=" + Uri.encode(username));
				listParameters.add("p="
						+ Uri.encode(mSharedata.getString("Password", "")));
				listParameters.add("c=" + mLegANumber);
				listParameters.add("d=" + mLegBNumber);
				listParameters.add("systemid=MobiCALL-1000");
				listParameters.add("cardid="
						+ Uri.encode(mSharedata.getString("CardId", "")));

				String param = TextUtils.join("&", listParameters);

				URL url = new URL(param);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xr.setContentHandler(new CallbackHandler(callback));
				xr.parse(new InputSource(((HttpsURLConnection) url
						.openConnection()).getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				callback.setResultCode(-2);
				callback.setResultMsg("Failed to connect to server. Try again later.");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				callback.setResultCode(-2);
				callback.setResultMsg("Invalid  server response.");
			} catch (SAXException e) {
				e.printStackTrace();
				callback.setResultCode(-2);
				callback.setResultMsg("Invalid  server response.");
			}

			return callback;
		}

		@Override
		protected void onPostExecute(Callback result) {
			// The message is shown for success and failure alike, but only code 2001 writes a
			// recent-call row.
			int resultCode = result.getResultCode();
			Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_LONG)
					.show();
			if (resultCode == 2001) {
				DbAdapter dbAdapter = App.getDbAdapter();
				dbAdapter.open();

				RecentCall rc = new RecentCall();
				rc.setCalCallTime(Calendar.getInstance());
				rc.setRegisteredNumber(mLegANumber);
				rc.setDestinationNumber(mLegBNumber);
				boolean isInsert = dbAdapter.insertRecentRecord(rc);
				Log.v(TAG, "insert result : " + isInsert);
				dbAdapter.close();
			}
		}
	}
}
