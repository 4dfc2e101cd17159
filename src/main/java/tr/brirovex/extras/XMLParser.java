package tr.brirovex.extras;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tr.brirovex.istanbul.crowndeluxe.MyApplication;

/**
 * Reads the server's XML rows. Call isOnline() off the UI thread: it asks the backend's check URL.
 */
public class XMLParser {

	public XMLParser() {
	}

	// Gives null when the text is not well-formed XML.
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// The first text child of the first <tag> under item, or "" when there is none.
	public String getValue(Element item, String tag) {
		// This searches all descendants, not just direct children, and only the first match is
		// read.
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() > 0) {
			for (Node c = n.item(0).getFirstChild(); c != null; c = c.getNextSibling()) {
				// Only plain text nodes count: CDATA content is skipped, and text split by a
				// comment yields its first piece.
				if (c.getNodeType() == Node.TEXT_NODE) {
					return c.getNodeValue();
				}
			}
		}
		return "";
	}

	public static boolean isOnline() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.online).openConnection();
			// Each timeout is 3 seconds. Any error or a non-200 answer counts as offline.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

}
