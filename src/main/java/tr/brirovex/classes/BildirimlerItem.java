package tr.brirovex.classes;

/**
 * One notification: ID TITLES TEXT DATE, as sent by the server.
 */
public class BildirimlerItem {
	private String id;
	private String title;
	private String text;
	private String date;

	/**
	 * Every value is kept as the text given; the date is not parsed here.
	 */
	public BildirimlerItem(String id, String title, String text, String date) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

}
