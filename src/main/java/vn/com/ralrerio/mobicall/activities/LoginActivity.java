/*
 * Runs the sign-in screen. It loads the country list into the shared Session, then either restores
 * a remembered login from the "Mobicall 1313" preferences and goes straight to KeypadActivity, or
 * fetches the card list from the server and waits for the user. GetCardListAsyncTask fills the
 * card spinner and enables the buttons. LoginAsyncTask sends the number, password and card id; on
 * success it copies the reply into Session, optionally persists it, starts CCallService and
 * InterceptCallService and opens the keypad. The preference keys written after login are the same
 * keys onCreate reads back, so both sides must change together.
 */
package vn.com.ralrerio.mobicall.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import vn.com.ralrerio.mobicall.R;
import vn.com.ralrerio.mobicall.core.App;
import vn.com.ralrerio.mobicall.core.Constants;
import vn.com.ralrerio.mobicall.core.Session;
import vn.com.ralrerio.mobicall.sax.GetCardListHandler;
import vn.com.ralrerio.mobicall.sax.LoginHandler;
import vn.com.ralrerio.mobicall.sax.data.Card;
import vn.com.ralrerio.mobicall.sax.data.CardLanguage;
import vn.com.ralrerio.mobicall.sax.data.CardList;
import vn.com.ralrerio.mobicall.sax.data.Login;
import vn.com.ralrerio.mobicall.service.CCallService;
import vn.com.ralrerio.mobicall.service.InterceptCallService;
import vn.com.ralrerio.mobicall.utils.Utils;

public class LoginActivity extends Activity {

		//Button
	private CheckBox mRememberMeCheckBox;
	/**
	 * These three buttons are disabled in GetCardListAsyncTask.onPreExecute. Only a successful
	 * card list reply enables them again; after a failed reply they stay disabled.
	 */
	private Button mBtnLogin;
	private Button mBtnForgotPassword;
	private Button mBtnRegister;
	
	//Text Input
	private EditText mMobileNumberTxt; 
	private EditText mPasswordTxt; 
	/**
	 * Shows the country name only, while mTxtCountryCode holds the "+code" text. Both are always
	 * set together.
	 */
	private EditText mEditSelectCountry;
	/**
	 * Items are Card objects. The selected card's id is sent with the login and saved as CardId.
	 */
	private Spinner mSpinChooseCard;
	
	/**
	 * Its digits, with the plus removed, are put in front of the typed mobile number when logging
	 * in.
	 */
	private TextView mTxtCountryCode;
	
	/**
	 * Comes from App, so values set here are seen by the rest of the app after this activity
	 * finishes.
	 */
	private Session mSession;
	
	/**
	 * Kept in a field so the item listener built in onCreateDialog can dismiss it.
	 */
	private CountrySelectDialog mCountrySelectDialog;
	
 	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Constants.changeFollowMeSetting(2);
        
        //Find views
        mSpinChooseCard = (Spinner) findViewById(R.id.spinChooseCard);
        mRememberMeCheckBox = (CheckBox) findViewById(R.id.checkRememberMe);
        mMobileNumberTxt = (EditText) findViewById(R.id.editMobileNumber);
        mPasswordTxt = (EditText) findViewById(R.id.editPassword);
        mEditSelectCountry = (EditText) findViewById(R.id.editSelectCountry);
        mTxtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        mBtnRegister = (Button) findViewById(R.id.btnRegister);
        
        //Get session
        App app = (App)getApplication();
        mSession = app.getSession();
        //Read country code to session
        List<String> lstCountryCode = readCountryCode();
        if (lstCountryCode != null) {
        	mSession.setCountryCode(lstCountryCode);
        } else {
        	Utils.showDefaultAlertDialog(this, null, "Application error!!!", true);
        }
        
        boolean isLogin = false;
        // Without a connection, only the alert is shown. Neither the card list fetch nor the
        // remembered-login shortcut runs.
        if(!Utils.haveInternet(this))
        {
        	Utils.showDefaultAlertDialog(this, null, getString(R.string.internet_required), true);
        }
        else
        {
        	Intent intent=getIntent();
            // A launching intent with the boolean extra "Mobicall 1313" set to true skips the
            // remembered-login shortcut. The screen is then filled from preferences while the card
            // list is fetched again.
            if(intent!=null && intent.getBooleanExtra("Mobicall 1313",false) == true) {
            	GetCardListAsyncTask getCardListTask = new GetCardListAsyncTask();
                getCardListTask.execute();

                //Init ui
                initUiContent();
                
                //Get country
                String strCountry = mSession.getDefaultCountryCode();
                // A stored code such as "+84" becomes "84". That value is used to look up the
                // country name, and the label shows "+84". A null or empty code falls back to
                // Vietnam.
                if( strCountry != null && !("".equals(strCountry)) ) {
                	strCountry = strCountry.replace("+", "");
                	mEditSelectCountry.setText(mSession.getCountryByCode(strCountry));
					mTxtCountryCode.setText("+" + strCountry);
                }else {
                	mEditSelectCountry.setText("Vietnam");
    				mTxtCountryCode.setText("+84");
                }
            } else {
        	//Check remember me from preferences
            SharedPreferences sharedata =this.getSharedPreferences("Mobicall 1313",Context.MODE_MULTI_PROCESS);
            
            // Both flags are needed. isLogin is written on every successful login, but RememberMe
            // is true only when the checkbox was ticked, so an unticked login never auto-restores.
            if (sharedata.getBoolean("RememberMe", false) && sharedata.getBoolean("isLogin", false)) {
            	isLogin = true;
            }
            
            if( isLogin ) {
            	// Each key read here is one written in LoginAsyncTask.onPostExecute. A missing key
            	// gives an empty string, or "0.0" for the balance.
            	mSession.setRegisterNumber(sharedata.getString("RegisterNumber", ""));
                mSession.setPassword(sharedata.getString("Password", ""));
                mSession.setCardId(sharedata.getString("CardId", ""));
                mSession.setCardName(sharedata.getString("CardType", ""));
                mSession.setCardLanguage(sharedata.getString("CardLanguage", ""));
                
                String strCallForwardNumbers = sharedata.getString("CallForwardNumbers", "");
                // The numbers were saved joined with commas. An empty string means none were
                // saved, and the setter is then not called.
                if (!"".equals(strCallForwardNumbers)) {
                	mSession.setCallForwardNumbers(strCallForwardNumbers.split(","));
                }
                mSession.setPaymentURL(sharedata.getString("PaymentURL", ""));
                mSession.setDIDUrl(sharedata.getString("DIDURL", ""));
                mSession.setRatesURL(sharedata.getString("RatesURL", ""));
                mSession.setSupportURL(sharedata.getString("SupportURL", ""));
                mSession.setAboutURL(sharedata.getString("AboutURL", ""));
                mSession.setDefaultCountryCode(sharedata.getString("CountryCode", ""));
                mSession.setCallerNumber(sharedata.getString("CallerNumber", ""));
                mSession.setBalance(sharedata.getString("Balance", "0.0"));
                mSession.setDdiNumber(sharedata.getString("DDINumber", ""));
                mSession.setDdiExpiryDate(sharedata.getString("DDIDate", ""));
                mSession.setExpiryDate(sharedata.getString("ExpiryDate", ""));
                
                // Cards are stored as a count under "CardList" plus indexed keys. For example, a
                // count of 2 reads "CardList0" and "CardList1", with languages under
                // "CardListLanguages0" and "CardListLanguages1".
                int intCardListLength = sharedata.getInt("CardList", 0);
                List<Card> lstCards = new ArrayList<Card>();
                for (int i =0 ;i< intCardListLength; i++) {
                	// Each entry is "id,name". For example, "12,Gold" gives id "12" and name
                	// "Gold".
                	String[] fields = sharedata.getString("CardList" + i,"").split(",");
        			Card card = new Card();
                	card.setId(fields[0]);
                	card.setName(fields[1]);
                	
                	// Every comma-separated piece becomes one CardLanguage name. An empty stored
                	// string splits into a single empty name.
                	fields = sharedata.getString("CardListLanguages" + i ,"").split(",");
        			List<CardLanguage> lstLanguage = new ArrayList<CardLanguage>();
        			for(int j=0; j<fields.length; j++) {
        				CardLanguage cardLanguage = new CardLanguage();
        				cardLanguage.setName(fields[j]);
                		lstLanguage.add(cardLanguage);
        			}
        			card.setLanguages(lstLanguage);
                	lstCards.add(card);
                }
                
                mSession.setCardList(lstCards);
                // The services are started before the keypad opens. finish removes this screen
                // from the back stack.
                Intent regIntent = new Intent(getApplicationContext(), CCallService.class);
        		startService(regIntent);
        		startService(new Intent(getApplicationContext(), InterceptCallService.class));
                Intent i = new Intent(this, KeypadActivity.class);
        		startActivity(i);
                finish();
            } else {
            	// With no usable remembered login, the form starts empty with Vietnam +84 while
            	// the card list loads.
            	GetCardListAsyncTask getCardListTask = new GetCardListAsyncTask();
                getCardListTask.execute();
            	
            	mEditSelectCountry.setText("Vietnam");
				mTxtCountryCode.setText("+84");
            }
            }
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Toggles the soft keyboard on resume, and only when the input method manager reports it
		// active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    /**
     * Each line of the raw countrycodes resource is "code,name" and becomes "name (+code)". For
     * example, "84,Vietnam" becomes "Vietnam (+84)". After sorting, the order is by country name.
     * The country dialog and its item listener index this same list.
     */
    private List<String> readCountryCode() {
    	List<String> lstCountryCode = null;
    	BufferedReader r = null;
    	try {
			r = new BufferedReader(new InputStreamReader(new BufferedInputStream(
					getResources().openRawResource(R.raw.countrycodes))));
			String line = null;
			lstCountryCode = new ArrayList<String>();
			while((line = r.readLine()) != null) {
				String[] temp = line.split(",");
				lstCountryCode.add(temp[1] + " (+" + temp[0] +")");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the resource stream whether or not reading failed.
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	Collections.sort(lstCountryCode);
    	return lstCountryCode;
    }
    
    /**
     * Fills the form from preferences, but only when RememberMe is set. The spinner gets the
     * Session card list as it is at call time.
     */
    private void initUiContent() {
    	//Get card list
    	List<Card> lstCards = mSession.getCardList();
        
      //Set for spinner choose number card list
        mSpinChooseCard.setAdapter(new ArrayAdapter<Card>(this,R.layout.spinner_text_view, lstCards));
        
        SharedPreferences sharedata =this.getSharedPreferences("Mobicall 1313",Context.MODE_MULTI_PROCESS);
        boolean isCheckRemember = sharedata.getBoolean("RememberMe", false);
        
        mRememberMeCheckBox.setChecked(isCheckRemember);
        
        if( isCheckRemember ) {
        	mMobileNumberTxt.setText(sharedata.getString("RegisterNumber", ""));
        	mPasswordTxt.setText(sharedata.getString("Password", ""));
        	
        	// Selects the card whose id equals the saved CardId. If no card matches, the spinner
        	// keeps its default first selection.
        	for (int i =0 ;i< lstCards.size(); i++) {
            	if( lstCards.get(i).getId().equals(sharedata.getString("CardId", "")) ) {
            		mSpinChooseCard.setSelection(i);
            		break;
            	}
            }
        	
           
        }
    }

	/**
	 * The input checks of the login and register screens: each failure toasts and returns false.
	 */
	static boolean checkNumberAndPassword(Activity activity, EditText mobileNumberTxt, EditText passwordTxt) {
		// The checks run in order, and the first failure wins: it toasts its message, moves focus
		// to the failing field and returns false. A 5-character password fails the third check; a
		// 6-character one passes.
		if (mobileNumberTxt.getText().length() == 0) {
			Toast.makeText(activity.getApplicationContext(), "Please enter a mobile number!", Toast.LENGTH_SHORT).show();
			mobileNumberTxt.requestFocus();
		} else if (passwordTxt.getText().length() == 0) {
			Toast.makeText(activity.getApplicationContext(), "Please enter a password!", Toast.LENGTH_SHORT).show();
			passwordTxt.requestFocus();
		} else if (passwordTxt.getText().length() < 6 ) {
			Toast.makeText(activity.getApplicationContext(), "Password length must between 6 to 16.", Toast.LENGTH_SHORT).show();
			passwordTxt.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	public void btnLogin_onClick(View view) {
		if (checkNumberAndPassword(this, mMobileNumberTxt, mPasswordTxt)) {
			LoginAsyncTask task = new LoginAsyncTask();
			// The user value is the country code digits followed by the typed number. For example,
			// "+84" and "912345678" give "84912345678". The spinner's selected item must be a
			// Card, because its id is taken after a cast.
			task.execute(mTxtCountryCode.getText().toString().replace("+", "") + mMobileNumberTxt.getText().toString(),
					mPasswordTxt.getText().toString(),
					((Card)mSpinChooseCard.getSelectedItem()).getId());
		}
	}
	
	public void btnForgotPassword_onClick(View view) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		// Passes the number exactly as typed, without the country code.
		intent.putExtra("mobilenumber", mMobileNumberTxt.getText().toString());
		startActivity(intent);
	}
	 
	public void selectCountry_onClick(View view) {
		// Id 5 is the only id onCreateDialog builds itself. Any other id goes to the superclass.
		showDialog(5);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			AdapterView.OnItemClickListener mCountrySelectAction = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//Set text in edit text
					if (position == 0) {
						mEditSelectCountry.setText("Vietnam");
						mTxtCountryCode.setText("+84");
					} else {
						String country = mSession.getCountryCode().get(position - 1);
						// "Vietnam (+84)" gives the name "Vietnam" (before " (") and the code
						// "+84" (between the parentheses, plus sign kept).
						mEditSelectCountry.setText(country.substring(0, country.indexOf(" (")));
						mTxtCountryCode.setText(country.substring(country.indexOf("(")+1, country.indexOf(")")));
					}
					
					//Dismiss, remove dialog
					mCountrySelectDialog.dismiss();
					// Removing the cached dialog makes the next showDialog(5) build a fresh dialog
					// with a new listener.
					removeDialog(5);
				}
			};
			mCountrySelectDialog = new CountrySelectDialog(this, mSession.getCountryCode(), mCountrySelectAction);
			mCountrySelectDialog.setTitle(R.string.select_country);
			dialog = mCountrySelectDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void btnRegister_onClick(View view) {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
	}

	/**
	 * AsyncTask to Get card list
	 */
	private final class GetCardListAsyncTask extends AsyncTask<Void, Void, CardList> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The buttons stay disabled until onPostExecute sees a successful reply. This stops a
            // login from being sent before any card can be chosen.
            mBtnLogin.setEnabled(false);
            mBtnForgotPassword.setEnabled(false);
            mBtnRegister.setEnabled(false);
        }

		@Override
		protected CardList doInBackground(Void... params) {
			// The handler fills this object. It is returned even after a failure, carrying
			// whatever code and message were set.
			CardList cardList = new CardList();
			try {
				// The request is Constants.URL_BASE plus SCRIPT_GET_CARD_LIST plus
				// "systemid=MobiCALL-1000". The cast below needs that base to be an https URL.
				URL url = new URL(new StringBuffer(Constants.URL_BASE)
						.append(Constants.SCRIPT_GET_CARD_LIST).append("systemid=")
						.append("MobiCALL-1000").toString());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(new GetCardListHandler(cardList));
				
				HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();  
			    // This is a static setting. It applies to every HttpURLConnection created
			    // afterwards in the process, not only to this one.
			    HttpsURLConnection.setFollowRedirects(false);
			    httpConn.setConnectTimeout(30 * 1000); // 30 s
			    httpConn.setReadTimeout(30 * 1000); 
			    httpConn.setRequestMethod("GET");  
			    httpConn.connect();
			    xr.parse(new InputSource(httpConn.getInputStream()));
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// A malformed reply is reported as -2. A malformed URL or parser setup error is
				// only logged.
				cardList.setResultCode(-2);
				cardList.setResultMsg("Invalid server response.");
			} catch (IOException e) {
				e.printStackTrace();
				
				// Only an IOException leads to a retry. Constants.URL_BASE is read again after
				// setSecondPath, so the single retry uses whatever base that call leaves set.
				Constants.setSecondPath();
				//Try with second url
				try {
					URL url = new URL(new StringBuffer(Constants.URL_BASE)
							.append(Constants.SCRIPT_GET_CARD_LIST).append("systemid=")
							.append("MobiCALL-1000").toString());
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(new GetCardListHandler(cardList));
					
					HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
				    HttpsURLConnection.setFollowRedirects(false);
				    httpConn.setConnectTimeout(30 * 1000); // 30 s
				    httpConn.setReadTimeout(30 * 1000); 
				    httpConn.setRequestMethod("GET");
				    httpConn.connect();
				    xr.parse(new InputSource(httpConn.getInputStream()));
				
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
					// If the retry also fails with an IOException, the result becomes -2 with an
					// unavailable message. Other failures on the retry are only logged.
					cardList.setResultCode(-2);
					cardList.setResultMsg("Application server is currently not available, please try again later");
				}
			}
			return cardList;
		}
		
		@Override
        protected void onPostExecute(CardList result) {
			// Any code other than 20001 shows the server's message in an alert. The buttons then
			// stay disabled.
			if (result.getResultCode() != 20001) {
				Utils.showDefaultAlertDialog(LoginActivity.this, null, result.getResultMsg(), true);
			} else {
				mSpinChooseCard = (Spinner) findViewById(R.id.spinChooseCard);
				List<Card> lstCards = result.getCards();
				mSpinChooseCard.setAdapter(new ArrayAdapter<Card>(LoginActivity.this,R.layout.spinner_text_view, lstCards));
				// This list is what LoginAsyncTask later saves under the "CardList" keys.
				mSession.setCardList(lstCards);
				mSession.setAboutURL(result.getAboutUrl());
				mBtnLogin.setEnabled(true);
	            mBtnForgotPassword.setEnabled(true);
	            mBtnRegister.setEnabled(true);
				
				TextView textLearnMore = (TextView)findViewById(R.id.textLearnMore);
				// The link target is the about URL from the reply. LinkMovementMethod makes the
				// anchor clickable.
				textLearnMore.setText(Html.fromHtml("Please click <a href='" + result.getAboutUrl() + "'>HERE</a> <br/> To learn more about Mobicall 1313"));
				textLearnMore.setMovementMethod(LinkMovementMethod.getInstance());
				Utils.stripUnderlines(textLearnMore);
			}
        }
	}
	
	private final class LoginAsyncTask extends AsyncTask<String, Void, Login> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot use the screen while the request is running.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Login...");
			progressDialog.show();
		}
		
		/**
		 * Param:
		 * 	- params[0]: mobile number with country code
		 * 	- params[1]: password
		 * 	- params[2]: card id
		 */
		@Override
		protected Login doInBackground(String... params) {
			Login login = new Login();
			try {
				
				// Used only for the clientid value. String.valueOf turns a null version into the
				// text "null".
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				
				// The first element already holds the base, the script and "u=...". Joining with
				// "&" therefore gives
				// base+script+"u=..&p=..&deviceinfo=..&systemid=MobiCALL-1000&clientid=..&cardid=..",
				// with each value URL-encoded as UTF-8.
				List<String> listParameters = new ArrayList<String>(6);
				listParameters.add(Constants.URL_BASE
						+ Constants.SCRIPT_LOGIN
						+ "u=" + URLEncoder.encode(String.valueOf(params[0]), "UTF-8"));
				listParameters.add("p=" + URLEncoder.encode(String.valueOf(params[1]), "UTF-8"));
				listParameters.add("deviceinfo=" + URLEncoder.encode(String.valueOf(Build.DEVICE), "UTF-8"));
				listParameters.add("systemid=MobiCALL-1000");
				listParameters.add("clientid=" + URLEncoder.encode(String.valueOf(tm.getDeviceSoftwareVersion()), "UTF-8"));
				listParameters.add("cardid=" + URLEncoder.encode(String.valueOf(params[2]), "UTF-8"));
		        String urlParameters = TextUtils.join("&", listParameters);
		        
				URL url = new URL(urlParameters);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(new LoginHandler(login));
				// A plain GET with the connection defaults: no timeouts are set here, unlike the
				// card list request.
				xr.parse(new InputSource(((HttpsURLConnection) url.openConnection()).getInputStream()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Every caught failure becomes code -2 with a message, and onPostExecute shows
				// that message as a toast.
				login.setResultCode(-2);
				login.setResultMsg("Wrong number or password.");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				login.setResultCode(-2);
				login.setResultMsg("Invalid  server response.");
			} catch (SAXException e) {
				e.printStackTrace();
				login.setResultCode(-2);
				login.setResultMsg("Invalid  server response.");
			} catch (IOException e) {
				e.printStackTrace();
				login.setResultCode(-2);
				login.setResultMsg("Failed to connect to server. Try again later.");
			}
			return login;
		}
		
		@Override
		protected void onPostExecute(Login result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// Only code 1001 counts as success. The session values are copied before anything is
			// written to preferences.
			if (result.getResultCode() == 1001) {
				
				//Save login info into session,preference
				mSession.setRegisterNumber(mMobileNumberTxt.getText().toString());
				mSession.setPassword(mPasswordTxt.getText().toString());
				// Read when the reply arrives, so it is whatever card is selected at that moment.
				Card selectedCard = ((Card)mSpinChooseCard.getSelectedItem());
				mSession.setCardId(selectedCard.getId());
				mSession.setCardName(selectedCard.getName());
				mSession.setPaymentURL(result.getPaymentUrl());
				mSession.setAboutURL(result.getAboutUrl());
				mSession.setSupportURL(result.getSupportUrl());
				mSession.setRatesURL(result.getRatesURL());
				mSession.setCallForwardNumbers(result.getCallForwardNumbers());
				mSession.setCallerNumber(result.getCallerNumber());
				mSession.setBalance(result.getBalance());
				mSession.setCardLanguage(result.getCardLanguage());
				mSession.setDdiNumber(result.getDdiNumber());
				mSession.setDdiExpiryDate(result.getDdiExpiryDate());
				mSession.setDefaultCountryCode(result.getDefaultCountryCode());
				mSession.setDIDUrl(result.getDidUrl());
				
				//Save to preference if checked remember me
				SharedPreferences sharedata =LoginActivity.this.getSharedPreferences("Mobicall 1313",Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sharedata.edit();

				if (mRememberMeCheckBox.isChecked()) {
					editor.putBoolean("RememberMe", true);
					editor.putString("RegisterNumber", mSession.getRegisterNumber());
					editor.putString("Password", mSession.getPassword());
					editor.putString("CardId", mSession.getCardId());
					editor.putString("CardType", mSession.getCardName());
					editor.putString("CardLanguage", mSession.getCardLanguage());
					editor.putString("CallForwardNumbers", TextUtils.join(",", mSession.getCallForwardNumbers()) );
					editor.putString("PaymentURL", mSession.getPaymentURL());
					editor.putString("DIDURL", mSession.getDIDUrl());
					editor.putString("RatesURL", mSession.getRatesURL());
					editor.putString("SupportURL", mSession.getSupportURL());
					editor.putString("AboutURL", mSession.getAboutURL());
					editor.putString("CountryCode", mSession.getDefaultCountryCode());
					editor.putString("CallerNumber", mSession.getCallerNumber());
					editor.putString("DDINumber", mSession.getDdiNumber());
					editor.putString("DDIDate", mSession.getDdiExpiryDate());
					editor.putString("ExpiryDate", mSession.getExpiryDate());

					
					//Have to save card list size, if not can not get list after
					editor.putInt("CardList", mSession.getCardList().size());
					for (int i =0 ;i< mSession.getCardList().size(); i++) {
						//Save card info
						Card card = mSession.getCardList().get(i);
	                    // Uses the "id,name" format that onCreate splits back into id and name.
	                    editor.putString("CardList" + i, card.getId() + ","  + card.getName());
	                    
	                    //Save card language info
	                    editor.putString("CardListLanguages" + i, TextUtils.join(",", card.getLanguages()) );
	                }
					
					//Caller ID display is on by default
					editor.putBoolean("SettingCLIDisplay", true);					
					
				} else {
					// Only the flag is cleared. Keys saved by an earlier remembered login remain,
					// but initUiContent and onCreate ignore them while RememberMe is false.
					editor.putBoolean("RememberMe", false);
				}
				
				// isLogin is set on every success. commit writes synchronously, before this
				// activity finishes.
				editor.putBoolean("isLogin", true);
				editor.commit();
				//Get country
				String strCountry = result.getDefaultCountryCode();
				// A "+" is stripped so the code can be used for the name lookup, then added back
				// for the label. A null code falls back to Vietnam +84.
				if( strCountry != null ) {
					strCountry = strCountry.replace("+", "");
					mEditSelectCountry.setText(mSession.getCountryByCode(strCountry));
					mTxtCountryCode.setText("+" + strCountry);
				}else {
					mEditSelectCountry.setText("Vietnam");
					mTxtCountryCode.setText("+84");
				}
                
				//Start call service and go to keypad screen
				Intent regIntent = new Intent(getApplicationContext(), CCallService.class);
        		       startService(regIntent);
				startService(new Intent(getApplicationContext(), InterceptCallService.class));

				Intent i = new Intent(LoginActivity.this.getApplicationContext(), KeypadActivity.class);
              // REORDER_TO_FRONT brings an existing KeypadActivity in the task forward instead of
              // stacking a new one. finish then removes the login screen.
              i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              LoginActivity.this.startActivity(i);
              LoginActivity.this.finish();

			} else {
				// Shows the server's message for any non-1001 code, or the message set in
				// doInBackground on failure.
				Toast.makeText(getApplicationContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
