/*
 * Fills an Smsdlr from the delivery report answer. status is parsed as an int, so non-numeric text
 * ends as code -2 through fetch. statusmsg is kept as text.
 */
package vn.com.ralrerio.mobicall.sax;

import org.xml.sax.SAXException;

import vn.com.ralrerio.mobicall.sax.data.Smsdlr;

public class SmsdlrHandler extends ResultHandler {
	private final Smsdlr mSmsdlr;

	public SmsdlrHandler(Smsdlr smsdlr) {
		super(smsdlr);
		mSmsdlr = smsdlr;
	}

	@Override
	protected void endElement(String name, String text) throws SAXException {
		if ("status".equals(name)) {
			mSmsdlr.setStatus(parseInt(text));
		} else if ("statusmsg".equals(name)) {
			mSmsdlr.setStatusMsg(text);
		}
	}
}
