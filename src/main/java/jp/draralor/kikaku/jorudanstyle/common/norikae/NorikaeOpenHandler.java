package jp.draralor.kikaku.jorudanstyle.common.norikae;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the norikaeOpen answer. The token is the text of the "string" element, for
 * example <string xmlns="http://tempuri.org/">TOKEN</string>. The parser is not namespace aware,
 * so the element is matched by its qName.
 */
public class NorikaeOpenHandler extends DefaultHandler {
	private static final String TAG_TOKEN = "string";

	/**
	 * Text is collected across characters() calls and cleared after every end tag.
	 */
	private final StringBuilder sb = new StringBuilder();

	/**
	 * Stays null until a token element closes.
	 */
	private String foundToken;

	@Override
	public void characters(char ch[], int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// 最初に見つかったトークンを採用する
		if (foundToken == null && qName.equals(TAG_TOKEN)) {
			foundToken = sb.toString().trim();
		}
		sb.setLength(0);
	}

	/**
	 * Returns the token, or "" if the answer had no token element, so that Gateway.norikaeOpen
	 * keeps answering "" (never null) for a failed open.
	 */
	public String getFoundToken() {
		return (foundToken != null) ? foundToken : "";
	}
}
