/*
 * Keeps the logged-in user's account, card and URL details in memory as plain fields that are set
 * and read through accessors. Two getters derive their values: getUsername joins the stored
 * country code and the registered number, and getCountryByCode searches the countryCode list for a
 * dialing code. clear resets the strings to "" and sets the country list and the forward numbers
 * to null, while cardList keeps its value.
 */
package vn.com.ralrerio.mobicall.core;

import java.util.List;

import vn.com.ralrerio.mobicall.sax.data.Card;

public class Session {
  private String cardLanguage;
  private String defaultCountryCode;
  private String callerNumber;
  private String registerNumber;
  private String password;
  private String username;
  private String expiryDate;
  private String[] callForwardNumbers;
  private List<String> countryCode;
  
  private String paymentURL;
  private String aboutURL;
  private String supportURL;
  private String ratesURL;
  private String balance;
  
  private String cardName;
  private String cardId;
  private String DIDUrl;
  private String ddiNumber;
  private String ddiExpiryDate;
  
  private List<Card> cardList;
  
  /**
   * Clear session data
   */
  public void clear() {
    countryCode = null;
    callForwardNumbers = null;
    
    registerNumber = "";
    username = "";
    password = "";
    callerNumber = "";
    paymentURL = "";
    aboutURL = "";
    supportURL = "";
    ratesURL = "";
    balance = "";
    
    cardName = "";
    cardId = "";
    ddiNumber = "";
    ddiExpiryDate = "";
    DIDUrl = "";
    cardLanguage = "";
    defaultCountryCode = "";
    expiryDate = "";
  }
 
  
  public String getCardLanguage() {
	return cardLanguage;
}


public void setCardLanguage(String cardLanguage) {
	this.cardLanguage = cardLanguage;
}


public String[] getCallForwardNumbers() {
    // Never returns null: an unset or cleared array comes back as a new empty array, so callers
    // can loop over the result without a check.
    return callForwardNumbers == null ? new String[0] : callForwardNumbers;
  }


  public void setCallForwardNumbers(String[] callForwardNumbers) {
    this.callForwardNumbers = callForwardNumbers;
  }


  public String getPaymentURL() {
	return paymentURL;
}


public void setPaymentURL(String paymentURL) {
	this.paymentURL = paymentURL;
}


public List<Card> getCardList() {
	return cardList;
}


public void setCardList(List<Card> cardList) {
	this.cardList = cardList;
}


public String getUsername() {
	// Built from two fields rather than stored. With defaultCountryCode "84" and registerNumber
	// "912345678" it returns "84912345678". Before either setter runs, both fields are null and
	// the result is "nullnull"; after clear() it is "".
	return defaultCountryCode + registerNumber;
}


public String getPassword() {
	return password;
}


public String getAboutURL() {
	return aboutURL;
}


public String getSupportURL() {
	return supportURL;
}


public void setPassword(String password) {
	this.password = password;
}


public void setAboutURL(String aboutURL) {
	this.aboutURL = aboutURL;
}
  
  public void setSupportURL(String supportURL) {
	this.supportURL = supportURL;
}

public String getRatesURL() {
	return ratesURL;
}


public void setRatesURL(String ratesURL) {
	this.ratesURL = ratesURL;
}


public String getBalance() {
	return balance;
}


public void setBalance(String balance) {
	this.balance = balance;
}


public String getCardName() {
	return cardName;
}


public void setCardName(String cardName) {
	this.cardName = cardName;
}


public String getCardId() {
	return cardId;
}


public void setCardId(String cardId) {
	this.cardId = cardId;
}


public String getDIDUrl() {
	return DIDUrl;
}


public void setDIDUrl(String dIDUrl) {
	DIDUrl = dIDUrl;
}


public String getDdiNumber() {
	return ddiNumber;
}


public String getDdiExpiryDate() {
	return ddiExpiryDate;
}


public void setDdiNumber(String ddiNumber) {
	this.ddiNumber = ddiNumber;
}

public void setDdiExpiryDate(String ddiExpiryDate) {
	this.ddiExpiryDate = ddiExpiryDate;
}

public String getExpiryDate() {
	return expiryDate;
}


public void setExpiryDate(String expiryDate) {
	this.expiryDate = expiryDate;
}


public List<String> getCountryCode() {
    return countryCode;
  }

  public void setCountryCode( List<String> countryCode) {
	this.countryCode = countryCode;
  }


  public String getDefaultCountryCode() {
    return defaultCountryCode;
  }


  public void setDefaultCountryCode(String countryCode) {
    // Removes every "+", so the stored code holds only the bare digits and getUsername can prefix
    // them: "+84" becomes "84". A null argument throws a NullPointerException.
    this.defaultCountryCode = countryCode.replace("+", "");
  }


  public String getRegisterNumber() {
    return registerNumber;
  }


  public void setRegisterNumber(String registerNumber) {
    this.registerNumber = registerNumber;
  }

  
  public String getCallerNumber() {
    return callerNumber;
  }


  public void setCallerNumber(String callerNumber) {
    this.callerNumber = callerNumber;
  }
  
  /**
   * Expects each countryCode entry to be shaped like "Vietnam (+84)". The digits between "+" and
   * ")" are compared with code, and on a match the text before the " (+" is returned. Tracing
   * "Vietnam (+84)": "+" is at index 9, so iStart is 10; ")" is at 12, so the code is "84";
   * substring(0, 7) then gives "Vietnam". The loop does not stop at a match, so the last matching
   * entry wins, and no match returns null.
   */
  public String getCountryByCode(String code) {
	  String result = null;
	  for(int i=0;i<countryCode.size();i++){
		  String countryStr = countryCode.get(i);
		  int iStart = countryStr.indexOf("+") + 1;
		  int iEnd = countryStr.indexOf(")");
		  String countryCode = countryStr.substring(iStart,iEnd);
		  if(countryCode.equals(code)){
			  result = countryStr.substring(0,iStart -3 );
		  }
	  }
	  return result;
  }
  
  
  
}
