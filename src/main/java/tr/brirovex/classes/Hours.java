package tr.brirovex.classes;

/**
 * One appointment hour. A status text of "Bitti" marks an hour that is already taken.
 */
public class Hours {
	private String hour;
	private String status_text;

	// The second field (the status code) is not read by any screen, so it is not kept.
	public Hours(String hour, String status, String status_text) {
		this.hour = hour;
		this.status_text = status_text;
	}

	/**
	 * The hour text is returned as given; nothing here parses or checks it.
	 */
	public String getHour() {
		return hour;
	}

	public String getStatusText() {
		return status_text;
	}

}
