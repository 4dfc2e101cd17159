// Stand-in for com.devmarvel.creditcardentry.library.CreditCard: the values read from a CreditCardForm.
package com.devmarvel.creditcardentry.library;

public class CreditCard {
	private final String number, expDate, securityCode;
	private final CardType type;
	private final Integer expMonth, expYear;

	CreditCard(String number, CardType type, Integer expMonth, Integer expYear, String securityCode) {
		this.number = number;
		this.type = type;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.securityCode = securityCode;
		expDate = expMonth == null ? null : String.format("%02d/%02d", expMonth, expYear);
	}

	public String getCardNumber() {
		return number;
	}

	public CardType getCardType() {
		return type;
	}

	public String getExpDate() {
		return expDate;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public Integer getExpYear() {
		return expYear;
	}

	public Integer getExpMonth() {
		return expMonth;
	}
}
