// Stand-in for com.devmarvel.creditcardentry.library.CreditCardForm: number, expiry (MM/YY) and security code fields that check the card.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {
	private EditText number, expiry, code;
	private CardValidCallback callback;

	public CreditCardForm(Context context) {
		super(context);
		init();
	}

	public CreditCardForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CreditCardForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		number = field("Kart numarası", InputType.TYPE_CLASS_NUMBER);
		expiry = field("AA/YY", InputType.TYPE_CLASS_DATETIME);
		code = field("CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	private EditText field(String hint, int type) {
		EditText e = new EditText(getContext());
		e.setHint(hint);
		e.setInputType(type);
		e.setSingleLine();
		e.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (callback != null && isCreditCardValid()) callback.cardValid(getCreditCard());
			}
		});
		addView(e, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return e;
	}

	public void setOnCardValidCallback(CardValidCallback callback) {
		this.callback = callback;
	}

	public CreditCard getCreditCard() {
		String n = number.getText().toString().replaceAll("\\D", "");
		String[] e = expiry.getText().toString().trim().split("\\s*/\\s*");
		Integer m = null, y = null;
		if (e.length == 2 && e[0].matches("\\d{1,2}") && e[1].matches("\\d{2}")) {
			m = Integer.valueOf(e[0]);
			y = Integer.valueOf(e[1]);
		}
		return new CreditCard(n, CardType.of(n), m, y, code.getText().toString().trim());
	}

	public boolean isCreditCardValid() {
		CreditCard c = getCreditCard();
		if (c.getCardType() == null || c.getExpMonth() == null || !luhn(c.getCardNumber())) return false;
		Calendar now = Calendar.getInstance();
		int m = c.getExpMonth(), y = 2000 + c.getExpYear();
		int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
		return m >= 1 && m <= 12 && (y > thisYear || y == thisYear && m >= thisMonth)
				&& c.getSecurityCode().matches(c.getCardType() == CardType.AMEX ? "\\d{4}" : "\\d{3}");
	}

	private static boolean luhn(String n) {
		if (n.length() < 12 || n.length() > 19) return false;
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
			sum += d;
		}
		return sum % 10 == 0;
	}
}
