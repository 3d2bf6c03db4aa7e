/*
 * Adds the balance fields to the base result parsing. Four element names are copied as text into a
 * Balance, and all other names are ignored.
 */
package vn.com.ralrerio.mobicall.sax;

import vn.com.ralrerio.mobicall.sax.data.Balance;

public class BalanceHandler extends ResultHandler {
	private final Balance mBalance;

	public BalanceHandler(Balance balance) {
		super(balance);
		mBalance = balance;
	}

	@Override
	protected void endElement(String name, String text) {
		switch (name) {
		case "balance":
			mBalance.setBalance(text);
			break;
		case "expirydate":
			mBalance.setExpiryDate(text);
			break;
		case "ddinumber":
			mBalance.setDdiNumber(text);
			break;
		case "ddiexpirydate":
			mBalance.setDdiExpiryDate(text);
			break;
		default:
			break;
		}
	}
}
