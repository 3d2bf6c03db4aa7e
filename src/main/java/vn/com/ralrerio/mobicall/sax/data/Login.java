/*
 * The login answer. It adds to the Balance fields the account's urls, its caller number, card
 * language and default country code, and any number of call forward numbers. All values are the
 * raw strings from the XML.
 */
package vn.com.ralrerio.mobicall.sax.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of login.php: the account that the session is filled from, its balance included.
 */
public class Login extends Balance {
	private String paymentUrl;
	private String aboutUrl;
	private String supportUrl;
	private String ratesURL;
	private String didUrl;
	private String callerNumber;
	private String cardLanguage;
	private String defaultCountryCode;
	/**
	 * Numbers are only ever added one at a time, and callers read them as an array copy.
	 */
	private final List<String> callForwardNumbers = new ArrayList<String>();

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public String getAboutUrl() {
		return aboutUrl;
	}

	public void setAboutUrl(String aboutUrl) {
		this.aboutUrl = aboutUrl;
	}

	public String getSupportUrl() {
		return supportUrl;
	}

	public void setSupportUrl(String supportUrl) {
		this.supportUrl = supportUrl;
	}

	public String getRatesURL() {
		return ratesURL;
	}

	public void setRatesURL(String ratesURL) {
		this.ratesURL = ratesURL;
	}

	public String getDidUrl() {
		return didUrl;
	}

	public void setDidUrl(String didUrl) {
		this.didUrl = didUrl;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public String getCardLanguage() {
		return cardLanguage;
	}

	public void setCardLanguage(String cardLanguage) {
		this.cardLanguage = cardLanguage;
	}

	public String getDefaultCountryCode() {
		return defaultCountryCode;
	}

	public void setDefaultCountryCode(String defaultCountryCode) {
		this.defaultCountryCode = defaultCountryCode;
	}

	public String[] getCallForwardNumbers() {
		// toArray with a zero-length array returns a new array of the right size. Changing that
		// array leaves the list untouched, and with no numbers the result is an empty array, not
		// null.
		return callForwardNumbers.toArray(new String[0]);
	}

	public void addCallForwardNumber(String callForwardNumber) {
		callForwardNumbers.add(callForwardNumber);
	}
}
