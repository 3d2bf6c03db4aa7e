/*
 * Fills a Login from the login answer. Its own element names are handled first. Anything else
 * falls through to BalanceHandler, which takes the balance fields and ignores the rest.
 */
package vn.com.ralrerio.mobicall.sax;

import vn.com.ralrerio.mobicall.sax.data.Login;

/**
 * login.php: the account's fields, its balance among them, and repeated callforwardnumber.
 */
public class LoginHandler extends BalanceHandler {
	private final Login mLogin;

	public LoginHandler(Login login) {
		super(login);
		mLogin = login;
	}

	@Override
	protected void endElement(String name, String text) {
		switch (name) {
		case "paymenturl":
			mLogin.setPaymentUrl(text);
			break;
		case "abouturl":
			mLogin.setAboutUrl(text);
			break;
		case "supporturl":
			mLogin.setSupportUrl(text);
			break;
		case "ratesurl":
			mLogin.setRatesURL(text);
			break;
		case "didurl":
			mLogin.setDidUrl(text);
			break;
		case "callernumber":
			mLogin.setCallerNumber(text);
			break;
		case "cardlanguage":
			mLogin.setCardLanguage(text);
			break;
		case "countrycode":
			mLogin.setDefaultCountryCode(text);
			break;
		case "callforwardnumber":
			// Repeated elements accumulate in order rather than replacing each other.
			mLogin.addCallForwardNumber(text);
			break;
		default:
			// Without this delegation, the balance fields of a login answer would stay null.
			super.endElement(name, text);
			break;
		}
	}
}
