/*
 * Drives the app's life-services screens under Robolectric through AppDriver and checks what each
 * screen shows and what the backend records. Before each test, session() puts a logged-in user and
 * package info into StartMain's static fields. Each test then opens an activity with string extras
 * through open, store or detail, and steps through it with taps, type picks and dialog checks.
 * Results are checked in two places: texts gathered from the current window's view tree, and
 * pipe-separated lines in AppDriver.state() for carts, orders, requests and uploads.
 */
package tr.brirovex.istanbul.crowndeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import tr.brirovex.extras.TextureVideoView;
import tr.brirovex.istanbul.mplus_mobil.app.GaleriAll;
import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.yasam.*;

/** Jobs 24-35: life services, the store, the basket and the service requests, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class LifeTest {
	/**
	 * Rebuilt by session() before each test, so activities and the list of launched intents start
	 * fresh for every test.
	 */
	AppDriver app;

	@Before
	public void session() throws Exception {
		app = new AppDriver();
		// As StartMain leaves it after the auto-login of the stand-in's account.
		StartMain.main_user = new USER("1", "12345678901", "Ali", "Yılmaz", "test@example.com", "05321234567",
				"Crown Deluxe", "A Blok", "12", "1234");
		// Filled from the test app's own package, so code that reads StartMain.pInfo finds a real
		// PackageInfo instead of null.
		StartMain.pInfo = app.app.getPackageManager().getPackageInfo(app.app.getPackageName(), 0);
	}

	Activity open(Class<? extends Activity> c, String... kv) {
		Intent i = new Intent();
		// kv holds key/value pairs in turn, so ("title", "Yaşam", "main_id", "4") gives two
		// extras. An odd count throws at kv[k + 1].
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return app.start(c, i);
	}

	// Intents as YasamMagazaMain makes them for a store of the given type.
	Activity store(Class<? extends Activity> c, String title, String sub, String type, String store) {
		// The type is appended to the segue prefix, so "2" becomes "SEGUEFORSENDINGREQUESTTYPE2".
		// In the recorded requests, store appears as param2 and sub as param3: store "200" with
		// sub "20" gives param2=200|param3=20.
		return open(c, "title", title, "main_title", "Hizmetler", "main_id", "4", "sub_id", sub, "type",
				"SEGUEFORSENDINGREQUESTTYPE" + type, "store", store);
	}

	Activity detail(String id, String name, String price, String model) {
		// The photo URL is built from the id, the description is the name wrapped in a paragraph,
		// and the store is fixed at "100". That store is why the basket's order carries
		// param2=100.
		return open(YasamMagazaProductDetay.class, "id", id, "baslik", name, "photo",
				"https://www.backend.example/mobil/img/" + id + ".png", "price", price, "model", model, "description",
				"<p>" + name + "</p>", "store", "100");
	}

	List<String> screen() {
		// Only the activity's decor view is read, so texts in dialog windows never appear here;
		// dialogs are read through AppDriver.dialogTexts() instead.
		return AppDriver.texts(app.current().getWindow().getDecorView());
	}

	void tap(String text) {
		// When nothing with that text was tapped, the failure message lists the texts that were on
		// screen.
		assertTrue("no " + text + " in " + screen(), app.tap(text));
	}

	// A finger's tap: a disabled view takes it without a click.
	void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, with the up arriving 50 ms later at the same point
		// (1, 1). They go through the view's own touch handling instead of performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lets work posted by the touch, such as starting the next activity, run before the caller
		// checks the screen.
		app.settle();
	}

	// Picks a line of the type list that the screen pops up under tv_type.
	void pickType(String text) {
		app.click(R.id.tv_type);
		// The popup opened by tv_type is the latest ListPopupWindow the application shadow saw.
		ListPopupWindow p = shadowOf(app.app).getLatestListPopupWindow();
		AdapterView<?> l = p.getListView();
		// Compares each item to the text with equals, so items must be the line strings. If
		// nothing matches, nothing is clicked and the screen's type stays unchosen.
		for (int i = 0; i < l.getCount(); i++)
			if (text.equals(l.getItemAtPosition(i)))
				p.performItemClick(i);
		app.settle();
	}

	// The message dialog on top: its title and message, then OK (the positive button).
	void dialog(String title, String message) {
		List<String> d = AppDriver.dialogTexts();
		// Title and message must both be in the dialog's texts; only then is the dialog closed
		// with its positive button.
		assertTrue(d.toString(), d.contains(title) && d.contains(message));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	String s(int id) {
		return app.app.getString(id);
	}

	boolean stored(String line) throws Exception {
		// A substring test on the whole state text, so a prefix such as "send_order_request_type6"
		// matches any request of that type.
		return AppDriver.state().contains(line);
	}

	String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Gives the yyyy-MM-dd form that the appointment screen shows after "Tarih: " and sends as
		// param4.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void browseLifeServicesAndStores() {
		open(MainYasam.class, "title", "Yaşam", "main_id", "4");
		ViewGroup main = (ViewGroup) app.view(R.id.ll_main);
		// The first block of the life page holds the video view.
		assertTrue(main.getChildAt(0).findViewById(R.id.cropTextureView) instanceof TextureVideoView);
		assertTrue(screen().containsAll(List.of("Yaşam", "Kampanyalar", "Fırsatlar", "Market", "Hizmetler", "Kuaför")));
		tap("Market");
		assertTrue(screen().containsAll(List.of("Market", "Site Market", "Manav")));
		tap("Manav");
		assertTrue(app.current() instanceof YasamMagazaSub && screen().contains("Meyve Sebze"));
		// Two back presses: one from the store screen to the Market list, one from the list to the
		// life page.
		app.click(R.id.top_left);
		app.click(R.id.top_left);
		tap("Kuaför");
		tap("Kuaför Salon");
		assertTrue(app.current() instanceof YasamMagazaSub && screen().contains("Saç Kesimi"));
		app.click(R.id.top_left);
		app.click(R.id.top_left);
		tap("Hizmetler");
		assertTrue(screen().containsAll(List.of("Teknik Servis", "Tadilat", "Su Siparişi", "Taksi")));
		// Each row gives the category to tap, the store to tap in it, and the activity class that
		// store must open.
		Object[][] types = { { "Teknik Servis", "Beyaz Eşya Servisi", YasamMagazaSubType2.class },
				{ "Tadilat", "Tadilat Ekibi", YasamMagazaSubType3.class },
				{ "Su Siparişi", "Su Bayisi", YasamMagazaSubType4.class },
				{ "Taksi", "Taksi Durağı", YasamMagazaSubType6.class } };
		for (Object[] t : types) {
			tap((String) t[0]);
			tap((String) t[1]);
			assertEquals(t[2], app.current().getClass());
			assertTrue(screen().contains(t[1]));
			app.click(R.id.top_left);
			app.click(R.id.top_left);
		}
	}

	@Test
	public void quickListLongerThanItsIcons() {
		open(MainYasam.class, "title", "Yaşam", "main_id", "4");
		assertTrue(screen().containsAll(List.of("Kampanyalar", "Fırsatlar", "Çekilişler", "Market")));
	}

	@Test
	public void campaigns() {
		open(MainYasam.class, "title", "Yaşam", "main_id", "4");
		tap("Kampanyalar");
		assertTrue(app.current() instanceof YasamKampanyalar);
		List<String> rows = screen();
		assertTrue(rows.toString(), rows.containsAll(List.of("Kampanyalar", "Hafta sonu indirimi", "01.01 - 31.01",
				"Markette 2 al 1 öde", "01.02 - 28.02")));
		assertFalse(rows.contains("Kuaförde %20 indirim"));
	}

	@Test
	public void storeProductDetailAddToCart() throws Exception {
		store(YasamMagazaSub.class, "Site Market", "10", "1", "100");
		tap("Temel Gıda");
		// Prices show as "25.50 ₺" in the product list, but as "₺ 25.50" on the detail screen that
		// tapping "Süt" opens.
		assertTrue(screen().containsAll(List.of("Ekmek", "5.00 ₺", "Süt", "25.50 ₺")));
		tap("Süt");
		assertTrue(screen().containsAll(List.of("Süt", "₺ 25.50", "Model : ST1")));
		assertFalse(app.view(R.id.tv_badge).isShown());
		app.click(R.id.tv_add);
		// Adding before a quantity is chosen brings up the s192/s193 dialog and leaves the cart
		// badge hidden.
		dialog(s(R.string.s192), s(R.string.s193));
		app.click(R.id.tv_miktar);
		tap("3");
		assertEquals("Adet: 3", ((TextView) app.view(R.id.tv_miktar)).getText().toString());
		// The price follows the quantity: 3 × 25.50 = 76.50.
		assertEquals("76.50 ₺", ((TextView) app.view(R.id.tv_price)).getText().toString());
		app.click(R.id.tv_add);
		// The cart line holds the user id, then a map from product id to quantity: product 2, 3
		// pieces.
		assertTrue(stored("cart|1|{2=3}"));
		assertTrue(app.view(R.id.tv_badge).isShown());
		assertEquals("3", ((TextView) app.view(R.id.tv_badge)).getText().toString());
	}

	@Test
	public void shareProduct() throws Exception {
		detail("2", "Süt", "25.50", "ST1");
		app.click(R.id.ll_share);
		// The first launched intent is a chooser, with the title in EXTRA_TITLE and the actual
		// share intent in EXTRA_INTENT.
		assertEquals(s(R.string.s191), app.others.get(0).getStringExtra(Intent.EXTRA_TITLE));
		Intent send = app.others.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Süt\n"));
		// The shared image is a file whose path comes from the stream Uri; it must be non-empty.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.length() > 0);
	}

	@Test
	public void productPhotos() {
		detail("2", "Süt", "25.50", "ST1");
		app.click(R.id.ll_big);
		assertTrue(app.current() instanceof GaleriAll);
		assertTrue(screen().containsAll(List.of("FOTO GALERİ", "1 / 1")));
		app.click(R.id.top_right);
		// Photo names are joined with "[#]", so three names make the counter run "1 / 3" to "3 /
		// 3". prew starts disabled, and next is disabled on the last photo.
		open(GaleriAll.class, "photo", "a.png[#]b.png[#]c.png", "desc", "Süt");
		assertFalse(app.view(R.id.prew).isEnabled());
		app.click(R.id.next);
		assertTrue(screen().contains("2 / 3"));
		app.click(R.id.next);
		assertTrue(screen().contains("3 / 3"));
		assertFalse(app.view(R.id.next).isEnabled());
		app.click(R.id.prew);
		assertTrue(screen().contains("2 / 3"));
	}

	// Puts qty of a product in the stand-in's cart through the detail screen.
	void addToCart(String id, String name, String price, String qty) {
		// The model is left empty. The quantity is chosen by tapping its number in the list that
		// tv_miktar opens.
		detail(id, name, price, "");
		app.click(R.id.tv_miktar);
		tap(qty);
		app.click(R.id.tv_add);
	}

	@Test
	public void basketAndOrder() throws Exception {
		addToCart("1", "Ekmek", "5.00", "2");
		addToCart("2", "Süt", "25.50", "1");
		app.click(R.id.top_right);
		assertTrue(app.current() instanceof YasamMagazaSepet);
		// Line totals are quantity × price: 2 × 5.00 = 10.00 for Ekmek, 1 × 25.50 for Süt.
		assertTrue(screen().containsAll(List.of("Ekmek", "Adet: 2", "₺ 10.00", "Süt", "Adet: 1", "₺ 25.50")));
		// 10.00 + 25.50 = 35.50.
		assertEquals("₺ 35.50", ((TextView) app.view(R.id.total)).getText().toString());
		app.click(R.id.tv_go);
		// tv_go first asks for confirmation (s203/s204); the positive button sends the order.
		assertTrue(AppDriver.dialogTexts().containsAll(List.of(s(R.string.s203), s(R.string.s204))));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		dialog(s(R.string.s96), "Siparişiniz alındı.");
		assertTrue(app.current() instanceof Main);
		String state = AppDriver.state();
		// The order line carries the whole cart map, the user as param1 and the store as param2.
		// The cart line is then emptied to {}.
		assertTrue(state, state.contains("send_order_request_type1|cart={1=2, 2=1}|param1=1|param2=100|") && state.contains("cart|1|{}"));
	}

	@Test
	public void emptyBasket() throws Exception {
		addToCart("2", "Süt", "25.50", "1");
		app.click(R.id.top_right);
		// The first top_right opens the basket; the second, on the basket screen, asks to empty
		// it.
		app.click(R.id.top_right);
		assertTrue(AppDriver.dialogTexts().containsAll(List.of(s(R.string.s200), s(R.string.s201))));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The cart is already empty in the state before the success dialog is closed. Closing it
		// returns to the detail screen.
		assertTrue(stored("cart|1|{}"));
		dialog("İŞLEM BAŞARILI !", "Sepetiniz boşaltılmıştır.");
		assertTrue(app.current() instanceof YasamMagazaProductDetay);
	}

	@Test
	public void typedRequest() throws Exception {
		store(YasamMagazaSubType2.class, "Beyaz Eşya Servisi", "20", "2", "200");
		app.click(R.id.tv_send);
		// Sending with no type chosen gives s210. Sending with a type but an empty message gives
		// s209.
		dialog(s(R.string.s49), s(R.string.s210));
		pickType("Buzdolabı");
		app.click(R.id.tv_send);
		dialog(s(R.string.s49), s(R.string.s209));
		app.type(R.id.et_message, "Soğutmuyor");
		app.click(R.id.tv_send);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
		// param4 is the chosen type's id: 2001 for Buzdolabı here, 2000 for Çamaşır Makinesi in
		// the next test.
		assertTrue(stored("send_order_request_type2|param1=1|param2=200|param3=20|param4=2001|param5=Buzdolabı|param6=Soğutmuyor|"));
	}

	@Test
	public void typedRequestSendsLanguage() throws Exception {
		store(YasamMagazaSubType2.class, "Beyaz Eşya Servisi", "20", "2", "200");
		pickType("Çamaşır Makinesi");
		app.type(R.id.et_message, "Sıkmıyor");
		app.click(R.id.tv_send);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(AppDriver.state(), stored("send_order_request_type2|param1=1|param2=200|param3=20|param4=2000|"
				+ "param5=Çamaşır Makinesi|param6=Sıkmıyor|param7=A|param8=1\n"));
	}

	// A store whose type list is empty: the picker opens with no lines and the send asks for a type.
	@Test
	public void storeWithNoRequestTypes() {
		for (Class<? extends Activity> c : List.of(YasamMagazaSubType2.class, YasamMagazaSubType3.class)) {
			// Store 23 is opened through the type 2 and type 3 screens, which show a type list
			// with no lines.
			store(c, "Taksi Durağı", "23", "2", "230");
			app.click(R.id.tv_type);
			assertEquals(0, shadowOf(app.app).getLatestListPopupWindow().getListView().getCount());
			app.click(R.id.tv_send);
			dialog(s(R.string.s49), s(R.string.s210));
			app.click(R.id.top_left);
		}
	}

	@Test
	public void typedRequestWhileStatusPageOffline() throws Exception {
		store(YasamMagazaSubType2.class, "Beyaz Eşya Servisi", "20", "2", "200");
		pickType("Buzdolabı");
		app.type(R.id.et_message, "Soğutmuyor");
		String online = MyApplication.online;
		// The status page URL points at a missing page only while sending. The finally block
		// restores it, so later tests see the real URL even if the click throws.
		MyApplication.online = online.replace("check_con.php", "yok.php");
		try {
			app.click(R.id.tv_send);
		} finally {
			MyApplication.online = online;
		}
		// The connection dialog (s16/s17/s18) appears, yet after its positive button the request
		// is still sent and acknowledged.
		assertTrue(AppDriver.dialogTexts().containsAll(List.of(s(R.string.s16), s(R.string.s17), s(R.string.s18))));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
	}

	@Test
	public void requestWithPhoto() throws Exception {
		store(YasamMagazaSubType3.class, "Tadilat Ekibi", "21", "3", "210");
		app.click(R.id.tv_send);
		dialog(s(R.string.s49), s(R.string.s210));
		pickType("Boya");
		app.type(R.id.et_message, "Salon boyanacak");
		app.click(R.id.ll_camera);
		app.click(R.id.op_camera);
		// The camera app's part: it writes a photo where it was asked to and answers RESULT_OK.
		Intent capture = app.others.get(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Writes a 40×30 JPEG at quality 90 through the content resolver into the Uri the app
		// passed as EXTRA_OUTPUT.
		try (OutputStream o = new FileOutputStream(app.app.getContentResolver()
				.openFileDescriptor((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w").getFileDescriptor())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The result comes back with null data, so the screen can only find the photo at its own
		// output Uri.
		shadowOf(app.current()).receiveResult(capture, Activity.RESULT_OK, null);
		app.settle();
		app.click(R.id.tv_send);
		dialog(s(R.string.s49), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
		String state = AppDriver.state();
		// (?s) lets .* span lines, and the group takes the rest of the upload line for
		// add_request_image.php, which is the file path. If there is no such line, the whole state
		// comes back unchanged and the contains check below fails.
		String path = state.replaceAll("(?s).*\nupload\\|/mobil/life_services/add_request_image.php\\|([^\n]*).*", "$1");
		assertTrue(state, state.contains("send_order_request_type3|param1=1|param2=210|param3=21|param4=2100|param5=Boya|"
				+ "param6=Salon boyanacak|param7=A|param8=" + path + "\n"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
		// FF D8 is the JPEG start-of-image marker, so the uploaded file is the written photo.
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
	}

	View onPage(int id) {
		View row = app.find("19 L Damacana");
		// Climbs from the product's text to the first ancestor that holds the id, so the control
		// comes from that carousel page and not from another page.
		while (row.findViewById(id) == null)
			row = (View) row.getParent();
		return row.findViewById(id);
	}

	@Test
	public void orderFromCarousel() throws Exception {
		store(YasamMagazaSubType4.class, "Su Bayisi", "22", "4", "220");
		assertTrue(screen().containsAll(List.of("19 L Damacana", "60.00 ₺")));
		TextView amount = (TextView) onPage(R.id.amount);
		assertEquals("1", amount.getText().toString());
		onPage(R.id.img_minus).performClick();
		app.settle();
		// At 1, minus leaves the amount at 1.
		assertEquals("1", ((TextView) onPage(R.id.amount)).getText().toString());
		for (int i = 0; i < 10; i++) {
			onPage(R.id.img_plus).performClick();
			app.settle();
		}
		// Ten presses from 1 end at 10, not 11, so the amount must stop at 10.
		assertEquals("10", ((TextView) onPage(R.id.amount)).getText().toString());
		onPage(R.id.img_minus).performClick();
		app.settle();
		assertEquals("9", ((TextView) onPage(R.id.amount)).getText().toString());
		app.click(R.id.tv_send);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
		// param4 is 21, param6 the amount 9 and param7 the unit price.
		assertTrue(stored("send_order_request_type4|param1=1|param2=220|param3=22|param4=21|param5=19 L Damacana|param6=9|param7=60.00|"));
	}

	// From the service's date screen to its hours, for a day offset from today.
	void hours(int offset) {
		open(YasamMagazaSubType5.class, "title", "Saç Kesimi", "main_title", "Kuaför Salon", "main_id", "4", "sub_id",
				"1200", "type", "SEGUEFORSENDINGREQUESTTYPE5", "store", "120");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		((DatePicker) app.view(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// For a valid day, tv_send moves on to the hours screen (YeniSaat). For a past day, the
		// date screen stays.
		app.click(R.id.tv_send);
	}

	View hourRow(String hour) {
		View v = app.find(hour);
		// Climbs from the hour's text to the ana_kisim row, which is the view that takes the
		// touch.
		while (v.getId() != R.id.ana_kisim)
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void appointment() throws Exception {
		hours(-1);
		assertTrue(app.current() instanceof YasamMagazaSubType5);
		app.click(R.id.top_left);
		hours(1);
		assertTrue(app.current() instanceof YeniSaat);
		assertTrue(screen().containsAll(List.of("09:00", "10:00", "15:00")));
		touch(hourRow("10:00"));
		assertTrue(app.current() instanceof RandevuAl);
		assertTrue(screen().containsAll(List.of("Yer: Kuaför Salon", "Hizmet: Saç Kesimi", "Tarih: " + day(1), "Saat: 10:00")));
		app.type(R.id.et_message, "Kısa kesim");
		app.click(R.id.tv_send);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
		assertTrue(stored("send_order_request_type5|param1=1|param2=120|param3=1200|param4=" + day(1)
				+ "|param5=10:00|param6=Kısa kesim|param7=Kuaför Salon|param8=Saç Kesimi|"));
		hours(1);
		View booked = hourRow("10:00");
		assertTrue(AppDriver.texts(booked).contains("Bitti"));
		// A booked hour shows "Bitti", is faded and is disabled, so touch() on it opens nothing.
		assertTrue(booked.getAlpha() < 1 && !booked.isEnabled());
		touch(booked);
		assertTrue(app.current() instanceof YeniSaat);
		assertEquals(1f, hourRow("11:00").getAlpha(), 0);
	}

	@Test
	public void serviceCall() throws Exception {
		store(YasamMagazaSubType6.class, "Taksi Durağı", "23", "6", "230");
		// Read before the click. param4 is built from hour and minute without zero padding, so
		// 9:05 would read "9:5".
		Calendar now = Calendar.getInstance();
		app.click(R.id.tv_now);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(app.current() instanceof Main);
		assertTrue(stored("send_order_request_type6|param1=1|param2=230|param3=23|param4=" + now.get(Calendar.HOUR_OF_DAY)
				+ ":" + now.get(Calendar.MINUTE) + "|param6=HEMEN GELSİN|"));
		store(YasamMagazaSubType6.class, "Taksi Durağı", "23", "6", "230");
		app.click(R.id.clk);
		// AppDriver.dialog() returns the dialog on top, which here is the time picker titled s226.
		TimePickerDialog picker = (TimePickerDialog) AppDriver.dialog();
		assertTrue(AppDriver.dialogTexts().contains(s(R.string.s226)));
		picker.updateTime(14, 30);
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen().contains("14:30"));
		app.click(R.id.tv_selected);
		dialog(s(R.string.s96), "Talebiniz alındı. Teşekkür ederiz.");
		assertTrue(stored("send_order_request_type6|param1=1|param2=230|param3=23|param4=14:30|param6=BELİRTTİĞİM SAATTE GELSİN|"));
	}

	@Test
	public void serviceCallAtNoChosenTime() throws Exception {
		store(YasamMagazaSubType6.class, "Taksi Durağı", "23", "6", "230");
		app.click(R.id.tv_selected);
		// With no time chosen, the s226 message comes up and nothing is sent.
		dialog(s(R.string.s49), s(R.string.s226));
		assertTrue(app.current() instanceof YasamMagazaSubType6);
		assertFalse(stored("send_order_request_type6"));
	}

	@Test
	public void serviceCallLeftWhileSending() throws Exception {
		store(YasamMagazaSubType6.class, "Taksi Durağı", "23", "6", "230");
		// The click is not settled, so leaving the screen comes before the send's answer. After
		// settling, no dialog is left on top.
		app.view(R.id.tv_now).performClick();
		app.current().onBackPressed();
		app.settle();
		assertEquals(null, AppDriver.dialog());
	}

	@Test
	public void storeFailAnswers() throws Exception {
		detail("99", "Yok", "1.00", "");
		// Product 99 gets the s16 dialog with "Ürün bulunamadı.".
		dialog(s(R.string.s16), "Ürün bulunamadı.");
		app.click(R.id.top_right);
		// With nothing added, the basket's list is hidden.
		assertFalse(app.view(R.id.liste).isShown());
		app.click(R.id.tv_go);
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming an order with an empty basket gives the s16/s18 dialog with "Sepetiniz boş.".
		assertTrue(AppDriver.dialogTexts().containsAll(List.of(s(R.string.s16), "Sepetiniz boş.", s(R.string.s18))));
	}
}
