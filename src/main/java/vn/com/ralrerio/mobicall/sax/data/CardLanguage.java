/*
 * Holds one language name, which toString returns for display.
 */
package vn.com.ralrerio.mobicall.sax.data;

public class CardLanguage {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
