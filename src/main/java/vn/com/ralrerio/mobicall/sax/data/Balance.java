/*
 * Holds the fields of a balance answer. All values, including the amount and the dates, are kept
 * as the raw strings from the XML, so no number or date parsing happens here.
 */
package vn.com.ralrerio.mobicall.sax.data;

/**
 * Answer of balance_mobicall.php.
 */
public class Balance extends Result {
	private String balance;
	private String expiryDate;
	private String ddiNumber;
	private String ddiExpiryDate;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getDdiNumber() {
		return ddiNumber;
	}

	public void setDdiNumber(String ddiNumber) {
		this.ddiNumber = ddiNumber;
	}

	public String getDdiExpiryDate() {
		return ddiExpiryDate;
	}

	public void setDdiExpiryDate(String ddiExpiryDate) {
		this.ddiExpiryDate = ddiExpiryDate;
	}
}
