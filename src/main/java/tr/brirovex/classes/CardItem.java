/*
 * Holds one saved card's number, expiry date, security code, type and last four digits as strings
 * that are set once in the constructor and only read through getters; nothing here checks or
 * formats them.
 */
package tr.brirovex.classes;

/**
 * One saved card, kept with Gson inside CARD. The date is "MM/20YY".
 */
public class CardItem {
	private String number;
	private String date;
	private String security;
	private String type;
	private String last4;

	public CardItem(String number, String date, String security, String type, String last4) {
		this.number = number;
		this.date = date;
		this.security = security;
		this.type = type;
		this.last4 = last4;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getSecurity() {
		return security;
	}

	public String getType() {
		return type;
	}

	public String getLast4() {
		return last4;
	}

}
