/*
 * Builds a CardList from the card list answer. startElement opens a new Card and appends it at
 * once. endElement then fills that card from its id, name and language elements until the card's
 * closing tag clears it.
 */
package vn.com.ralrerio.mobicall.sax;

import vn.com.ralrerio.mobicall.sax.data.Card;
import vn.com.ralrerio.mobicall.sax.data.CardLanguage;
import vn.com.ralrerio.mobicall.sax.data.CardList;

/**
 * getcardlist.php: repeated <card> with id, name and repeated language, then abouturl.
 */
public class GetCardListHandler extends ResultHandler {
	private final CardList mCardList;
	private Card mCard;

	public GetCardListHandler(CardList cardList) {
		super(cardList);
		mCardList = cardList;
	}

	@Override
	protected void startElement(String name) {
		if ("card".equals(name)) {
			mCard = new Card();
			mCardList.getCards().add(mCard);
		}
	}

	@Override
	protected void endElement(String name, String text) {
		if ("card".equals(name)) {
			mCard = null;
		} else if ("abouturl".equals(name)) {
			mCardList.setAboutUrl(text);
		} else if (mCard != null) {
			if ("id".equals(name)) {
				mCard.setId(text);
			} else if ("name".equals(name)) {
				mCard.setName(text);
			} else if ("language".equals(name)) {
				CardLanguage language = new CardLanguage();
				language.setName(text);
				mCard.getLanguages().add(language);
			}
		}
	}
}
