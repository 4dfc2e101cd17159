// Stand-in for com.devmarvel.creditcardentry.library.CardValidCallback: told when the card form is filled in validly.
package com.devmarvel.creditcardentry.library;

public interface CardValidCallback {
	void cardValid(CreditCard card);
}
