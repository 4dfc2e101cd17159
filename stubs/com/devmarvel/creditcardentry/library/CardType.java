// Stand-in for com.devmarvel.creditcardentry.library.CardType: card brands told apart by the number's prefix.
package com.devmarvel.creditcardentry.library;

public enum CardType {
	VISA("4"), MASTERCARD("5[1-5]|2[2-7]"), AMEX("3[47]"), DISCOVER("6011|65|64[4-9]"), JCB("35"), DINNERS("30[0-5]|3[689]");

	private final String prefix;

	CardType(String prefix) {
		this.prefix = prefix;
	}

	static CardType of(String number) {
		for (CardType t : values())
			if (number.matches("(" + t.prefix + ")\\d*")) return t;
		return null;
	}
}
