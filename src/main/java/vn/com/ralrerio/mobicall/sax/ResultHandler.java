/*
 * Fetches a url over HTTPS and parses the XML answer into a Result with SAX. The callbacks collect
 * each element's character data in one buffer. They send resultcode and resultmsg to the Result
 * and pass every other element to the protected startElement and endElement hooks that subclasses
 * override.
 */
package vn.com.ralrerio.mobicall.sax;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import vn.com.ralrerio.mobicall.sax.data.Result;

/**
 * Reads a portal answer, <response> with one child element a field, into its data object. This
 * class takes resultcode and resultmsg; the handler of each script takes its other elements.
 */
public class ResultHandler extends DefaultHandler {
	private final Result mResult;
	private final StringBuilder mText = new StringBuilder();

	public ResultHandler(Result result) {
		mResult = result;
	}

	/**
	 * Asks the portal for the url and reads its answer; a failure becomes result code -2 with a
	 * message for the user.
	 */
	public void fetch(String url) {
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setContentHandler(this);
			// The cast requires an https url.
			xr.parse(new InputSource(((HttpsURLConnection) new URL(url).openConnection()).getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
			mResult.setResultCode(-2);
			mResult.setResultMsg("Failed to connect to server. Try again later.");
		} catch (ParserConfigurationException | SAXException e) {
			e.printStackTrace();
			mResult.setResultCode(-2);
			mResult.setResultMsg("Invalid server response.");
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing the buffer at each start discards a parent's text that comes before a child, so
		// only leaf elements carry text.
		mText.setLength(0);
		startElement(qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several chunks, so the chunks are appended.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming removes surrounding whitespace, so "\n 5001 \n" becomes "5001" before parseInt.
		String text = mText.toString().trim();
		mText.setLength(0);
		// resultcode must be a whole number. A value such as "ok" throws a SAXException, which
		// fetch turns into code -2 with the invalid-response message.
		if ("resultcode".equals(qName)) {
			mResult.setResultCode(parseInt(text));
		} else if ("resultmsg".equals(qName)) {
			mResult.setResultMsg(text);
		} else {
			endElement(qName, text);
		}
	}

	/**
	 * Called at the start of each element other than the result's own.
	 */
	protected void startElement(String name) {
	}

	/**
	 * Called with the trimmed text of each element other than resultcode and resultmsg.
	 */
	protected void endElement(String name, String text) throws SAXException {
	}

	protected static int parseInt(String text) throws SAXException {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// Wrapping the error as a SAXException lets fetch's existing catch report it as an
			// invalid response.
			throw new SAXException("Not a number: " + text);
		}
	}
}
