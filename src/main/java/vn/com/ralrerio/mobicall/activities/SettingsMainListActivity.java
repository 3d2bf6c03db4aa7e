/*
 * Shows the settings tab as a fixed list of rows built from the shared session, and opens
 * sub-screens, browser pages, a share chooser or dialer calls when rows are tapped. onCreate may
 * first restore the session from stored preferences, then fills the list. onResume binds to the
 * call service, whose connection callback asks for a balance; a "balance" broadcast then rebuilds
 * the adapter so the new session values appear. The follow-me radio buttons dial forwarding codes,
 * and a background top-up task fetches an XML reply, updating the stored balance and redrawing the
 * list on success.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.sax.CardTopupHandler;
import vn.com.ralrerio.mobicall.sax.data.Card;
import vn.com.ralrerio.mobicall.sax.data.CardLanguage;
import vn.com.ralrerio.mobicall.sax.data.CardTopup;
import vn.com.ralrerio.mobicall.service.CCallService;
import vn.com.ralrerio.mobicall.service.ICCallService;

public class SettingsMainListActivity extends TabsWrapperActivity {
	/**
	 * Must match the number of cases the adapter's getView handles, positions 0 through 18; a
	 * higher count would produce null row views.
	 */
	private static final int SETTINGS_ITEM_NUM = 19;
	private ListView mList;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stays live while the activity is
	 * paused.
	 */
	private BroadcastReceiver mBalanceReceiver;
	private EditText mEditPINNumber;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected, so code outside those
	 * callbacks has to allow for null.
	 */
	private ICCallService mService;

	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Asks for a balance at once on every connection, and onResume reconnects, so each
			// return to this tab triggers a new request whose answer comes back through the
			// "balance" broadcast.
			mService = ICCallService.Stub.asInterface(service);
			try {
				mService.requestBalance();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the fixed settings rows by position, with section titles at 0, 3, 7, 9, 11 and 13;
	 * the item ID is the position, so the click listener's switch numbers must stay in step with
	 * these cases.
	 */
	private class SettingsMainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return SETTINGS_ITEM_NUM;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reads the session values on every call and inflates a fresh view without reusing
		 * convertView, which is why setting a new adapter is enough to show updated values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			switch (position) {
			case 0:
				view = createTitleView(getString(R.string.main));
				break;
			case 1:
				// Prefixes "+" to the stored value, so an empty username shows as just "+".
				view = createItemView(getString(R.string.registered_number),
						"+" + mSession.getUsername(), -1);
				break;
			case 2:
				view = createItemView(getString(R.string.my_mobile_number),
						"+" + mSession.getCallerNumber(),
						R.drawable.icon_set_arrows_right);
				break;
			case 3:
				view = createTitleView(getString(R.string.credit_information));
				break;
			case 4:
				// The balance string is shown as stored, followed by " mins"; a restored session
				// with no stored balance shows "0.0 mins".
				view = createItemView(getString(R.string.balance), mSession
						.getBalance() + " mins", -1);
				break;
			case 5:
				view = createItemView(getString(R.string.expiry_date), mSession
						.getExpiryDate(), -1);
				break;
			case 6:
				view = createItemView(getString(R.string.promotions), null,
						R.drawable.icon_set_arrows_right);
				break;
			case 7:
				view = createTitleView(getString(R.string.simcard_topup));
				break;
			case 8:
				view = createItemView(getString(R.string.buypin_credit_card),
						null, R.drawable.icon_set_arrows_right);
				break;
			case 9:
				view = createTitleView(getString(R.string.virtual_number));
				break;
			case 10:
				// Passes the DDI number so createFollowMeNumberView can decide whether to show the
				// enable and disable radio buttons.
				view = createFollowMeNumberView(getString(R.string.number),
						mSession.getDdiNumber());
				break;
			case 11:
				view = createTitleView(getString(R.string.user_preferences));
				break;
			case 12:
				view = createItemView(getString(R.string.change_preferences),
						null, R.drawable.icon_set_arrows_right);
				break;
			case 13:
				view = createTitleView(getString(R.string.other_options));
				break;
			case 14:
				view = createItemView(getString(R.string.change_password), null,
						R.drawable.icon_set_arrows_right);
				break;
			case 15:
				view = createItemView(getString(R.string.support), null,
						R.drawable.icon_set_arrows_right);
				break;
			case 16:
				view = createItemView(getString(R.string.about), null,
						R.drawable.icon_set_arrows_right);
				break;
			case 17:
				view = createItemView(getString(R.string.news), null,
						R.drawable.icon_set_arrows_right);
				break;
			case 18:
				view = createItemView(getString(R.string.invite_a_friend), null,
						R.drawable.icon_set_arrows_right);
				break;
			default:
				break;
			}
			return view;
		}

	}

	/**
	 * Maps clicked positions to actions; rows not listed, such as section titles and plain values,
	 * do nothing.
	 */
	private AdapterView.OnItemClickListener mSettingsMainListOnItemClickAction = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 2: // my mobile number
				Intent intent = new Intent(SettingsMainListActivity.this,
						MyMobileNumberActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			case 6: // promotions
				String promotionsURL = "http://m.provider.example/app/promo.php";
				// The username goes into the query string as is, without URL encoding.
				StringBuffer url = new StringBuffer(promotionsURL).append("?u=")
						.append(mSession.getUsername());
				// Sets the selected tab to -1 before leaving for the browser screen; onResume sets
				// it back to 4 when this screen returns.
				setCurrentSelectedTab(-1);
				Intent promotionsIntent = new Intent(SettingsMainListActivity.this,
						BrowserActivity.class);
				// The browser screen gets this class name under "activity" together with the page
				// address under "url".
				promotionsIntent.putExtra("activity", getClass().getName());
				promotionsIntent.putExtra("url", url.toString());
				startActivity(promotionsIntent);
				break;
			case 8:
				String buypinsURL = "http://m.provider.example/app/simcardtopup.php";
				// Unlike the promotions row, this query carries the caller number under "u" plus
				// the fixed system ID and the card ID.
				StringBuffer buyPinUrl = new StringBuffer(buypinsURL).append("?u=")
						.append(mSession.getCallerNumber()).append("&systemid=")
						.append("MobiCALL-1000").append("&card=")
						.append(mSession.getCardId());
				setCurrentSelectedTab(-1);
				Intent buyPinIntent = new Intent(SettingsMainListActivity.this,
						BrowserActivity.class);
				buyPinIntent.putExtra("activity", getClass().getName());
				buyPinIntent.putExtra("url", buyPinUrl.toString());
				startActivity(buyPinIntent);
				break;
			case 12: // user preferences
				Intent preferencesIntent = new Intent(SettingsMainListActivity.this,
						SettingsPreferenceListActivity.class);
				preferencesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(preferencesIntent);
				break;
			case 14: // change password
				Intent changePasswordIntent = new Intent(SettingsMainListActivity.this,
						ChangePasswordActivity.class);
				changePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(changePasswordIntent);
				break;
			case 15: // support
				// Opens nothing when the session has no support URL; after a remembered login that
				// restores an empty stored value, the row does nothing when tapped.
				if (mSession.getSupportURL() != null
						&& !"".equals(mSession.getSupportURL())) {
					setCurrentSelectedTab(-1);
					Intent supportIntent = new Intent(SettingsMainListActivity.this,
							BrowserActivity.class);
					supportIntent.putExtra("activity", getClass().getName());
					supportIntent.putExtra("url", new StringBuffer(mSession
							.getSupportURL()).append("?u=").append(
							mSession.getUsername()).append("&systemid=")
							.append("MobiCALL-1000").append("&cardid=").append(
									mSession.getCardId()).toString());
					startActivity(supportIntent);
				}
				break;
			case 16: // about
				// Same guard as the support row: only a non-empty about URL opens the browser.
				if (mSession.getAboutURL() != null
						&& !"".equals(mSession.getAboutURL())) {
					setCurrentSelectedTab(-1);
					Intent aboutIntent = new Intent(SettingsMainListActivity.this,
							BrowserActivity.class);
					aboutIntent.putExtra("activity", getClass().getName());
					aboutIntent
							.putExtra("url", new StringBuffer(mSession
									.getAboutURL()).append("?u=").append(
									mSession.getUsername()).append("&systemid=")
									.append("MobiCALL-1000").append("&cardid=")
									.append(mSession.getCardId()).toString());
					startActivity(aboutIntent);
				}
				break;
			case 17: // news
				StringBuffer newsUrl = new StringBuffer("http://m.provider.example/app/news.php").append("?u=").append(
						mSession.getUsername());
				setCurrentSelectedTab(-1);
				Intent newsIntent = new Intent(SettingsMainListActivity.this,
						BrowserActivity.class);
				newsIntent.putExtra("activity", getClass().getName());
				newsIntent.putExtra("url", newsUrl.toString());
				startActivity(newsIntent);
				break;
			case 18: // invite a friend
				// Sends an HTML-typed message through a chooser, so the user picks the sending
				// app; the link text is turned into a Spanned by Html.fromHtml before being
				// attached.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_SUBJECT, "I am using Mobicall 1313");
				i.putExtra(
						Intent.EXTRA_TEXT,
						Html
								.fromHtml("I'd like to recommend you to download Mobicall 1313 from Android Market or <a href='https://play.google.com/store/apps/details?id=vn.com.ralrerio.mobicall'>click here</a>."));
				startActivity(Intent.createChooser(i, "Send mail..."));
				break;
			case 19:
			    showDialog(8);
				break;
			default:
				break;
			}

		}

	};
	
	/**
	 * Returns the lowercase hex SHA-1 of the value's bytes in the platform default charset, or
	 * null if the digest fails.
	 */
	private String generateHash(String value) {
		String hash = null;
        try {
	        MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
	        messagedigest.update(value.getBytes());
	        // Sign 1 makes the digest a positive number, but leading zero bits are lost in the hex
	        // form; for example, digest bytes 0x0a 0xff become 0xaff, giving "aff".
	        hash = new BigInteger(1, messagedigest.digest()).toString(16);
	        // An odd length means one leading zero nibble was dropped, so "aff" becomes "0aff",
	        // restoring whole bytes.
	        if(hash.length()%2 != 0){
	        	hash = "0"+hash;
	        }
        } catch (Exception e) {
	        e.printStackTrace();
        }
	    return hash;
    }

	/**
	 * Sets up the list and its click handling first, then may reload the session, so the first
	 * adapter can show stale values until onResume sets a new one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tab_settings);
		setContentView(R.layout.country_list);
		mList = (ListView) findViewById(R.id.listCountry);
		SettingsMainAdapter adapter = new SettingsMainAdapter();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(mSettingsMainListOnItemClickAction);
		// MODE_MULTI_PROCESS makes the values reread here reflect writes made by other processes
		// of the app.
		SharedPreferences sharedata = getSharedPreferences("Mobicall 1313", Context.MODE_MULTI_PROCESS);
		// Restores only when both flags are true, meaning the user asked to be remembered and is
		// still logged in; otherwise the session keeps whatever it already holds.
		boolean isRemember = sharedata.getBoolean("RememberMe", false)
				&& sharedata.getBoolean("isLogin", false);
		if (isRemember) {
			mSession.setRegisterNumber(sharedata
					.getString("RegisterNumber", ""));
			mSession.setPassword(sharedata.getString("Password", ""));
			mSession.setCardId(sharedata.getString("CardId", ""));
			mSession.setCardName(sharedata.getString("CardType", ""));
			mSession.setCardLanguage(sharedata.getString("CardLanguage", ""));
			String callForwardNumbers = sharedata.getString("CallForwardNumbers", "");
			// Skipped for an empty string because "".split(",") yields a single empty element,
			// which would store one blank forward number.
			if(!"".equals(callForwardNumbers)){
				mSession.setCallForwardNumbers(callForwardNumbers.split(","));
			}
			mSession.setPaymentURL(sharedata.getString("PaymentURL", ""));
			mSession.setDIDUrl(sharedata.getString("DIDURL", ""));
			mSession.setRatesURL(sharedata.getString("RatesURL", ""));
			mSession.setSupportURL(sharedata.getString("SupportURL", ""));
			mSession.setAboutURL(sharedata.getString("AboutURL", ""));
			mSession.setDefaultCountryCode(sharedata.getString("CountryCode",
					""));
			mSession.setCallerNumber(sharedata.getString("CallerNumber", ""));
			mSession.setBalance(sharedata.getString("Balance", "0.0"));
			mSession.setDdiNumber(sharedata.getString("DDINumber", ""));
			mSession.setDdiExpiryDate(sharedata.getString("DDIDate", ""));
			mSession.setExpiryDate(sharedata.getString("ExpiryDate", ""));
			// "CardList" holds the card count, and each card i is stored under "CardList"+i as
			// "id,name", with its language names comma-separated under "CardListLanguages"+i; a
			// count of 2 reads keys CardList0, CardList1, CardListLanguages0 and
			// CardListLanguages1.
			int len = sharedata.getInt("CardList", 0);
			List<Card> cards = new ArrayList<Card>();
			for (int i = 0; i < len; i++) {
				String[] fields = sharedata.getString("CardList" + i, "")
						.split(",");
				Card card = new Card();
				card.setId(fields[0]);
				card.setName(fields[1]);

				fields = sharedata.getString("CardListLanguages" + i, "")
						.split(",");
				List<CardLanguage> languages = new ArrayList<CardLanguage>();
				// A missing language entry reads as "", which splits into one element, so each
				// card gets at least one language, possibly with an empty name.
				for (int j = 0; j < fields.length; j++) {
					CardLanguage language = new CardLanguage();
					language.setName(fields[j]);

					languages.add(language);
				}
				card.setLanguages(languages);
				cards.add(card);
			}
			mSession.setCardList(cards);
		}
		// The null check keeps onCreate from registering a second receiver for this instance.
		if (mBalanceReceiver == null) {
			mBalanceReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// On a balance update it replaces the adapter so getView reads the new session
					// values, and closes any progress dialog still showing.
					if (intent.getAction().equals("balance")) {
						SettingsMainAdapter adapter = new SettingsMainAdapter();
						mList.setAdapter(adapter);
						dismissProgressDialog();
					}
				}
			};

			IntentFilter filter = new IntentFilter("balance");
			registerReceiver(mBalanceReceiver, filter);
		}
	}

	/**
	 * Rebuilds the adapter on every return so values changed on other screens appear, then binds
	 * with flags 0, which connects only if the call service is already running and does not start
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setCurrentSelectedTab(4);
		SettingsMainAdapter adapter = new SettingsMainAdapter();
		mList.setAdapter(adapter);
		Intent service = new Intent(SettingsMainListActivity.this,
				CCallService.class);
		bindService(service, mConn, 0);
	}

	/**
	 * Unbinds on every pause to match the bind in onResume; mConn's callbacks stop firing after
	 * this.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unbindService(mConn);
	}

	/**
	 * Unregisters the balance receiver and clears the field so the onCreate guard holds if
	 * registration runs again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBalanceReceiver != null) {
			unregisterReceiver(mBalanceReceiver);
			mBalanceReceiver = null;
		}
	}

	/**
	 * Same row-building rules as createItemView, but with an editable description field from the
	 * follow-me layout.
	 */
	private View createEditItemView(String title, String des, int res) {
		View view = getLayoutInflater().inflate(R.layout.settings_item_followmeno, null);
		TextView mainTxt = (TextView) view.findViewById(R.id.txtMain);
		EditText desTxt = (EditText) view.findViewById(R.id.txtDes);
		ImageView rightImage = (ImageView) view.findViewById(R.id.ivRightImage);
		if (title != null) {
			mainTxt.setText(title);
		} else {
			mainTxt.setText(" ");
		}
		if (des != null) {
			desTxt.setText(des);
		} else {
			desTxt.setVisibility(View.GONE);
			mainTxt.setPadding(0, 22, 0, 22);
		}
		if (res != -1) {
			rightImage.setImageResource(res);
		} else {
			rightImage.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Builds a list row from a title, an optional description and an optional right icon; a null
	 * title shows a single space, a null description hides that field and pads the title by 22
	 * pixels above and below, and -1 hides the icon.
	 */
	private View createItemView(String title, String des, int res) {
		View view = getLayoutInflater().inflate(
				R.layout.settings_item_arrows, null);
		TextView mainTxt = (TextView) view.findViewById(R.id.txtMain);
		TextView desTxt = (TextView) view.findViewById(R.id.txtDes);
		ImageView rightImage = (ImageView) view.findViewById(R.id.ivRightImage);
		if (title != null) {
			mainTxt.setText(title);
		} else {
			mainTxt.setText(" ");
		}
		if (des != null) {
			desTxt.setText(des);
		} else {
			desTxt.setVisibility(View.GONE);
			mainTxt.setPadding(0, 22, 0, 22);
		}
		if (res != -1) {
			rightImage.setImageResource(res);
		} else {
			rightImage.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Builds the virtual-number row; the enable and disable buttons are shown only when the number
	 * contains at least one digit.
	 */
	private View createFollowMeNumberView(String title, String des) {
		View view = getLayoutInflater().inflate(R.layout.settings_item_follow_me_number, null);
		TextView mainTxt = (TextView) view.findViewById(R.id.txtMain);
		TextView desTxt = (TextView) view.findViewById(R.id.txtDes);
		if (title != null) {
			mainTxt.setText(title);
		} else {
			mainTxt.setText(" ");
		}
		if (des != null) {
			desTxt.setText(des);
		} else {
			desTxt.setVisibility(View.GONE);
			mainTxt.setPadding(0, 22, 0, 22);
		}
		RadioButton enable = (RadioButton) view.findViewById(R.id.follow_me_number_enable);
		RadioButton disable = (RadioButton) view.findViewById(R.id.follow_me_number_disable);
		// A DDI value such as "none" has no digit, so both buttons are hidden and no forwarding
		// call can be placed from this row.
		if(des == null || !isContainNumeric(des)){
			enable.setVisibility(View.GONE);
			disable.setVisibility(View.GONE);
		}
		// The checked state comes from the shared Constants setting; any value other than 1 or 0
		// leaves both buttons unchecked.
		if(Constants.FOLLOW_ME_SETTING == 1){
			enable.setChecked(true);
		}
		if(Constants.FOLLOW_ME_SETTING == 0){
			disable.setChecked(true);
		}
		
		return view;
	}

	/**
	 * Inflates a section header row holding only the given title text.
	 */
	private View createTitleView(String title) {
		View view = getLayoutInflater().inflate(R.layout.title_view, null);
		TextView titleView = (TextView) view.findViewById(R.id.tvSettingsTitle);
		titleView.setText(title);
		return view;
	}

	/**
	 * ID 4 returns the mDialog field held by the base activity instead of building a new one; all
	 * other IDs go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 4:
			dialog = mDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Handles a tap on either follow-me radio button: it saves the new setting in Constants first,
	 * then places the call, and does nothing when the tapped button ends up unchecked.
	 */
	public void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();

		switch (view.getId()) {
		case R.id.follow_me_number_enable:
			if (checked) {
				Constants.changeFollowMeSetting(1);
				// Builds "**21*" plus the digits-only DDI number with "+" plus "#", the GSM code
				// for unconditional call forwarding; Uri.encode turns "#" into "%23" so the tel:
				// URI does not read it as a fragment.
				String phoneNumber = Uri.encode("**21*" + getDdiNumber(mSession.getDdiNumber()) + "#");
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber)));
			}
			break;
		case R.id.follow_me_number_disable:
			if (checked) {
				Constants.changeFollowMeSetting(0);
				// "##21#" is the matching GSM code that erases unconditional forwarding, encoded
				// the same way.
				String phoneNumber = Uri.encode("##21#");
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber)));
			}
			break;
		}
	}
	
	/**
	 * Returns true as soon as one character is a digit; for example "+84 123" is true, "" and
	 * "N/A" are false.
	 */
	private  boolean isContainNumeric(String s){
	    boolean result = false;
	    char[] aChar = s.toCharArray();
	    for(char c : aChar) {
	      if(Character.isDigit(c)){
	        result = true;
	        break;
	      }
	    }
	    return result;
	  }
	/**
	 * Keeps only the digits and prefixes "+", so "(084) 12-34" becomes "+0841234" and a value with
	 * no digits becomes just "+".
	 */
	private String getDdiNumber(String ddiNumber){
		char[] aChar = ddiNumber.toCharArray();
		String number = "";
		for(char c : aChar) {
			if(Character.isDigit(c)){
				number += Character.toString(c);
			}
		}
		return "+"+number;
	}

	/**
	 * Runs a card top-up request off the UI thread; the single parameter is the card value, and
	 * the result always comes back as a CardTopup object, with failures carried in its code and
	 * message instead of thrown.
	 */
	private class CardTopupAsync extends AsyncTask<String, Void, CardTopup> {

		@Override
		protected void onPreExecute() {
			showDialog(0);
		}

		/**
		 * Builds the request URL, reads the HTTPS response and fills the CardTopup through
		 * CardTopupHandler as the XML is parsed.
		 */
		@Override
		protected CardTopup doInBackground(String... params) {
			CardTopup cardTopup = new CardTopup();
			List<String> listParameters = new ArrayList<String>(6);
			listParameters.add(Constants.URL_BASE + Constants.SCRIPT_TOP_UP
					+ "u=" + Uri.encode(mSession.getUsername()));
			listParameters.add("p=" + Uri.encode(mSession.getPassword()));
			listParameters.add("systemid=MobiCALL-1000");
			listParameters.add("cardid=" + Uri.encode(mSession.getCardId()));
			// The card value is appended without encoding, unlike the session fields above.
			listParameters.add("card=" + params[0]);
			String param = TextUtils.join("&", listParameters);
			try {
				URL url = new URL(param);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities from the server response
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setContentHandler(new CardTopupHandler(cardTopup));
				xr.parse(new InputSource(((HttpsURLConnection) url
						.openConnection()).getInputStream()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Every caught failure sets result code -2; only a SAXException, meaning the reply
				// could not be parsed, gets the invalid-response message, while the others report
				// a connection failure.
				cardTopup.setResultCode(-2);
				cardTopup
						.setResultMsg("Failed to connect to server. Try again later.");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				cardTopup.setResultCode(-2);
				cardTopup
						.setResultMsg("Failed to connect to server. Try again later.");
			} catch (SAXException e) {
				e.printStackTrace();
				cardTopup.setResultCode(-2);
				cardTopup.setResultMsg("Invalid  server response.");
			} catch (IOException e) {
				e.printStackTrace();
				cardTopup.setResultCode(-2);
				cardTopup
						.setResultMsg("Failed to connect to server. Try again later.");
			}
			return cardTopup;
		}

		/**
		 * Always closes the progress dialog and shows the result message, whether the request
		 * succeeded or failed.
		 */
		@Override
		protected void onPostExecute(CardTopup cardTopup) {
			dismissProgressDialog();
			int resultCode = cardTopup.getResultCode();
			Toast
					.makeText(SettingsMainListActivity.this,
							cardTopup.getResultMsg(), Toast.LENGTH_SHORT).show();
			// Only result code 15001 updates the stored balance, trimmed of surrounding
			// whitespace, and rebuilds the list; the -2 failures and any other code leave the
			// session as it was.
			if (resultCode == 15001) {
				mSession.setBalance(cardTopup.getBalance().trim());
				SettingsMainAdapter adapter = new SettingsMainAdapter();
				mList.setAdapter(adapter);
			}
		}

	}
}
