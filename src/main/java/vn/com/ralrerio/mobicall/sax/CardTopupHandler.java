/*
 * Parses a top-up answer into a CardTopup using the balance element handling.
 */
package vn.com.ralrerio.mobicall.sax;

import vn.com.ralrerio.mobicall.sax.data.CardTopup;

/**
 * cardtopup.php answers with the balance after the top-up.
 */
public class CardTopupHandler extends BalanceHandler {
	public CardTopupHandler(CardTopup cardTopup) {
		super(cardTopup);
	}
}
