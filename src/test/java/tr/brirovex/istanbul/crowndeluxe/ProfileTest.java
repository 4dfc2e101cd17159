package tr.brirovex.istanbul.crowndeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tr.brirovex.istanbul.mplus_mobil.HizmetDegerlendir;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.Survey;
import tr.brirovex.istanbul.mplus_mobil.app.profile.Oneri;
import tr.brirovex.istanbul.mplus_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.mplus_mobil.app.profile.PasswordChange;
import tr.brirovex.istanbul.mplus_mobil.app.profile.Profilupdate;
import tr.brirovex.istanbul.mplus_mobil.app.profile.QrKodumCustomer;
import tr.brirovex.istanbul.mplus_mobil.app.profile.Yardim;
import tr.brirovex.istanbul.mplus_mobil.app.promotion.DecoderActivity;
import tr.brirovex.istanbul.mplus_mobil.app.promotion.PromosyonParent;
import tr.brirovex.istanbul.mplus_mobil.app.promotion.ShowQRCode;
import tr.brirovex.istanbul.mplus_mobil.app.yasam.MainYasam;

/** Issue 12: promotions, QR codes, profile and settings (jobs 36-50). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/** Logs the stand-in's user in the way StartMain does: main_user, the USER preference, the package info. */
	AppDriver login(String id) throws Exception {
		// Only the id varies between tests, and the other values reappear in the assertions below,
		// e.g. "Ali Yılmaz" as the suggestion's param1 and "05321234567" as its param2.
		AppDriver a = new AppDriver();
		USER u = new USER(id, "12345678901", "Ali", "Yılmaz", "test@example.com", "05321234567", "Crown Deluxe", "A Blok",
				"12", "1234");
		SharedPreferences p = a.app.getSharedPreferences("myPrefs", 0);
		// commit() writes synchronously, so the JSON is stored before any screen is started.
		StartMain.e = p.edit();
		StartMain.e.putString("USER", new Gson().toJson(u)).commit();
		StartMain.main_user = u;
		StartMain.pInfo = a.app.getPackageManager().getPackageInfo(a.app.getPackageName(), 0);
		StartMain.version = StartMain.pInfo.versionName;
		return a;
	}

	/** Main's top_left: the profile group, then a tap on one of SizeHome's rows. */
	AppDriver profileRow(int pos) throws Exception {
		AppDriver a = login("1");
		// A tapped row opens its screen inside this group, which is why callers check child()
		// instead of a.current().
		a.start(ParentProfil.class, null);
		tapRow(a, R.id.list, pos);
		return a;
	}

	static void tapRow(AppDriver a, int listId, int pos) {
		// The row view is built through the adapter's getView instead of being taken from the
		// laid-out children, so a row that is off screen can still be tapped; the position doubles
		// as the row id.
		AdapterView<?> l = (AdapterView<?>) a.view(listId);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		a.settle();
	}

	static Activity child() {
		// Returns the activity the profile group's LocalActivityManager currently shows, which is
		// the screen a tapped row opened.
		return ParentProfil.group.getLocalActivityManager().getCurrentActivity();
	}

	static String screen(AppDriver a) {
		// Texts are joined in view order, so an expected run like "Puan 150.00|Puanınız" checks
		// both the values and that they are adjacent.
		return String.join("|", AppDriver.texts(a.current().getWindow().getDecorView()));
	}

	static String dialog() {
		return String.join("|", AppDriver.dialogTexts());
	}

	static Bitmap bitmap(ImageView v) {
		// Anything other than a BitmapDrawable raises ClassCastException, which fails the test.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	static String decodeQr(Bitmap b) throws Exception {
		// getPixels fills px row by row with stride w, the layout RGBLuminanceSource expects;
		// HybridBinarizer then thresholds the luminance before QRCodeReader decodes it. If no code
		// is found ZXing throws NotFoundException, so a blank or wrong image fails the test
		// instead of returning null.
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	static ImageView qrImage(AppDriver a) {
		return (ImageView) ((ViewGroup) a.view(R.id.qr)).getChildAt(0);
	}

	// 36
	@Test
	public void myQrCodeFromLifeProfileAndPromotions() throws Exception {
		AppDriver a = login("1");
		a.start(MainYasam.class, new Intent().putExtra("title", "Yaşam").putExtra("main_id", "4"));
		a.click(R.id.top_right);
		assertTrue(a.current() instanceof QrKodumCustomer);
		assertEquals("1", decodeQr(bitmap(qrImage(a))));
		a.click(R.id.top_left);
		assertTrue(a.current() instanceof MainYasam);

		a = profileRow(1);
		assertTrue(child() instanceof QrKodumCustomer);
		assertEquals("1", decodeQr(bitmap(qrImage(a))));

		// Started on the profile route's driver, so a.current() is now the promotions screen, not
		// the group.
		a.start(PromosyonParent.class, null);
		a.click(R.id.qr);
		assertTrue(a.current() instanceof QrKodumCustomer);
		assertEquals("1", decodeQr(bitmap(qrImage(a))));
	}

	// 37
	@Test
	public void pointsBalance() throws Exception {
		AppDriver a = login("1");
		a.start(PromosyonParent.class, null);
		// User 1 starts with 150 points, shown with two decimals next to the static labels.
		String s = screen(a);
		assertTrue(s, s.contains("Puan 150.00|Puanınız|Toplam puanınız|Her QR kod size puan kazandırır."));
	}

	AppDriver scan(AppDriver a, String code) {
		// Callers must enable FEATURE_CAMERA_ANY first; without it the tap stays on the promotions
		// screen with a "Camera Error!" toast, as the second scan test checks.
		a.click(R.id.qrtarat);
		assertTrue(a.current() instanceof DecoderActivity);
		// Once the decoder shows "Taraniyor", the code text is given to the reader view's read
		// method in place of a camera frame.
		assertTrue(screen(a).contains("Taraniyor"));
		((com.dlazaro66.qrcodereaderview.QRCodeReaderView) a.view(R.id.qrdecoderview)).read(code);
		a.settle();
		return a;
	}

	// 38
	@Test
	public void scanQrCodePaysPoints() throws Exception {
		AppDriver a = login("1");
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		a.start(PromosyonParent.class, null);
		scan(a, "QR100");
		assertTrue(a.current() instanceof PromosyonParent);
		assertEquals("Tebrikler..!|Tebrikler, 50 puan kazandınız.|Tamam", dialog());
		assertTrue(AppDriver.state().contains("|1234|200.00|1,2\n"));
	}

	@Test
	public void scanUsedUnknownCodeAndNoCamera() throws Exception {
		AppDriver a = login("1");
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		a.start(PromosyonParent.class, null);
		// The first QR200 scan succeeds and its dialog is dismissed; the second scan must be
		// refused as already used.
		scan(a, "QR200");
		a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		scan(a, "QR200");
		assertEquals("Hata Oluştu !|Bu kod daha önce kullanıldı.|Tamam", dialog());
		a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		scan(a, "NOPE");
		assertEquals("Hata Oluştu !|Geçersiz kod.|Tamam", dialog());
		// Only the first QR200 counted: 150 + 100 = 250.00 with no gift added. The used code and
		// the unknown code left the balance as it was.
		assertTrue(AppDriver.state().contains("|1234|250.00|1\n"));
		a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);

		// With the camera feature now off, the same tap must leave the user on the promotions
		// screen with a toast.
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		a.click(R.id.qrtarat);
		assertTrue(a.current() instanceof PromosyonParent);
		assertEquals("Camera Error!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusingTheCameraClosesTheScanner() throws Exception {
		AppDriver a = login("1");
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		shadowOf(a.app).denyPermissions(android.Manifest.permission.CAMERA);
		a.start(PromosyonParent.class, null);
		a.click(R.id.qrtarat);
		// The refusal is delivered by calling the permission callback directly with request code 0
		// and PERMISSION_DENIED.
		a.current().onRequestPermissionsResult(0, new String[] { android.Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		a.settle();
		assertTrue(dialog(), dialog().startsWith("İzin Gerekli|"));
		// The negative button of the "İzin Gerekli" dialog must close the scanner and return to
		// promotions.
		a.clickDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.current() instanceof PromosyonParent);
	}

	@Test
	public void scanAfterReturningToTheHomeView() throws Exception {
		AppDriver a = login("1");
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		a.start(PromosyonParent.class, null);
		// The gift view is opened and the group is sent back to its home view with all_back_new.
		// The top activity is then paused and resumed, and a scan must still pay out after this
		// return.
		a.click(R.id.hediye);
		PromosyonParent.group.all_back_new();
		a.top().controller.pause().resume();
		scan(a, "QR100");
		assertEquals("Tebrikler..!|Tebrikler, 50 puan kazandınız.|Tamam", dialog());
	}

	// 39
	@Test
	public void surveyOpensItsLinkAndComesBack() throws Exception {
		AppDriver a = login("1");
		a.start(PromosyonParent.class, null);
		assertEquals(View.VISIBLE, a.view(R.id.go_anket).getVisibility());
		a.click(R.id.go_anket);
		assertTrue(a.current() instanceof Survey);
		// Only the URL the WebView shadow last loaded is checked, not the page content.
		assertEquals("https://www.backend.example/mobil/anket.html",
				shadowOf((WebView) a.view(R.id.wv)).getLastLoadedUrl());
		a.click(R.id.top_left);
		assertTrue(a.current() instanceof PromosyonParent);
	}

	// 40
	@Test
	public void myGiftsWithTheirQrCodes() throws Exception {
		AppDriver a = login("1");
		a.start(PromosyonParent.class, null);
		a.click(R.id.hediye);
		// User 1 starts with one gift, so one row is laid out; its texts are the id, the date and
		// the title in that order.
		ViewGroup list = (ViewGroup) a.view(R.id.prolist);
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("[1, 2024-01-10, Kahve ikramı]", AppDriver.texts(row).toString());
		// The row's small QR and the enlarged one on ShowQRCode must decode to the same gift code.
		assertEquals("GIFT-KAHVE-1", decodeQr(bitmap((ImageView) row.findViewById(R.id.qr))));
		row.findViewById(R.id.makebig).performClick();
		a.settle();
		assertTrue(a.current() instanceof ShowQRCode);
		assertTrue(screen(a).contains("Hediye Kodunuz"));
		assertEquals("GIFT-KAHVE-1", decodeQr(bitmap((ImageView) a.view(R.id.img))));
		a.click(R.id.lyt_close);
		assertTrue(a.current() instanceof PromosyonParent);
	}

	@Test
	public void noGiftsShowsTheEmptyView() throws Exception {
		AppDriver a = login("77");
		a.start(PromosyonParent.class, null);
		a.click(R.id.hediye);
		assertEquals(View.VISIBLE, a.view(R.id.hediye_yok).getVisibility());
		assertEquals(View.GONE, a.view(R.id.hediye_var).getVisibility());
	}

	@Test
	public void giftsWithoutLinksOrActionAreListed() throws Exception {
		AppDriver a = login("1");
		shadowOf(a.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		a.start(PromosyonParent.class, null);
		// Each scan adds a gift, and its success dialog is dismissed before the next scan.
		for (String code : new String[] { "QR300", "QR400" }) {
			scan(a, code);
			a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		}
		a.click(R.id.hediye);
		AdapterView<?> list = (AdapterView<?>) a.view(R.id.prolist);
		// The adapter count is used instead of the child count because a list lays out only the
		// rows that fit. 1 starting gift plus 2 scanned gives 3, and rows 1 and 2 are built
		// through getView for the same reason.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("[2, 2024-03-01, Otopark günü]", AppDriver.texts(list.getAdapter().getView(1, null, list)).toString());
		assertEquals("[3, 2024-03-05, Kuaför indirimi]", AppDriver.texts(list.getAdapter().getView(2, null, list)).toString());
	}

	// 41
	@Test
	public void editProfileShowsDetailsAndLeadsOn() throws Exception {
		AppDriver a = profileRow(0);
		assertTrue(child() instanceof Profilupdate);
		String s = screen(a);
		// Labels and values alternate in view order, starting after the first name's label.
		assertTrue(s, s.contains("Ali|Soyad|Yılmaz|T.C. Kimlik No|12345678901|E-posta|test@example.com|Telefon|05321234567"));
		a.click(R.id.tv_pass);
		assertTrue(child() instanceof PasswordChange);
		// Going back from the password screen must return to the form with its details still
		// shown.
		a.current().onBackPressed();
		assertTrue(screen(a).contains("test@example.com"));
		a.click(R.id.tv_oneri);
		assertTrue(child() instanceof Oneri);
	}

	@Test
	public void passwordChangeNeedsBothPasswords() throws Exception {
		AppDriver a = profileRow(0);
		a.click(R.id.tv_pass);
		// Only the old password is filled in, leaving the new one empty.
		a.type(R.id.etOld, "1234");
		a.click(R.id.btnSend);
		assertEquals("Form Hatası !|Lütfen tüm alanları doldurunuz.|Tamam", dialog());
		// Password 1234 and 150.00 points are unchanged, which shows nothing reached the backend.
		assertTrue(AppDriver.state().contains("|1234|150.00|"));
	}

	// 42
	@Test
	public void notificationsInTheGroupAndByIntent() throws Exception {
		AppDriver a = profileRow(2);
		String s = screen(a);
		assertTrue(s, s.contains("Su kesintisi|Yarın 10:00-12:00 arası su kesintisi olacaktır.|2024-03-01|Toplantı|"));
		// Started on its own, the notifications screen must show the same list as the group's row
		// 2.
		a.start(Bildirimler.class, null);
		assertTrue(screen(a).contains("Su kesintisi|Yarın 10:00-12:00 arası su kesintisi olacaktır.|2024-03-01|Toplantı|"));
	}

	static void deleteFirst(AppDriver a) {
		ViewGroup list = (ViewGroup) a.view(R.id.list);
		// Taps the delete control of the first laid-out row; the list must already be in edit
		// mode, which the test below enters with top_right.
		list.getChildAt(0).findViewById(R.id.lay_reddet).performClick();
		a.settle();
	}

	// 43
	@Test
	public void removeNotifications() throws Exception {
		AppDriver a = profileRow(2);
		a.click(R.id.top_right);
		assertTrue(screen(a).contains("Vazgeç"));
		deleteFirst(a);
		assertTrue(AppDriver.state().contains("notifs|1|2\n"));
		assertTrue(screen(a).contains("|Toplantı|") && !screen(a).contains("Su kesintisi"));
		deleteFirst(a);
		assertTrue(AppDriver.state().contains("notifs|1\n"));

		a.start(Bildirimler.class, null);
		assertEquals(View.VISIBLE, a.view(R.id.empty_list_view).getVisibility());
		assertTrue(screen(a).contains("Kayıt bulunamadı."));
	}

	// 44
	@Test
	public void supportMail() throws Exception {
		// Row 3 fires a mail intent instead of opening a screen, so the intent is read from the
		// driver's others list.
		Intent i = profileRow(3).others.get(0);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:", i.getDataString());
		assertEquals("support@mail.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Crown Deluxe Mobile", i.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void supportMailWithNoMailApp() throws Exception {
		AppDriver a = login("1");
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, as on a device without a mail app. The group must stay open
		// and show a toast.
		shadowOf(a.app).checkActivities(true);
		a.start(ParentProfil.class, null);
		tapRow(a, R.id.list, 3);
		assertTrue(a.current() instanceof ParentProfil && !a.current().isFinishing());
		assertEquals("E-posta uygulaması yüklü değil...", ShadowToast.getTextOfLatestToast());
	}

	// 45
	@Test
	public void appSettings() throws Exception {
		Intent i = profileRow(4).others.get(0);
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		// The data URI names this app's package, so the app's own details page is opened.
		assertEquals("package:tr.brirovex.istanbul.crowndeluxe", i.getDataString());
	}

	// 46
	@Test
	public void aboutUsAndShare() throws Exception {
		AppDriver a = profileRow(5);
		// Row 5 opens the about dialog, and "v1.0" is the version login copied from the package
		// info.
		String s = dialog();
		assertTrue(s, s.contains("v1.0") && s.contains("Hakkımızda|Crown Deluxe site yönetimi uygulaması.|Vizyonumuz|"));
		a.click(R.id.lay_share);
		// The share button fires a chooser, and its EXTRA_INTENT holds the ACTION_SEND with the
		// store link.
		Intent i = a.others.get(0);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("Paylaş...", i.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Mobil uygulamamıza bir göz atın\n https://play.google.com/store/apps/details?id="
				+ "tr.brirovex.istanbul.crowndeluxe", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// 47
	@Test
	public void privacyPolicy() throws Exception {
		AppDriver a = profileRow(6);
		assertTrue(dialog().contains("Gizlilik Politikası"));
		// The policy is loaded with loadDataWithBaseURL, so the HTML is read back from the
		// shadow's last data instead of a URL.
		String html = shadowOf((WebView) a.view(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Kişisel verileriniz yalnızca site hizmetleri için kullanılır."));
	}

	// 48
	@Test
	public void helpTitlesAndExplanation() throws Exception {
		AppDriver a = profileRow(7);
		assertTrue(a.current() instanceof Yardim);
		assertTrue(screen(a).contains("Nasıl sipariş veririm?|Aidatımı nasıl öderim?"));
		((ViewGroup) a.view(R.id.list)).getChildAt(1).performClick();
		a.settle();
		assertTrue(dialog(), dialog().contains("Aidatımı nasıl öderim?"));
		assertTrue(dialog(), dialog().contains("Ana menüdeki ödeme düğmesine dokunun."));
	}

	AppDriver suggestion() throws Exception {
		AppDriver a = profileRow(0);
		a.click(R.id.tv_oneri);
		return a;
	}

	// 49
	@Test
	public void suggestionReachesTheBackend() throws Exception {
		AppDriver a = suggestion();
		a.type(R.id.etUser, "Otopark aydınlatılsın.");
		a.click(R.id.top_right);
		assertEquals("Gönderim Başarılı !|Talebiniz alındı. Teşekkür ederiz.|Kapat", dialog());
		assertTrue(AppDriver.state().contains(
				"send_proposal|param1=Ali Yılmaz|param2=05321234567|param3=test@example.com|param4=Otopark aydınlatılsın.\n"));
	}

	@Test
	public void emptySuggestionIsRefused() throws Exception {
		AppDriver a = suggestion();
		// Text that is only whitespace must be refused like an empty field, and nothing may be
		// recorded at the backend.
		a.type(R.id.etUser, "  ");
		a.click(R.id.top_right);
		assertEquals("FORM HATASI !|Lütfen iletmek istediğiniz öneriniz ile ilgli açıklama giriniz...|Kapat", dialog());
		assertTrue(!AppDriver.state().contains("send_proposal"));
	}

	// 50
	@Test
	public void rateTheService() throws Exception {
		AppDriver a = login("1");
		a.start(HizmetDegerlendir.class, null);
		ViewGroup form = (ViewGroup) a.view(R.id.lay_form);
		// The form has three rows, and row 0 starts at "Çok kötü".
		assertEquals(3, form.getChildCount());
		assertEquals("[Güvenlik hizmeti, Çok kötü]", AppDriver.texts(form.getChildAt(0)).toString());
		View bar = form.getChildAt(2).findViewById(R.id.coloredRatingBar1);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at 70% of the bar's width must set the third rating. Its label then
		// reads "İyi" and the sent ratings become 1.0,1.0,4.0.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.7f, 5, 0));
		assertEquals("[Yönetim ilgisi, İyi]", AppDriver.texts(form.getChildAt(2)).toString());
		a.click(R.id.top_right);
		assertEquals("İşlem Başarılı !|Talebiniz alındı. Teşekkür ederiz.|Tamam", dialog());
		// param1 is the user id and param3 is empty.
		assertTrue(AppDriver.state().contains("send_feedback|param1=1|param2=1.0,1.0,4.0|param3=\n"));
		a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		// After the success dialog is confirmed, the driver's stack is empty, so the rating screen
		// has finished.
		assertTrue(a.stack.isEmpty());
	}

	@Test
	public void failedFeedbackRetryBuildsTheFormOnce() throws Exception {
		AppDriver a = login("77");
		a.start(HizmetDegerlendir.class, null);
		a.click(R.id.top_right);
		assertEquals("BAĞLANTI HATASI !|Kullanıcı bulunamadı.|Tamam", dialog());
		a.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		// After the error is dismissed, the form must hold exactly three rows, so the rows are not
		// built a second time on top of the old ones.
		assertEquals(3, ((ViewGroup) a.view(R.id.lay_form)).getChildCount());
	}
}
