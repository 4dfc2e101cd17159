/*
 * Drives whole user flows through AppDriver under Robolectric. Each test seeds the shared
 * preferences or the backend answers, launches StartMain or another screen, then types and clicks.
 * It then checks the screens on app.stack, the dialog texts, the stored USER and the backend text
 * from AppDriver.state(). setUp clears the static StartMain.main_user so no user leaks from one
 * test into the next. Helpers such as saved, relaunch, tap, row and profile hold the repeated
 * steps.
 */
package tr.brirovex.istanbul.crowndeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import tr.brirovex.istanbul.mplus_mobil.app.Main;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;
import tr.brirovex.istanbul.mplus_mobil.app.profile.ParentProfil;
import tr.brirovex.istanbul.mplus_mobil.app.user.Login;
import tr.brirovex.istanbul.mplus_mobil.app.user.NewUser;
import tr.brirovex.istanbul.mplus_mobil.app.user.PasswordRecovery;

/** Issue 8: start, sign-up, log in, passwords, log out (jobs 1-7), against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class AccessTest {

	/**
	 * The account saved() stores and the one logIn succeeds with; the checks use other values,
	 * such as "4321", to get refusals.
	 */
	static final String TC = "12345678901", PASS = "1234";
	AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		StartMain.main_user = null;
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	/** Saves the stand-in's account as Login saves it. */
	void saved(String pass) {
		// USER is stored as Gson JSON under "USER" in "myPrefs", the form launch reads back. Only
		// pass varies between tests.
		prefs().edit().putString("USER", new Gson().toJson(new USER("1", TC, "Ali", "Yılmaz", "test@example.com",
				"05321234567", "Crown Deluxe", "A Blok", "12", pass))).commit();
	}

	void launch() {
		app.start(StartMain.class, null);
	}

	/** The app started anew: no screens left, statics read again from the prefs. */
	void relaunch() {
		// Both steps are needed: the stack must be empty for a fresh start, and a null main_user
		// makes start-up read it from the prefs again.
		app.stack.clear();
		StartMain.main_user = null;
		launch();
	}

	boolean open(Class<? extends Activity> c) {
		// Searches every screen on the stack, not only the top one, so Main counts as open under a
		// dialog or a child screen.
		return app.stack.stream().anyMatch(s -> c.isInstance(s.controller.get()));
	}

	Activity find(Class<? extends Activity> c) {
		// findFirst().get() throws when no screen of that class is open, failing the test at that
		// point.
		return app.stack.stream().map(s -> (Activity) s.controller.get()).filter(c::isInstance).findFirst().get();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The dialog on top shows these texts; its first button closes it. */
	void shows(String... texts) {
		// The assertion message lists the texts actually shown, so a failure reveals what the
		// dialog held.
		assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().containsAll(Arrays.asList(texts)));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clicks the view id on the pager page that holds the view page. */
	void tap(int page, int id) {
		View v = app.view(page);
		// Climbs to the page that is a direct child of the ViewPager and searches only that page,
		// since the same id can exist on several pages. page is a view id, not an index.
		while (!(v.getParent() instanceof ViewPager))
			v = (View) v.getParent();
		v.findViewById(id).performClick();
		app.settle();
	}

	void login(String id, String pass) {
		app.type(R.id.et_mail, id);
		app.type(R.id.et_pass, pass);
		app.click(R.id.btnLogin);
	}

	void row(int position) {
		((ListView) app.view(R.id.list)).performItemClick(null, position, position);
		app.settle();
	}

	void profile() {
		saved(PASS);
		launch();
		// Main's top-left view opens ParentProfil; settle lets the new screen come up before the
		// check.
		find(Main.class).findViewById(R.id.top_left).performClick();
		app.settle();
		assertTrue(app.current() instanceof ParentProfil);
	}

	@Test
	public void openAppWithSavedUser() throws Exception {
		saved(PASS);
		launch();
		assertTrue(open(Main.class));
		assertEquals(TC, StartMain.main_user.tc);
		// Start-up logs in again with the saved id and password, seen as the login_in record's
		// param1 and param2.
		assertTrue(AppDriver.state(), AppDriver.state().contains("login_in|param1=" + TC + "|param2=" + PASS));
	}

	@Test
	public void openAppWithSavedUserAsksPhoneStateFirst() throws Exception {
		saved(PASS);
		String[] phone = { Manifest.permission.READ_PHONE_STATE };
		// With READ_PHONE_STATE denied, StartMain must request it before going on. The test
		// answers with request code 10.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phone);
		Activity start = app.start(StartMain.class, null);
		assertTrue(String.valueOf(start), start instanceof StartMain);
		assertEquals(phone[0], shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		start.onRequestPermissionsResult(10, phone, new int[] { PackageManager.PERMISSION_DENIED });
		app.settle();
		assertTrue(AppDriver.dialogTexts().containsAll(Arrays.asList(s(R.string.s10), s(R.string.s11))));
		// Refusing in the permission dialog still leads to Main, and a saved user sees neither
		// Login nor the intro.
		app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(open(Main.class));
		assertTrue(!open(Login.class) && !AppDriver.dialogTexts().contains("Başla"));
		relaunch();
		start = app.current();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
		// Second run: the permission is granted in the callback, with the same outcome.
		start.onRequestPermissionsResult(10, phone, new int[] { PackageManager.PERMISSION_GRANTED });
		app.settle();
		assertTrue(open(Main.class));
		assertTrue(!open(Login.class) && !AppDriver.dialogTexts().contains("Başla"));
	}

	@Test
	public void openAppGate() throws Exception {
		// A maintenance message is split on "[#]" into two lines shown in tv2.
		AppDriver.backend("maintenance=Bakım çalışması[#]Lütfen sonra deneyin");
		launch();
		assertEquals("Bakım çalışması\nLütfen sonra deneyin", AppDriver.texts(app.view(R.id.tv2)).get(0));
		// An empty maintenance value with version 9.9 sends start-up to UpdateApp.
		AppDriver.backend("maintenance=&version=9.9");
		launch();
		assertTrue(app.current() instanceof UpdateApp);
		AppDriver.backend("version=1.0");
		// A saved password the backend refuses deletes USER and falls back to the intro, found by
		// its "Başla" text. With "welcome" set to "no", the same case opens Login instead.
		saved("yanlis");
		launch();
		assertNull(prefs().getString("USER", null));
		assertTrue(AppDriver.dialogTexts().contains("Başla"));
		prefs().edit().putString("welcome", "no").commit();
		saved("yanlis");
		launch();
		assertTrue(app.current() instanceof Login);
	}

	@Test
	public void repairStopsItsLogoWhenClosed() {
		// After close, ten seconds of idle time must leave nothing scheduled on the main looper.
		app.start(Repair.class, new Intent().putExtra("message", "Bakım çalışması[#]Lütfen sonra deneyin"));
		app.click(R.id.close);
		assertTrue(app.stack.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void introSlidesStartSignUp() {
		launch();
		// The intro's slide texts in order, ending with the button text.
		assertEquals(Arrays.asList("Hoş geldiniz", "Sitenizin tüm hizmetleri tek uygulamada.", "Yaşam",
				"Market, servis ve randevu işlemleri.", "Ödeme", "Aidatlarınızı kolayca ödeyin.", "Başla"),
				AppDriver.dialogTexts());
		ViewPager pager = (ViewPager) app.view(R.id.jazzy_pager);
		// lay_basla sits on the third page, index 2, and opens NewUser.
		pager.setCurrentItem(2);
		pager.getChildAt(2).findViewById(R.id.lay_basla).performClick();
		app.settle();
		assertTrue(app.current() instanceof NewUser);
	}

	@Test
	public void logIn() throws Exception {
		// Setting "welcome" to "no" skips the intro, so launch lands on Login.
		prefs().edit().putString("welcome", "no").commit();
		launch();
		login(TC, PASS);
		assertTrue(open(Main.class));
		// A successful login stores USER with the typed password.
		assertEquals(PASS, new Gson().fromJson(prefs().getString("USER", null), USER.class).pass);
	}

	@Test
	public void logInChecks() {
		prefs().edit().putString("welcome", "no").commit();
		launch();
		// Each bad input shows a dialog that shows() dismisses before the next try. An empty id,
		// an empty password and a wrong password each get their own title.
		login("", PASS);
		shows(s(R.string.s49), s(R.string.s161));
		login(TC, "");
		shows(s(R.string.s47), s(R.string.s161));
		login(TC, "4321");
		shows(s(R.string.s54), "Şifre hatalı.");
		assertTrue(app.current() instanceof Login);
	}

	void toNewUser() {
		launch();
		((ViewPager) app.view(R.id.jazzy_pager)).getChildAt(2).findViewById(R.id.lay_basla).performClick();
		app.settle();
		tap(R.id.webView1, R.id.tv_positive);
	}

	@Test
	public void register() throws Exception {
		toNewUser();
		// Unlike TC, this id has no account yet, so sign-up goes through.
		app.type(R.id.et_tc, "11111111110");
		tap(R.id.et_tc, R.id.tv_positive);
		app.type(R.id.et_pass, "abc123");
		app.type(R.id.et_pass_again, "abc123");
		tap(R.id.et_pass_again, R.id.tv_positive);
		tap(R.id.tv_complete, R.id.tv_complete);
		// The recorded sign-up holds the id and the password with empty fields between them.
		assertTrue(AppDriver.state(), AppDriver.state().contains("|11111111110||||||||abc123|"));
		shows(s(R.string.s36), "Hesabınız oluşturuldu. Hoş geldiniz.");
		assertTrue(open(Main.class));
		// Removing USER before relaunching proves the new account works through login, not through
		// saved prefs.
		prefs().edit().remove("USER").commit();
		relaunch();
		login("11111111110", "abc123");
		assertTrue(open(Main.class));
	}

	@Test
	public void registerChecks() {
		toNewUser();
		tap(R.id.et_tc, R.id.tv_positive);
		shows(s(R.string.s49), s(R.string.s161));
		app.type(R.id.et_tc, TC);
		tap(R.id.et_tc, R.id.tv_positive);
		// TC already has an account, so the first step refuses it.
		shows(s(R.string.s16), "Bu kimlik numarası ile kayıtlı bir hesap var.");
		app.type(R.id.et_tc, "11111111110");
		tap(R.id.et_tc, R.id.tv_positive);
		tap(R.id.et_pass_again, R.id.tv_positive);
		shows(s(R.string.s49), s(R.string.s161));
		app.type(R.id.et_pass, "abc123");
		app.type(R.id.et_pass_again, "abc124");
		tap(R.id.et_pass_again, R.id.tv_positive);
		shows(s(R.string.s49), s(R.string.s173));
	}

	@Test
	public void recoverPassword() {
		// PasswordRecovery runs alone; after success it closes, leaving the stack empty.
		app.start(PasswordRecovery.class, null);
		app.type(R.id.et_mail, "test@example.com");
		app.click(R.id.btnLogin);
		shows(s(R.string.s52), "Yeni şifreniz e-posta adresinize gönderildi.");
		assertTrue(app.stack.isEmpty());
	}

	@Test
	public void recoverPasswordChecks() {
		app.start(PasswordRecovery.class, null);
		app.click(R.id.btnLogin);
		shows(s(R.string.s45), s(R.string.s46));
		// An empty address and a malformed one both give the same dialog before any request.
		app.type(R.id.et_mail, "test@");
		app.click(R.id.btnLogin);
		shows(s(R.string.s45), s(R.string.s46));
		app.type(R.id.et_mail, "yok@example.com");
		app.click(R.id.btnLogin);
		shows(s(R.string.s53), "Bu e-posta ile kayıtlı kullanıcı bulunamadı.");
	}

	@Test
	public void changePasswordInProfile() throws Exception {
		profile();
		// Row 0 leads to the details screen that holds tv_pass.
		row(0);
		app.click(R.id.tv_pass);
		app.type(R.id.etOld, PASS);
		app.type(R.id.etNew, "yeni55");
		app.click(R.id.btnSend);
		shows(s(R.string.s96), "Şifreniz değiştirildi.");
		// After success, the group is back on the details screen.
		assertTrue(app.view(R.id.tv_pass).isShown());
		// The backend's USER record now has the new password right after its "12" field.
		assertTrue(AppDriver.state(), AppDriver.state().contains("|12|yeni55|"));
		relaunch();
		assertTrue(open(Main.class));
	}

	@Test
	public void changePasswordChecks() throws Exception {
		profile();
		row(0);
		app.click(R.id.tv_pass);
		app.click(R.id.btnSend);
		shows(s(R.string.s49), s(R.string.s161));
		app.type(R.id.etOld, "0000");
		app.type(R.id.etNew, "yeni55");
		app.click(R.id.btnSend);
		shows(s(R.string.s16), "Mevcut şifreniz hatalı.");
		// The user package's PasswordChange, started alone, checks input with its own dialog
		// titles.
		app.start(tr.brirovex.istanbul.mplus_mobil.app.user.PasswordChange.class, null);
		app.click(R.id.btnSend);
		assertTrue(AppDriver.dialogTexts().contains("Form Hatası !"));
		app.type(R.id.etOld, PASS);
		app.type(R.id.etNew, "kisa");
		app.click(R.id.btnSend);
		assertTrue(AppDriver.dialogTexts().contains("Şifre Hatası !"));
		app.type(R.id.etOld, "0000");
		app.type(R.id.etNew, "yeni55");
		app.click(R.id.btnSend);
		assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().containsAll(Arrays.asList("Hata Oluştu!", "Mevcut şifreniz hatalı.")));
	}

	@Test
	public void changePasswordByIntent() throws Exception {
		saved(PASS);
		launch();
		app.start(tr.brirovex.istanbul.mplus_mobil.app.user.PasswordChange.class, null);
		app.type(R.id.etOld, PASS);
		app.type(R.id.etNew, "yeni55");
		app.click(R.id.btnSend);
		assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().containsAll(Arrays.asList("İşlem Başarılı !", "Şifreniz değiştirildi.")));
		assertTrue(AppDriver.state(), AppDriver.state().contains("|12|yeni55|"));
		// Dropping USER and the intro forces a typed login, where only the new password works.
		prefs().edit().putString("welcome", "no").remove("USER").commit();
		relaunch();
		login(TC, PASS);
		shows(s(R.string.s54), "Şifre hatalı.");
		login(TC, "yeni55");
		assertTrue(open(Main.class));
	}

	@Test
	public void logOut() throws Exception {
		profile();
		// Row 8 asks to log out. Confirming removes USER, clears main_user and closes every
		// screen, so the next launch shows the intro.
		row(8);
		assertTrue(AppDriver.dialogTexts().containsAll(Arrays.asList(s(R.string.s150), s(R.string.s149))));
		app.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(prefs().getString("USER", null));
		assertNull(StartMain.main_user);
		assertTrue(app.stack.toString(), app.stack.isEmpty());
		launch();
		assertTrue(AppDriver.dialogTexts().contains("Başla"));
	}
}
