/*
 * One card from the card list answer: the id sent on registration, the display name, and the
 * card's languages.
 */
package vn.com.ralrerio.mobicall.sax.data;

import java.util.ArrayList;
import java.util.List;

public class Card {
	private String id;
	private String name;
	/**
	 * The list starts empty, so the handler can add languages without a null check.
	 */
	private List<CardLanguage> languages = new ArrayList<CardLanguage>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CardLanguage> getLanguages() {
		return languages;
	}

	public void setLanguages(List<CardLanguage> languages) {
		this.languages = languages;
	}

	/**
	 * The card spinner's ArrayAdapter shows this.
	 */
	@Override
	public String toString() {
		return name;
	}
}
