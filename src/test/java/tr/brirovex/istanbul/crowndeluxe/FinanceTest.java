/*
 * Drives the finance and payment screens end to end through AppDriver. Each test gets a fresh
 * driver, which resets the test backend, and a logged-in user written straight into
 * StartMain.main_user. Tests start a screen, tap rows and buttons, and then check the visible
 * texts, the HTML a WebView was given, the dialog on top, or the record lines AppDriver.state()
 * returns. AppDriver.backend switches how payments are answered before a screen starts; left at
 * its reset setting, the backend declines card payments, as payChecks and payInstalments expect.
 * Saved cards go straight into the static MyApplication.CARD through saveCard.
 */
package tr.brirovex.istanbul.crowndeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tr.brirovex.classes.CardItem;
import tr.brirovex.classes.MainOdemeItem;
import tr.brirovex.classes.OdemeSubItem;
import tr.brirovex.classes.PersonelFinansItem;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.finans.*;
import tr.brirovex.istanbul.mplus_mobil.app.odeme.*;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimSub;

/** Jobs 17-23: finance reports, personal statement, flats and balances, payments, saved cards, OnlineOdeme. */
@RunWith(AppTestRunner.class)
public class FinanceTest {
	AppDriver app;

	@Before
	public void login() throws Exception {
		// The driver's constructor posts reset=1 to the backend, so records and switches from
		// earlier tests do not carry over into this one.
		app = new AppDriver();
		// as Login does with the stand-in's login_in answer
		StartMain.main_user = new USER("1", "12345678901", "Ali", "Yılmaz", "test@example.com", "05321234567",
				"Crown Deluxe", "A Blok", "12", "1234");
	}

	List<String> screen() {
		// Reads only the current screen's decor view, so an open dialog's texts are not included;
		// dialog checks go through dialogIs.
		return AppDriver.texts(app.current().getWindow().getDecorView());
	}

	String html(int id) {
		// Returns the string the screen passed to loadDataWithBaseURL, not a rendered page.
		return shadowOf((WebView) app.view(id)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps row pos of the list (or grid) id, as the user would. */
	void tap(int id, int pos) {
		AdapterView<?> l = (AdapterView<?>) app.view(id);
		// pos serves as both position and id, and getChildAt counts only the rows that are laid
		// out, so pos must be a row the list has drawn.
		l.performItemClick(l.getChildAt(pos), pos, pos);
		app.settle();
	}

	void back() {
		// Uses the screen's own top-left button, so the app's own back handling runs instead of a
		// plain finish().
		app.click(R.id.top_left);
	}

	void dialogIs(String... texts) {
		// Checks membership only; any extra texts in the dialog and their order are not checked.
		for (String t : texts)
			assertTrue(t + " in " + AppDriver.dialogTexts(), AppDriver.dialogTexts().contains(t));
	}

	@Test
	public void financeReports() {
		// Row 1 of the menu opens a report in YonetimSub, and the two bottom bars open FinansSub
		// and the audit page; each back() returns to MainFinans before the next click.
		app.start(MainFinans.class, null);
		assertTrue(screen().containsAll(List.of("Finans", "Aidat Durumu", "Bütçe", "Gelir Gider", "Denetim Raporu")));
		tap(R.id.friends, 1);
		assertTrue(app.current() instanceof YonetimSub);
		assertTrue(html(R.id.wv).contains("2024 Bütçesi"));
		back();
		app.click(R.id.lay_bottom1);
		assertTrue(app.current() instanceof FinansSub);
		assertTrue(screen().contains("Gelir Gider"));
		assertTrue(html(R.id.wv).contains("Aidat geliri"));
		back();
		app.click(R.id.lay_bottom2);
		assertTrue(html(R.id.wv).contains("Hesaplar uygun bulundu."));
	}

	@Test
	public void personalStatement() {
		app.start(MainFinans.class, null);
		// The first tap picks a flat; the second tap, on the same list id, lands on the statement
		// screen that replaced the flat list.
		tap(R.id.friends, 0);
		assertTrue(app.current() instanceof PersonelFinans);
		assertTrue(screen().containsAll(List.of("A Blok Daire 12", "A Blok Daire 14", "Ali Yılmaz")));
		tap(R.id.friends, 0);
		assertTrue(screen().containsAll(List.of("A Blok Daire 12", "Ocak Aidatı", "750.00", "2024-01-05", "Şubat Aidatı")));
		tap(R.id.friends, 1);
		assertTrue(app.current() instanceof PersonelFinansSubSub);
		assertTrue(screen().containsAll(List.of("Şubat Aidatı", "750.00", "2024-02-05")));
		// The whole WebView content must equal the entry's status text, so any added markup around
		// it would fail this check.
		assertEquals("Bekliyor", html(R.id.wv));
	}

	/** A user with no flats: each list screen says so and closes. */
	@Test
	public void noRecords() {
		// User id 9 has no flats on the backend, so both list screens end in the info dialog.
		StartMain.main_user = new USER("9", "99999999999", "", "", "", "", "", "", "", "x");
		for (Class<? extends Activity> c : List.of(PersonelFinans.class, MainOdeme.class)) {
			Activity a = app.start(c, null);
			dialogIs("Bilgi", "Kayıt bulunamadı.");
			app.clickDialog(DialogInterface.BUTTON_POSITIVE);
			// Confirming the dialog must finish the screen; the settle inside clickDialog then
			// pops it from the driver's stack and destroys it.
			assertTrue(a.isDestroyed());
		}
	}

	/** The user leaves a list screen while it loads (back on the wait, then the top-left button): no message follows. */
	@Test
	public void closedWhileLoading() {
		StartMain.main_user = new USER("9", "99999999999", "", "", "", "", "", "", "", "x");
		Intent flat = new Intent().putExtra("item", new PersonelFinansItem("99", "A Blok Daire 99", "", "9"));
		for (Class<? extends Activity> c : List.of(PersonelFinans.class, MainOdeme.class, PersonelFinansSub.class)) {
			// Built outside the driver's stack, so AppDriver neither follows nor resumes this
			// screen; setup() leaves its loading dialog showing.
			Activity a = Robolectric.buildActivity(c, c == PersonelFinansSub.class ? flat : new Intent()).setup().get();
			// Cancelling the loading dialog plays the user's back press on the wait.
			AppDriver.dialog().cancel();
			a.findViewById(R.id.top_left).performClick();
			app.settle();
			// settle lets the background load finish, so any message it would raise for the closed
			// screen would be showing by now.
			assertEquals(null, AppDriver.dialog());
		}
	}

	@Test
	public void flatsAndBalances() {
		app.start(MainOdeme.class, new Intent().putExtra("title", "Online Ödeme"));
		assertTrue(screen().containsAll(List.of("Online Ödeme", "Ali Yılmaz / A Blok Daire 12", "Crown Deluxe")));
		tap(R.id.friends, 0);
		assertTrue(app.current() instanceof OdemeSub);
		assertTrue(screen().containsAll(List.of("A Blok Daire 12", "Aidat 2024", "750.00", "Yakıt 2024", "400.00")));
		tap(R.id.friends, 0);
		assertTrue(app.current() instanceof OdemeSubSub);
		assertTrue(html(R.id.wv).contains("Kalan: 750.00"));
		// The amount field starts at the debt's remaining balance, the same 750.00 the WebView
		// shows.
		assertEquals("750.00", ((TextView) app.view(R.id.total)).getText().toString());
		// tv_finans jumps from the payment screen straight to MainFinans.
		app.click(R.id.tv_finans);
		assertTrue(app.current() instanceof MainFinans);
	}

	Intent odemeSubSub() {
		// Hands OdemeSubSub a debt item with id 11 and its flat record directly, skipping the list
		// screens; the 11 reappears in the backend's recorded paid|1|11|... lines.
		return new Intent().putExtra("item", new OdemeSubItem("11", "Aidat 2024", "750.00", "1500.00", "750.00", "750.00",
				"2024-01-05", "")).putExtra("main_item", new MainOdemeItem("1", "501", "Ali Yılmaz", "7", "Crown Deluxe",
				"12", "A Blok Daire 12", ""));
	}

	void saveCard(String number, String type) {
		// Adds to the app's static card store directly, skipping CrediCart's checks; the last
		// argument is the last four digits, which deletePickedCard reads back.
		MyApplication.CARD.getCards().add(new CardItem(number, "12/2030", "123", type, number.substring(number.length() - 4)));
	}

	/** From the amount: the action sheet's item (Peşin/Taksitli), then the first card and "select". */
	void pay(int option, boolean pick) {
		app.click(R.id.tv_odeme);
		app.click(option);
		// With pick false no row is touched, so select relies on whatever card MyApplication.CARD
		// already has selected; payChecks expects nothing to be sent then.
		if (pick)
			((ViewGroup) app.view(R.id.list_card)).getChildAt(0).performClick();
		app.click(R.id.tv_select_card);
	}

	@Test
	public void payInOne() throws Exception {
		saveCard("4111111111111111", "VISA");
		// approve=1 makes the backend accept a one-time card payment at once.
		AppDriver.backend("approve=1");
		app.start(OdemeSubSub.class, odemeSubSub());
		app.type(R.id.total, "500");
		pay(R.id.op_camera, true);
		dialogIs("İşlem Başarılı !", "Ödemeniz alındı.");
		// The typed 500 is recorded with two decimals, as 500.00, against debt 11.
		assertTrue(AppDriver.state().contains("paid|1|11|500.00"));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current() instanceof Main);
	}

	/** A zero amount, then the stand-in's decline, then no card selected (nothing is sent). */
	@Test
	public void payChecks() throws Exception {
		saveCard("4111111111111111", "VISA");
		app.start(OdemeSubSub.class, odemeSubSub());
		app.type(R.id.total, "0");
		// A zero amount is refused before the action sheet opens.
		app.click(R.id.tv_odeme);
		dialogIs("Tutar Hatası !", "Lütfen geçerli bir ödeme tutarı giriniz.");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		app.type(R.id.total, "750");
		pay(R.id.op_camera, true);
		// The backend still has its reset setting, so the same flow now ends in its decline
		// message with code 05.
		dialogIs("BAĞLANTI HATASI !", "Ödeme reddedildi. (Kod 05)");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Snapshot of the backend's records, used to prove the attempt without a selected card
		// sent nothing.
		String before = AppDriver.state();
		pay(R.id.op_gallery, false);
		assertEquals(null, AppDriver.dialog());
		assertEquals(before, AppDriver.state());
	}

	/** The stand-in asks for 3-D Secure: the bank page's success, failure and the user's back. */
	@Test
	public void pay3D() throws Exception {
		saveCard("5555555555554444", "MASTERCARD");
		AppDriver.backend("approve=2");
		app.start(OdemeSubSub.class, odemeSubSub());
		// Each row holds the bank page's final URL path (null stands for the user's back), then
		// the expected dialog title and message; success has to come last because confirming it
		// leaves for Main.
		String[][] ends = { { "fail?message=Kart%20limiti%20yetersiz", "Ödeme Başarısız", "Kart limiti yetersiz" },
				{ null, "İptal", "Ödeme işlemi iptal edildi." }, { "success", "İşlem Başarılı !", "Ödemeniz alındı." } };
		for (String[] end : ends) {
			pay(R.id.op_camera, true);
			P3D_Garanti p = (P3D_Garanti) app.current();
			// The 3-D Secure screen receives the backend's request parameters in the params extra.
			assertTrue(p.getIntent().getStringExtra("params").startsWith("request_id="));
			if (end[0] == null)
				back();
			else
				bank(end[0]);
			dialogIs(end[1], end[2]);
			app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		assertTrue(app.current() instanceof Main);
	}

	/** Acts as the bank page: it ends on the stand-in's .../vpos/<end> URL. */
	void bank(String end) {
		WebView wv = (WebView) app.view(R.id.wv);
		// Calls the screen's WebViewClient directly because Robolectric's WebView loads no page;
		// the screen reacts to URLs under MyApplication.path + /vpos/.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, MyApplication.path + "/vpos/" + end, null);
		app.settle();
	}

	@Test
	public void payInstalments() throws Exception {
		saveCard("4111111111111111", "VISA");
		app.start(OdemeSubSub.class, odemeSubSub());
		// Under the reset setting the instalment request is declined; after approve=1 the same
		// steps open the instalment 3-D screen.
		pay(R.id.op_gallery, true);
		dialogIs("BAĞLANTI HATASI !", "Ödeme reddedildi. (Kod 05)");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.backend("approve=1");
		pay(R.id.op_gallery, true);
		Intent i = app.current().getIntent();
		assertTrue(app.current() instanceof P3D_Nkolay);
		// proj=11 matches the debt item's id given in odemeSubSub.
		assertEquals("contact=1&proj=11", i.getStringExtra("params"));
		assertEquals("750.00", i.getStringExtra("amount"));
		// request_id is made at run time, so only its digits-only form is checked.
		assertTrue(i.getStringExtra("request_id").matches("\\d+"));
		assertEquals("1", i.getStringExtra("customer_id"));
	}

	/** The amount the user typed is the one sent, in instalments and in one payment (nine digits). */
	@Test
	public void payTypedAmount() throws Exception {
		saveCard("4111111111111111", "VISA");
		AppDriver.backend("approve=1");
		app.start(OdemeSubSub.class, odemeSubSub());
		app.type(R.id.total, "500");
		pay(R.id.op_gallery, true);
		assertTrue(app.current() instanceof P3D_Nkolay);
		assertEquals("500.00", app.current().getIntent().getStringExtra("amount"));
		assertTrue(AppDriver.state().contains("send_debt_installment_payment_request|param1=1|param2=500.00|"));
		// A second start pushes a fresh payment screen above the instalment screen.
		app.start(OdemeSubSub.class, odemeSubSub());
		// Seven integer digits plus two decimals, to show the typed amount is sent unchanged and
		// not truncated.
		app.type(R.id.total, "1234567.89");
		pay(R.id.op_camera, true);
		dialogIs("İşlem Başarılı !", "Ödemeniz alındı.");
		assertTrue(AppDriver.state().contains("paid|1|11|1234567.89"));
	}

	void typeCard(String number, String expiry, String cvv) {
		ViewGroup form = (ViewGroup) app.view(R.id.credit_card_form);
		// The form's first three children are filled as number, expiry and CVV, in that order.
		String[] v = { number, expiry, cvv };
		for (int i = 0; i < 3; i++)
			((TextView) form.getChildAt(i)).setText(v[i]);
		app.click(R.id.devam);
	}

	@Test
	public void savedCards() {
		app.start(OdemeSubSub.class, odemeSubSub());
		app.click(R.id.tv_odeme);
		app.click(R.id.op_camera);
		app.click(R.id.tv_new_card);
		assertTrue(app.current() instanceof CrediCart);
		typeCard("4111111111111112", "12/30", "123");
		// This number differs from the valid one only in its last digit; the card check keeps
		// Devam disabled, so the click did nothing.
		assertTrue(!app.view(R.id.devam).isEnabled());
		typeCard("4111111111111111", "12/30", "123");
		dialogIs("KART İŞLEMLERİ !", "Kartınız başarılı bir şekilde eklenmiştir.");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current() instanceof OdemeSubSub);
		View row = ((ViewGroup) app.view(R.id.list_card)).getChildAt(0);
		// The saved row masks all but the last four digits and shows the typed 12/30 expiry as
		// 12/2030.
		assertTrue(AppDriver.texts(row).containsAll(List.of("**** **** **** 1111", "12/2030", "VISA")));
		assertEquals(R.drawable.cc_visa, shadowOf(((ImageView) row.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());
		app.click(R.id.tv_new_card);
		typeCard("4111111111111111", "11/31", "456");
		// A number that is already saved is refused even with a different expiry and CVV.
		dialogIs("MEVCUT KART NUMARASI !", "Bu kart numarası kartlarınız arasında mevcut.");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		app.click(R.id.back);
		app.click(R.id.tv_edit);
		app.click(R.id.ll_sil);
		dialogIs("KARTI SİL !", "Seçili Kartı silmek istediğinizden emin misiniz?");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Deleting the only card empties both the shown list and the static store.
		assertEquals(0, ((ViewGroup) app.view(R.id.list_card)).getChildCount());
		assertEquals(0, MyApplication.CARD.getCards().size());
	}

	/** In the open card dialog: picks row pick, deletes row del in edit mode, then taps "select". */
	void pickDeleteSelect(int pick, int del) {
		((ViewGroup) app.view(R.id.list_card)).getChildAt(pick).performClick();
		// Edit mode shows each row's delete control, ll_sil.
		app.click(R.id.tv_edit);
		((ViewGroup) app.view(R.id.list_card)).getChildAt(del).findViewById(R.id.ll_sil).performClick();
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Turns edit mode off again before select.
		app.click(R.id.tv_edit);
		app.click(R.id.tv_select_card);
	}

	/** Deleting a card above the picked one keeps the pick on its card; deleting the picked card leaves none. */
	@Test
	public void deletePickedCard() {
		saveCard("4111111111111111", "VISA");
		saveCard("5555555555554444", "MASTERCARD");
		saveCard("378282246310005", "AMEX");
		app.start(OdemeSubSub.class, odemeSubSub());
		app.click(R.id.tv_odeme);
		app.click(R.id.op_camera);
		// Cards are 1111, 4444 and 0005 in rows 0 to 2; picking row 1 (4444) and deleting row 0
		// must keep 4444 picked after the rows shift up.
		pickDeleteSelect(1, 0);
		assertEquals("4444", MyApplication.CARD.getSelected_card().getLast4());
		// The payment itself still runs under the reset setting and is declined.
		dialogIs("BAĞLANTI HATASI !", "Ödeme reddedildi. (Kod 05)");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		app.click(R.id.tv_odeme);
		app.click(R.id.op_camera);
		// Rows are now 4444 and 0005; picking row 1 and deleting row 1 removes the picked card, so
		// select has nothing to pay with and shows no dialog.
		pickDeleteSelect(1, 1);
		assertEquals(null, MyApplication.CARD.getSelected_card());
		assertEquals(null, AppDriver.dialog());
		// Re-adding 1111 gives rows 4444 and 1111; picking row 1 and deleting row 0 leaves 1111
		// alone in row 0, still selected.
		saveCard("4111111111111111", "VISA");
		app.start(OnlineOdeme.class, onlineOdeme);
		app.click(R.id.tv_pay);
		pickDeleteSelect(1, 0);
		assertEquals("1111", MyApplication.CARD.getSelected_card().getLast4());
		dialogIs("İŞLEM BAŞARILI !");
	}

	/**
	 * Each [#]-separated field of the main extra must appear as its own text on the OnlineOdeme
	 * screen.
	 */
	Intent onlineOdeme = new Intent().putExtra("title", "Aidat Ödemesi").putExtra("main",
			"Ali Yılmaz[#]Mart Aidatı[#]A Blok[#]D-12[#]Aylık aidat[#]2024/03[#]05.03.2024[#]750,00[#]1.500,00");

	@Test
	public void onlineOdeme() {
		saveCard("4111111111111111", "VISA");
		app.start(OnlineOdeme.class, onlineOdeme);
		assertTrue(screen().containsAll(List.of("Aidat Ödemesi", "Ali Yılmaz", "Mart Aidatı", "A Blok", "D-12",
				"Aylık aidat", "2024/03", "05.03.2024", "750,00", "1.500,00")));
		app.click(R.id.tv_pay);
		((ViewGroup) app.view(R.id.list_card)).getChildAt(0).performClick();
		app.click(R.id.tv_select_card);
		// Success here needs no approve switch; only a picked card and select.
		dialogIs("İŞLEM BAŞARILI !", "Ödeme işlemi başarı ile tamalanmıştır.Teşekkür ederiz.");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current() instanceof Main);
	}
}
