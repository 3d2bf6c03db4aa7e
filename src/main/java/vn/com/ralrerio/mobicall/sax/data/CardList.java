/*
 * The card list answer: the cards in the order they arrived, plus an about url.
 */
package vn.com.ralrerio.mobicall.sax.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getcardlist.php.
 */
public class CardList extends Result {
	/**
	 * The list is final and created here, so the handler appends to it instead of setting it.
	 */
	private final List<Card> cards = new ArrayList<Card>();
	private String aboutUrl;

	public List<Card> getCards() {
		return cards;
	}

	public String getAboutUrl() {
		return aboutUrl;
	}

	public void setAboutUrl(String aboutUrl) {
		this.aboutUrl = aboutUrl;
	}
}
