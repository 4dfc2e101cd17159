/*
 * Tests the home menu and the management, contact, assistance and request screens. A run starts in
 * one of two ways: home stores a saved user in the myPrefs preferences and starts the launcher, so
 * the silent login ends on Main, with optional backend control posts first; open writes
 * StartMain.main_user directly and starts a single screen with string extras. The helpers read
 * adapter rows by building each row view from the adapter, tap rows the same way, and read intents
 * sent outside the app from AppDriver.others. Assertions compare visible texts, dialog texts,
 * WebView HTML, sent intents and the record lines the backend returns.
 */
package tr.brirovex.istanbul.crowndeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tr.brirovex.istanbul.mplus_mobil.app.BluredMessageMenu;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.SelfAd;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.finans.MainFinans;
import tr.brirovex.istanbul.mplus_mobil.app.iliskiler.IliskilerSub;
import tr.brirovex.istanbul.mplus_mobil.app.iliskiler.MainIliskiler;
import tr.brirovex.istanbul.mplus_mobil.app.odeme.MainOdeme;
import tr.brirovex.istanbul.mplus_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.mplus_mobil.app.yasam.MainYasam;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.MainYonetim;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.TabContact;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimAsistan;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimCozumlerimiz;
import tr.brirovex.istanbul.mplus_mobil.app.yonetim.YonetimSub;

/** Jobs 8-16: the home menu, management, contact, assistance and requests. */
@RunWith(AppTestRunner.class)
public class HomeTest {

	/** The launcher with a saved user logs in silently and opens Main (after the stand-in control calls given). */
	static AppDriver home(String... control) throws Exception {
		// A new driver resets the backend, so the control posts must come after it and before the
		// launcher starts.
		AppDriver app = new AppDriver();
		for (String c : control)
			AppDriver.backend(c);
		// commit() writes synchronously, so both values are stored before StartMain starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("welcome", "no")
				.putString("USER", "{\"id\":\"1\",\"tc\":\"12345678901\",\"pass\":\"1234\"}").commit();
		app.start(StartMain.class, null);
		return app;
	}

	/** A screen of a section, started with its caller's extras (key, value, ...) for the user StartMain logs in. */
	static AppDriver open(Class<? extends Activity> screen, String... extras) throws Exception {
		AppDriver app = new AppDriver();
		StartMain.main_user = new USER("1", "12345678901", "Ali", "Yılmaz", "test@example.com", "05321234567", "Crown Deluxe",
				"A Blok", "12", "1234");
		Intent i = new Intent();
		// Extras are read in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		app.start(screen, i);
		return app;
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static List<String> rows(AppDriver app, int id) {
		AdapterView<?> g = (AdapterView<?>) app.view(id);
		List<String> out = new ArrayList<>();
		// Each row is built through getView with no recycled view, so rows off screen are
		// included, unlike ViewGroup children; a row's texts are joined with |, giving one string
		// per row.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			out.add(String.join("|", AppDriver.texts(g.getAdapter().getView(i, null, (ViewGroup) g))));
		return out;
	}

	static void tap(AppDriver app, int id, int pos) {
		AdapterView<?> g = (AdapterView<?>) app.view(id);
		// Passes a freshly built row view, not the laid-out one, and uses pos as the id as well.
		g.performItemClick(g.getAdapter().getView(pos, null, (ViewGroup) g), pos, pos);
		app.settle();
	}

	static void back(AppDriver app) {
		// finish() rather than a back press; settle then pops the finished screen, destroys it and
		// resumes the one below.
		app.current().finish();
		app.settle();
	}

	static List<String> screen(AppDriver app) {
		return AppDriver.texts(app.current().getWindow().getDecorView());
	}

	static String sent(AppDriver app) {
		// The newest intent the driver did not start as an app screen; throws
		// IndexOutOfBoundsException when nothing has been sent yet.
		Intent i = app.others.get(app.others.size() - 1);
		return i.getAction() + " " + i.getData();
	}

	static String html(AppDriver app, int id) {
		return shadowOf((WebView) app.view(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeMenuOpensSections() throws Exception {
		AppDriver app = home();
		assertEquals(Main.class, app.current().getClass());
		List<String> tiles = rows(app, R.id.friends);
		assertEquals(Arrays.asList("Yönetim", "Talepler", "Finans", "Yaşam", "Kampanyalar"), tiles);
		// Logging in makes the app call register_customer with param1=1 on the backend.
		assertTrue(AppDriver.state().contains("register_customer|param1=1|"));
		Class<?>[] sections = { MainYonetim.class, MainIliskiler.class, MainFinans.class, MainYasam.class };
		// Only the first four tiles open sections; tile i passes its own title and main_id i+1, so
		// tile 0 gives 1.
		for (int i = 0; i < sections.length; i++) {
			tap(app, R.id.friends, i);
			assertEquals(sections[i], app.current().getClass());
			assertEquals(tiles.get(i), app.current().getIntent().getStringExtra("title"));
			assertEquals("" + (i + 1), app.current().getIntent().getStringExtra("main_id"));
			back(app);
		}
		app.click(R.id.tv_odeme);
		assertEquals(MainOdeme.class, app.current().getClass());
		// The payment button passes the string resource s174 as title, not a tile's text.
		assertEquals(s(R.string.s174), app.current().getIntent().getStringExtra("title"));
		back(app);
		app.click(R.id.top_right);
		assertEquals(YonetimAsistan.class, app.current().getClass());
		back(app);
		app.click(R.id.top_left);
		assertEquals(ParentProfil.class, app.current().getClass());
		back(app);
		assertEquals(Main.class, app.current().getClass());
	}

	@Test
	public void selfAdThenGiftThenMenu() throws Exception {
		// selfad=1&gift=1 makes the backend offer a self ad and a gift, so SelfAd shows before
		// Main and Main then shows the gift dialog.
		AppDriver app = home("selfad=1&gift=1");
		assertEquals(SelfAd.class, app.current().getClass());
		assertEquals(Arrays.asList("Havuz sezonu açıldı", "Site havuzu 1 Haziran'dan itibaren 09:00-20:00 arası açıktır.", "Tamam"),
				screen(app));
		app.click(R.id.ok);
		assertEquals(Main.class, app.current().getClass());
		assertEquals(Arrays.asList("Hoş geldin hediyesi", "Bu ay ödediğiniz aidata kahve ikramı hediye.", "Hemen Öde", "Daha Sonra"),
				AppDriver.dialogTexts());
		app.click(R.id.gift_btn1);
		assertNull(AppDriver.dialog());
		assertEquals(5, rows(app, R.id.friends).size());
	}

	@Test
	public void giftWithoutSelfAdSecondButtonBuildsMenu() throws Exception {
		AppDriver app = home("gift=1");
		assertEquals(Main.class, app.current().getClass());
		// While the gift dialog is open the menu has no adapter yet; answering the dialog builds
		// it.
		assertNull(((AdapterView<?>) app.view(R.id.friends)).getAdapter());
		app.click(R.id.gift_btn2);
		assertNull(AppDriver.dialog());
		assertEquals(5, rows(app, R.id.friends).size());
	}

	@Test
	public void giftOfFourFieldsFirstButtonBuildsMenu() throws Exception {
		AppDriver app = home("gift=1");
		Main main = (Main) app.current();
		main.respart3 = Arrays.copyOf(main.respart3, 4); // a gift record with no section field
		app.click(R.id.gift_btn1);
		assertNull(AppDriver.dialog());
		assertEquals(5, rows(app, R.id.friends).size());
	}

	@Test
	public void unavailableTileShowsItsMessage() throws Exception {
		AppDriver app = home();
		// Tile 4 is switched off on the backend, so tapping it opens BluredMessageMenu with the
		// tile's name and message.
		tap(app, R.id.friends, 4);
		assertEquals(BluredMessageMenu.class, app.current().getClass());
		assertEquals(Arrays.asList("Kampanyalar", "Bu bölüm çok yakında hizmetinizde.", "Tamam"), screen(app));
		assertNotNull(((ImageView) app.view(R.id.img)).getDrawable());
		app.click(R.id.ok);
		assertEquals(Main.class, app.current().getClass());
	}

	@Test
	public void openTileWithNoSectionStaysOnMenu() throws Exception {
		AppDriver app = home();
		ReflectionHelpers.setField(((Main) app.current()).menuItems.get(4), "status", "1"); // Kampanyalar switched on, no screen for it
		tap(app, R.id.friends, 4);
		assertEquals(Main.class, app.current().getClass());
		// The stack still holds only Main, so no screen was started for the tile.
		assertEquals(1, app.stack.size());
		assertEquals(5, rows(app, R.id.friends).size());
	}

	@Test
	public void managementPages() throws Exception {
		AppDriver app = open(MainYonetim.class, "title", "Yönetim", "main_id", "1");
		assertEquals(Arrays.asList("Yönetim Kurulu", "Site Kuralları", "Web Sitemiz"), rows(app, R.id.friends));
		tap(app, R.id.friends, 0);
		assertEquals(YonetimSub.class, app.current().getClass());
		assertTrue(screen(app).contains("Yönetim Kurulu"));
		assertTrue(html(app, R.id.wv).contains("Başkan: Ayşe Demir"));
		back(app);
		tap(app, R.id.friends, 2);
		assertEquals(MainYonetim.class, app.current().getClass());
		// The website row leaves the app: the driver records the VIEW intent instead of starting a
		// screen, so MainYonetim stays current.
		assertEquals("android.intent.action.VIEW https://www.backend.example/", sent(app));
	}

	@Test
	public void announcements() throws Exception {
		AppDriver app = open(MainYonetim.class, "title", "Yönetim", "main_id", "1");
		app.click(R.id.lay_duyuru);
		assertEquals(YonetimCozumlerimiz.class, app.current().getClass());
		assertTrue(screen(app).contains(s(R.string.s227)));
		assertEquals(Arrays.asList("Havuz bakımı", "Asansör yenilendi", "Yönetim Planı"), rows(app, R.id.friends));
		// Row 2 is a document opened outside the app; row 1 is an announcement shown in a dialog
		// with its image and HTML body.
		tap(app, R.id.friends, 2);
		assertEquals("android.intent.action.VIEW https://www.backend.example/mobil/docs/yonetim_plani.pdf", sent(app));
		tap(app, R.id.friends, 1);
		assertTrue(AppDriver.dialogTexts().contains("Asansör yenilendi"));
		assertNotNull(((ImageView) app.view(R.id.img)).getDrawable());
		assertEquals("<p>B blok asansörü yenilendi.</p>", html(app, R.id.wv));
	}

	@Test
	public void contactAddressMapDirectionsCall() throws Exception {
		AppDriver app = open(MainYonetim.class, "title", "Yönetim", "main_id", "1");
		app.click(R.id.top_right);
		assertEquals(TabContact.class, app.current().getClass());
		List<String> texts = screen(app);
		for (String t : new String[] { "Örnek Mah. Deniz Cad. No:1 İstanbul", "0212 555 00 00", "0212 555 00 01", "yonetim@example.com" })
			assertTrue(t, texts.contains(t));
		// The map lives in a fragment of TabContact, so it is reached through the fragment manager
		// rather than view().
		ViewGroup map = (ViewGroup) ((TabContact) app.current()).getSupportFragmentManager()
				.findFragmentById(R.id.haritafragment1).getView();
		assertEquals("Crown Deluxe\nSite Yönetimi", map.getChildAt(0).getContentDescription());
		String route = "android.intent.action.VIEW http://maps.google.com/maps?daddr=41.015100,28.979500 (M Plus)";
		app.click(R.id.ll_yol_tarifi);
		assertEquals(route, sent(app));
		app.click(R.id.imgMapRoute);
		assertEquals(route, sent(app));
		// Both route controls sent the same intent, and nothing else has been sent so far.
		assertEquals(2, app.others.size());
		app.click(R.id.tv_tel);
		// The dialog shows the number without spaces, and tv_call then sends it as a DIAL intent.
		assertTrue(AppDriver.dialogTexts().contains("02125550000"));
		app.click(R.id.tv_call);
		assertEquals("android.intent.action.DIAL tel:02125550000", sent(app));
	}

	static AppDriver contactForm() throws Exception {
		// No extras: the screen relies on the user open wrote into StartMain.main_user.
		AppDriver app = open(TabContact.class);
		app.click(R.id.tv_mail);
		return app;
	}

	static void form(AppDriver app, String name, String mail, String note, String tel) {
		app.type(R.id.et_name, name);
		app.type(R.id.et_mail, mail);
		app.type(R.id.et_not, note);
		app.type(R.id.et_tel, tel);
		app.click(R.id.btn_ok);
	}

	@Test
	public void contactFormSends() throws Exception {
		AppDriver app = contactForm();
		form(app, "Ali Yılmaz", "ali@example.com", "Otopark ışığı yanmıyor.", "(532) 123-4567");
		assertEquals(Arrays.asList("GÖNDERİM BAŞARILI !", "E-postanız bizlere ulaşmıştır.", "Kapat"), AppDriver.dialogTexts());
		// The backend records the form fields as name, email, phone, message, whatever order they
		// were typed in.
		assertTrue(AppDriver.state().contains(
				"send_mail|name=Ali Yılmaz|email=ali@example.com|phone=(532) 123-4567|message=Otopark ışığı yanmıyor."));
	}

	@Test
	public void contactFormFailedSendAfterSuccessShowsError() throws Exception {
		AppDriver app = contactForm();
		form(app, "Ali Yılmaz", "ali@example.com", "Otopark ışığı yanmıyor.", "(532) 123-4567");
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		String path = MyApplication.path;
		// Port 1 on the backend host makes the send's connection fail; restored in finally because
		// MyApplication.path is static and later tests use it.
		MyApplication.path = "https://www.backend.example:1/mobil"; // the send's network fails
		try {
			app.click(R.id.tv_mail);
			form(app, "Veli Kaya", "veli@example.com", "Asansör arızalı.", "(533) 222-3344");
		} finally {
			MyApplication.path = path;
		}
		assertEquals(Arrays.asList("Hata Oluştu !", "Lütfen tekrar deneyiniz...", "Kapat"), AppDriver.dialogTexts());
	}

	@Test
	public void contactFormCheckFailsClosesProgress() throws Exception {
		AppDriver app = contactForm();
		// Sends HTTPS through a proxy on port 1, so the status check cannot connect while the
		// form's own checks still pass; cleared in finally because system properties last for the
		// whole JVM.
		System.setProperty("https.proxyHost", AppTestRunner.IP); // no network: the status check can't connect
		System.setProperty("https.proxyPort", "1");
		try {
			form(app, "Ali Yılmaz", "ali@example.com", "Otopark ışığı yanmıyor.", "(532) 123-4567");
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		assertEquals(Arrays.asList("Bağlantı Hatası !", "Lütfen ayarlarınızı kontrol edip tekrar deneyiniz..", "Kapat"),
				AppDriver.dialogTexts());
		// The progress dialog in the screen's pd field must be dismissed on this failure path too.
		assertTrue(!((Dialog) ReflectionHelpers.getField(app.current(), "pd")).isShowing());
	}

	@Test
	public void contactFormChecks() throws Exception {
		AppDriver app = contactForm();
		// Each case breaks one rule: an empty name, a digit in the name, an e-mail with no dot in
		// its domain, and a phone number not starting with 5.
		String[][] cases = { { "", "ali@example.com", "(532) 123-4567", "Form Hatası !", "Lütfen tüm alanları uygun formatta doldurunuz..." },
				{ "Ali 2", "ali@example.com", "(532) 123-4567", "Form Hatası !", "Adınız rakam içeremez." },
				{ "Ali", "ali@example", "(532) 123-4567", "E-posta Hatası !", "Lütfen geçerli bir e-posta giriniz..." },
				{ "Ali", "ali@example.com", "(432) 123-4567", "Telefon Numarası Hatası !",
						"Telefon numaranız (5XX)XXX-XXXX formatına uygun olmalıdır." } };
		for (String[] c : cases) {
			form(app, c[0], c[1], "Not", c[2]);
			assertEquals(Arrays.asList(c[3], c[4], "Kapat"), AppDriver.dialogTexts());
			app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// None of the refused forms reached the backend.
		assertTrue(!AppDriver.state().contains("send_mail"));
	}

	@Test
	public void assistanceCallAndDirections() throws Exception {
		AppDriver app = open(YonetimAsistan.class, "title", s(R.string.s228));
		assertEquals(Arrays.asList("Güvenlik", "Resepsiyon"), rows(app, R.id.friends));
		AdapterView<?> g = (AdapterView<?>) app.view(R.id.friends);
		View tile = g.getAdapter().getView(1, null, (ViewGroup) g);
		// Checks the top and bottom backgrounds of tile 1 against fixed colour values.
		assertEquals(0xFF43A047, ((ColorDrawable) tile.findViewById(R.id.ll_top).getBackground()).getColor());
		assertEquals(0xFF2E7D32, ((ColorDrawable) tile.findViewById(R.id.ll_bottom).getBackground()).getColor());
		tap(app, R.id.friends, 0);
		// Tile 0's action sheet offers the call on op_camera; tile 1's offers directions on
		// op_gallery.
		assertEquals(s(R.string.s83), ((TextView) app.view(R.id.op_camera)).getText().toString());
		app.click(R.id.op_camera);
		assertTrue(AppDriver.dialogTexts().contains("02125550002"));
		app.click(R.id.tv_call);
		assertEquals("android.intent.action.DIAL tel:02125550002", sent(app));
		tap(app, R.id.friends, 1);
		assertEquals(s(R.string.s80), ((TextView) app.view(R.id.op_gallery)).getText().toString());
		app.click(R.id.op_gallery);
		assertEquals("android.intent.action.VIEW http://maps.google.com/maps?daddr=41.015200,28.979600 (" + s(R.string.app_name) + ")",
				sent(app));
	}

	/** Picks the request type at pos in IliskilerSub's popup. */
	static void type(AppDriver app, int pos) {
		app.click(R.id.tv_type);
		// Reads the screen's popup field by reflection and clicks its item directly, so no list
		// needs to be shown.
		ListPopupWindow popup = ReflectionHelpers.getField(app.current(), "popup");
		popup.performItemClick(pos);
		app.settle();
	}

	@Test
	public void requestSentWithAndWithoutPhoto() throws Exception {
		AppDriver app = open(MainIliskiler.class, "title", "Talepler", "main_id", "2");
		assertEquals(Arrays.asList("Arıza Bildirimi", "Şikayet ve Öneri", "Hesap Bilgilerim"), rows(app, R.id.friends));
		tap(app, R.id.friends, 0);
		assertEquals(IliskilerSub.class, app.current().getClass());
		type(app, 0);
		app.type(R.id.et_message, "Koridor lambası yanmıyor.");
		app.click(R.id.tv_send);
		assertEquals(Arrays.asList(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.", s(R.string.s6)), AppDriver.dialogTexts());
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainIliskiler.class, app.current().getClass());
		// param2 follows the row tapped (1 here, 2 for the second request), and param7 stays empty
		// because no photo was attached.
		assertTrue(AppDriver.state().contains("send_common_request_android|param1=1|param2=1|param3=Koridor lambası yanmıyor.|param4=1"
				+ "|param5=Elektrik|param6=Arıza Bildirimi|param7=|param8=1"));

		tap(app, R.id.friends, 1);
		type(app, 0);
		app.type(R.id.et_message, "Gece gürültü var.");
		app.click(R.id.ll_camera);
		app.click(R.id.op_camera);
		Intent capture = app.others.get(app.others.size() - 1); // the camera host writes a photo where it was asked
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		// Writes a 40 by 30 JPEG to the EXTRA_OUTPUT uri, then delivers RESULT_OK to the screen
		// with the original intent.
		try (OutputStream o = app.current().getContentResolver()
				.openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(app.current()).receiveResult(capture, Activity.RESULT_OK, null);
		app.settle();
		Bitmap shown = ((BitmapDrawable) ((ImageView) app.view(R.id.img)).getDrawable()).getBitmap(); // cropped square by CropImage
		// The shorter side wins, so 40 by 30 becomes 30 by 30.
		assertEquals(30, shown.getWidth());
		assertEquals(30, shown.getHeight());
		app.click(R.id.tv_send);
		assertEquals(Arrays.asList(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.", s(R.string.s6)), AppDriver.dialogTexts());
		String state = AppDriver.state();
		// 36 is the length of the upload|/mobil/add_request_image.php| prefix; the rest of that
		// line is the stored file path, which must come back as param7.
		String upload = state.substring(state.indexOf("upload|/mobil/add_request_image.php|") + 36).split("\n")[0];
		assertTrue(upload.endsWith("temp_photo.jpg"));
		assertTrue(state, state.contains("send_common_request_android|param1=1|param2=2|param3=Gece gürültü var.|param4=3|param5=Gürültü|param6=Şikayet ve Öneri|param7=" + upload + "|"));
	}

	@Test
	public void requestNeedsTypeAndMessage() throws Exception {
		AppDriver app = open(IliskilerSub.class, "title", "Arıza Bildirimi", "main_title", "Talepler", "main_id", "2", "sub_id", "1");
		app.type(R.id.et_message, "Koridor lambası yanmıyor.");
		app.click(R.id.tv_send);
		// With no type picked the s210 message shows; once a type is picked, a blank message gives
		// s209.
		assertEquals(Arrays.asList(s(R.string.s49), s(R.string.s210), s(R.string.s6)), AppDriver.dialogTexts());
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(app, 0);
		// A single space counts as an empty message.
		app.type(R.id.et_message, " ");
		app.click(R.id.tv_send);
		assertEquals(Arrays.asList(s(R.string.s49), s(R.string.s209), s(R.string.s6)), AppDriver.dialogTexts());
		// Neither refused attempt reached the backend.
		assertTrue(!AppDriver.state().contains("send_common_request"));
	}
}
