/*
 * Adds a credit card entered in a CreditCardForm to MyApplication.CARD and saves the whole card
 * collection as JSON. When the form validates, cardValidCallback copies the card details into
 * static fields and enables the devam button. Tapping devam checks the form again, rejects a card
 * whose number is already stored, then appends a CardItem, saves it and confirms. The back button
 * hides the keyboard and closes the screen.
 */
package tr.brirovex.istanbul.mplus_mobil.app.odeme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.classes.CardItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;

public class CrediCart extends Activity {
	private static final String TAG = "CreditCart";
	CreditCardForm zipForm;
	LinearLayout back;
	/**
	 * Static, so the button and the card values below are shared across instances. The values keep
	 * their previous contents until the callback overwrites them.
	 */
	public static MyTextView devam;
	protected String c_last_for;
	public static String c_type,c_number,c_security,c_month,c_year;
	public String bankname;
	MyTextView bank_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard);
		initialize();
		component_event();
		zipForm.setOnCardValidCallback(cardValidCallback);
		// If the form is already valid at start, only the button's alpha is raised; it is not
		// enabled here.
		if(zipForm.isCreditCardValid()) 
		{
			zipForm.getCreditCard();
			devam.setAlpha(1.0f);
		}
	}

	
	private void component_event() 
	{
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				hideKeyboard(zipForm);
				finish();	
			}
		});
		
		devam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				zipForm.setOnCardValidCallback(cardValidCallback);
				if(zipForm.isCreditCardValid()) 
				{
					zipForm.getCreditCard();
					// The card is saved only when the callback has filled c_security. Otherwise
					// the tap does nothing.
					if((c_security!=null)&&(!c_security.contentEquals("")))
					{
						// Math.max keeps short numbers whole. For example, "4111111111111111"
						// gives "1111" and "123" stays "123".
						c_last_for = c_number.substring(Math.max(0, c_number.length() - 4));
						boolean check = true;
						if(MyApplication.CARD.getCards().size()>0)
						{
								for(int i=0;i<MyApplication.CARD.getCards().size();i++)
								{
									// Duplicates are detected by comparing the full card number
									// exactly.
									if(MyApplication.CARD.getCards().get(i).getNumber().contentEquals(c_number))
									{
										check = false;
										final MaterialDialog mMaterialDialog = new MaterialDialog(CrediCart.this);
										mMaterialDialog.setTitle("MEVCUT KART NUMARASI !").setMessage("Bu kart numarası kartlarınız arasında mevcut.").setPositiveButton("Tamam", new View.OnClickListener()  
										{@Override public void onClick(View v){mMaterialDialog.dismiss();}}).show();
										break;
									}
								}
								if(check==true)
								{
									ArrayList<CardItem> cards = MyApplication.CARD.getCards();
									// The expiry is stored as month + "/20" + year. For example,
									// month 7 and year 25 give "7/2025".
									CardItem new_card = new CardItem(c_number, c_month + "/20" + c_year, c_security, c_type, c_last_for);
									cards.add(new_card);
									MyApplication.CARD.setCards(cards);
								}
						}
						else
						{
							ArrayList<CardItem> cards = new ArrayList<CardItem>();
							CardItem new_card = new CardItem(c_number, c_month + "/20" + c_year, c_security, c_type, c_last_for);
							cards.add(new_card);
							MyApplication.CARD.setCards(cards);
						}
						// Saving and the success dialog happen only when no duplicate was found.
						// The dialog's button closes the screen.
						if(check==true)
						{
							Gson gson = new Gson();
							// The whole CARD object is serialized and stored as one string under
							// the key CARD.
							String json = gson.toJson(MyApplication.CARD);
							MyApplication.e.putString("CARD",json);
							MyApplication.e.commit();
							final MaterialDialog mMaterialDialog = new MaterialDialog(CrediCart.this);
							mMaterialDialog.setTitle("KART İŞLEMLERİ !").setMessage("Kartınız başarılı bir şekilde eklenmiştir.").setPositiveButton("Tamam", new View.OnClickListener()  
							{@Override public void onClick(View v){mMaterialDialog.dismiss();finish();}}).show();
						}
					}
				}
				else
				{
					// An invalid form dims and disables the button until cardValid enables it
					// again.
					devam.setAlpha(0.5f);
					devam.setEnabled(false);
				}
			}
		});
	}


	private void initialize() {
		zipForm 			= 			(CreditCardForm) findViewById(R.id.credit_card_form);	
		back				= 			(LinearLayout) findViewById(R.id.back);
		devam				= 			(MyTextView) findViewById(R.id.devam);
	}
	
	public void hideKeyboard(CreditCardForm et) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}   
	
	CardValidCallback cardValidCallback = new CardValidCallback() {

        public void cardValid(CreditCard card) {
        	// If any of the four values is null, the call is ignored and the earlier static values
        	// are kept.
        	if((card.getCardNumber() == null) || (card.getCardType() == null) || (card.getExpDate() == null) || (card.getSecurityCode()==null))
	        {
        		
	        }
        	else
        	{
	        	c_type = card.getCardType().toString();
	        	c_number = card.getCardNumber();
	        	// Year and month come from getExpYear and getExpMonth, while the null check above
	        	// tested getExpDate.
	        	c_year = card.getExpYear().toString();
	        	c_month = card.getExpMonth().toString();
				c_security = card.getSecurityCode();
				devam.setAlpha(1.0f);
				devam.setEnabled(true);
        	}
        }
    };	
}
