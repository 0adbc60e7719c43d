/*
 * Drives the hotspot section through its UI against the station and community servers. openFon
 * starts the community server and a paired app, then sends the notification action to show the
 * section. Login, secret code, phone and email edits are driven through the login activity and
 * account screens, and each result is checked in the community account or the stored app values.
 * started and shown wait for the next activity or fragment; saveAndLeave cancels a pending save so
 * that its answer arrives after the screen is gone.
 */
package eu.jalvirix.cordless.fon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import eu.jalvirix.cordless.AppDriver;
import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.SandboxRunner;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahFon190LoginActivity;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.AdaptableActivity;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonDialogActivity;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonEmailManagement;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonFavDisplayFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonPhoneNumberManagement;
import eu.jalvirix.cordless.ui.swipe.childsection.SahFonSecretCodeManagement;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahFonMainFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWiFiCommunityInfos;
import eu.jalvirix.cordless.ui.swipe.subsections.SahFonVodafoneWifiAbroadMapFragmentSwipe;
import eu.jalvirix.cordless.vox.VoxClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.CommunityServer;
import standin.StationServer;

/** The hotspot section, reached through the hotspot notification's action, against the station and community stand-ins. */
@RunWith(SandboxRunner.class)
public class FonTest {

	/**
	 * Station parameter for hotspot sharing; the station server stores it as "true" or "false".
	 */
	private static final String FON = "InternetGatewayDevice.X_JUNGO_COM_Fon.Enable";
	private SahMainActSwipe main;
	/**
	 * Set by openFon; account(number, field) reads one field of a community account.
	 */
	private CommunityServer community;

	@After
	public void leave() {
		AppDriver.quit();
	}

	/** Start, then the notification's action (the drawer hides the section); the tab of the page. */
	private void openFon(int tab) throws Exception {
		// The community server starts before the app, so the app's first requests find it up.
		community = CommunityServer.start();
		main = AppDriver.startPaired();
		// Delivers the notification action to the running activity, as a tap on the notification
		// would.
		AppDriver.controller(main).newIntent(new Intent("eu.jalvirix.cordless.notification.action.FON"));
		assertTrue(AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SahFonMainFragment.TAG) != null));
		// A condition that is never true turns waitFor into a fixed 1000 ms pause, so the
		// section's posted work runs before the drawer is closed.
		AppDriver.waitFor(() -> false, 1000);
		// the app closes the drawer animated, which never settles here
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
		AppDriver.click(main.findViewById(tab));
	}

	/** The login screen that the PIN page opens while no operator account is known. */
	private SahFon190LoginActivity loginScreen() throws Exception {
		// The right tab is the PIN page; with no operator account known, it starts the login
		// activity.
		openFon(R.id.fon_right);
		assertTrue(AppDriver.waitFor(() -> started(SahFon190LoginActivity.class)));
		// Covering main pauses it, so that the login activity can be built and shown in its place.
		AppDriver.cover(main);
		return AppDriver.nextActivity(main, SahFon190LoginActivity.class);
	}

	private static void type(SahFon190LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		AppDriver.click(login.findViewById(R.id.continueTxt));
	}

	/** The PIN page's login with the operator account; back on the main screen. */
	private void login(String user, String password) throws Exception {
		SahFon190LoginActivity login = loginScreen();
		type(login, user, password);
		// A successful login finishes the login activity; uncovering then resumes main.
		assertTrue(AppDriver.waitFor(login::isFinishing));
		AppDriver.uncover(main);
	}

	/** Whether the main screen started that activity next, past the hotspot tutorial it shows on the first visit. */
	private boolean started(Class<?> type) {
		// Peeking does not consume the intent, so a matching activity stays queued for
		// AppDriver.nextActivity.
		Intent next = shadowOf(main).peekNextStartedActivity();
		// The tutorial is skipped only when it is the next intent, and it is consumed so the
		// intent after it can be checked.
		if (next != null && next.getComponent().getClassName().endsWith("ViewPagerFragmentActivity")) {
			shadowOf(main).getNextStartedActivity();
			next = shadowOf(main).peekNextStartedActivity();
		}
		return next != null && next.getComponent().getClassName().equals(type.getName());
	}

	private <T extends Fragment> T shown(Class<T> type) {
		// Waits until main_content holds an instance of that fragment, then returns it cast to its
		// type.
		assertTrue(AppDriver.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content))));
		return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
	}

	/** The action bar's left button: back, which saves on the account screens. */
	private void save() {
		// The action bar's navigation button saves and goes back on the account screens.
		AppDriver.click(main.getActionBar().getCustomView().findViewById(R.id.actionbar_navigation));
	}

	/** Opens the secret code screen and types that code and its confirmation. */
	private void typeSecretCode(String code) {
		AppDriver.click(main.findViewById(R.id.fon_secret_code_layout));
		View screen = shown(SahFonSecretCodeManagement.class).getView();
		((EditText) screen.findViewById(R.id.edit_secret_code_txt)).setText(code);
		((EditText) screen.findViewById(R.id.confirm_secret_code_txt)).setText(code);
	}

	/** Saves, then at once cancels the progress and goes back, before the community's answer is in; then lets it arrive. */
	private void saveAndLeave(String progressTag) {
		// performClick runs without AppDriver's waiting, so the progress dialog is still open when
		// it is cancelled.
		main.getActionBar().getCustomView().findViewById(R.id.actionbar_navigation).performClick();
		// Runs the pending transaction, so that the progress fragment can be found by its tag.
		main.getSupportFragmentManager().executePendingTransactions();
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(progressTag)).getDialog().cancel();
		main.onBackPressed();
		// A fixed 2000 ms pause in which the community's late answer arrives while the screen is
		// gone.
		AppDriver.waitFor(() -> false, 2000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void hotspotSharingSwitchTurnsTheStationsHotspotOnAndOff() throws Exception {
		StationServer station = StationServer.start();
		openFon(R.id.fon_center);
		Switch sharing = (Switch) main.findViewById(R.id.wifiSwitch);
		assertTrue(AppDriver.waitFor(() -> sharing.isShown()));
		// Turning sharing on needs no confirmation; the station's parameter becomes "true".
		AppDriver.touch(sharing);
		assertTrue(AppDriver.waitFor(() -> sharing.isChecked()));
		assertEquals("true", station.get(FON));

		AppDriver.touch(sharing);
		// Turning sharing off needs the SWITCH_VODAFONE_WIFI dialog to be confirmed first, and
		// only then does the station hold "false".
		AppDriver.click(AppDriver.dialogView(main, "SWITCH_VODAFONE_WIFI", R.id.firstButton));
		assertTrue(AppDriver.waitFor(() -> !sharing.isChecked()));
		assertEquals("false", station.get(FON));
	}

	@Test
	public void loginShowsTheAccountsPhoneAndEmail() throws Exception {
		login("0123456789", "line-pass");
		// The values shown are the community's own email and telephone fields for that account.
		assertTrue(AppDriver.waitFor(() -> AppDriver.find(main, community.account("0123456789", "email")) != null));
		assertNotNull(AppDriver.find(main, community.account("0123456789", "telephone")));
	}

	@Test
	public void secretCodeIsChangedInTheCommunity() throws Exception {
		login("0123456789", "line-pass");
		typeSecretCode("new-code-7");
		save();
		assertTrue(AppDriver.waitFor(() -> "new-code-7".equals(community.account("0123456789", "secret"))));
	}

	@Test
	public void phoneNumberIsChangedInTheCommunity() throws Exception {
		login("0123456789", "line-pass");
		AppDriver.click(main.findViewById(R.id.fon_phone_number_layout));
		View screen = shown(SahFonPhoneNumberManagement.class).getView();
		((EditText) screen.findViewById(R.id.edit_phone_number_txt)).setText("+441632960099");
		save();
		assertTrue(AppDriver.waitFor(() -> "+441632960099".equals(community.account("0123456789", "telephone"))));
	}

	@Test
	public void emailIsChangedInTheCommunity() throws Exception {
		login("0123456789", "line-pass");
		AppDriver.click(main.findViewById(R.id.fon_email_layout));
		View screen = shown(SahFonEmailManagement.class).getView();
		((EditText) screen.findViewById(R.id.edit_email_txt)).setText("home@mail.example");
		save();
		assertTrue(AppDriver.waitFor(() -> "home@mail.example".equals(community.account("0123456789", "email"))));
	}

	@Test
	public void favouritesListAndRemove() throws Exception {
		openFon(R.id.fon_center);
		// a favourite kept from the map, whose page does nothing in this build: stored as it stores one
		SahDBAdapter db = SahDBAdapter.getInstance(main);
		// Inserted straight into the adapter; switching to another tab and back makes the center
		// tab show the new count of 1.
		db.insertFonHotspot(51.5f, -0.12f, "10 Downing Street", "UK", "London", 18f);
		AppDriver.click(main.findViewById(R.id.fon_left));
		AppDriver.click(main.findViewById(R.id.fon_center));
		assertTrue(AppDriver.waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.favoritesNum))));
		AppDriver.click(main.findViewById(R.id.favoritesLayout));
		ListView list = (ListView) shown(SahFonFavDisplayFragmentSwipe.class).getView().findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> AppDriver.find(main, "10 Downing Street") != null));
		// Edit mode shows each row's remove icon; the favourite must leave both the database and
		// the list.
		shadowOf(main).clickMenuItem(R.id.menu_item_edit);
		AppDriver.click(list.getChildAt(0).findViewById(R.id.remove_fav));
		assertTrue(AppDriver.waitFor(() -> db.getNumberFonHotspot() == 0 && list.getChildCount() == 0));
	}

	@Test
	public void abroadMapShowsItsNoticeOnce() throws Exception {
		openFon(R.id.fon_center);
		AppDriver.click(main.findViewById(R.id.abroadLayout));
		// The first visit to the abroad map starts the notice activity, and its bottom button
		// dismisses it and shows the map.
		assertTrue(started(SahFonDialogActivity.class));
		SahFonDialogActivity notice = AppDriver.nextActivity(main, SahFonDialogActivity.class);
		AppDriver.click(notice.findViewById(R.id.bottomLayout));
		assertTrue(notice.isFinishing());
		shown(SahFonVodafoneWifiAbroadMapFragmentSwipe.class);
		main.onBackPressed();
		AppDriver.click(main.findViewById(R.id.abroadLayout));
		shown(SahFonVodafoneWifiAbroadMapFragmentSwipe.class);
		// On the second visit the map opens directly and no notice activity is queued.
		assertFalse(started(SahFonDialogActivity.class));
	}

	@Test
	public void communityInfoOpensTheChosenTopic() throws Exception {
		openFon(R.id.fon_center);
		AppDriver.click(main.findViewById(R.id.wifiInfos));
		ListView topics = (ListView) shown(SahFonVodafoneWiFiCommunityInfos.class).getView().findViewById(R.id.list_view);
		// Four topics are listed; clicking the second must start AdaptableActivity.
		assertEquals(4, topics.getCount());
		topics.performItemClick(topics.getChildAt(1), 1, 1);
		assertTrue(started(AdaptableActivity.class));
	}

	@Test
	public void loginRefusesWrongPasswordsAndLinesWithoutStation() throws Exception {
		SahFon190LoginActivity login = loginScreen();
		// A wrong password raises the INVALID_CREDENTIALS dialog, whose button is clicked before
		// the next try.
		type(login, "0123456789", "wrong-pass");
		assertNotNull(AppDriver.dialogView(login, "INVALID_CREDENTIALS", R.id.firstButton));
		AppDriver.click(AppDriver.dialogView(login, "INVALID_CREDENTIALS", R.id.firstButton));
		// This line's login works, but it has no station, so the NOT_ADSL dialog appears instead.
		type(login, "0555555555", "mobile-pass");
		assertNotNull(AppDriver.dialogView(login, "NOT_ADSL", R.id.firstButton));
		// After both refusals the login activity stays open and no username is stored.
		assertTrue(!login.isFinishing() && CordlessApplication.getInstance().getUsername190() == null);
	}

	@Test
	public void newMemberEnrolsWithTheSecretCode() throws Exception {
		// This account is not yet enrolled, so saving a secret code must enrol it with that code.
		login("0987654321", "new-pass");
		typeSecretCode("first-code");
		save();
		assertTrue(AppDriver.waitFor(() -> "true".equals(community.account("0987654321", "enrolled"))));
		assertEquals("first-code", community.account("0987654321", "secret"));
	}

	@Test
	public void enrolmentAnsweredAfterLeavingLetsTheNextSaveChangeTheCode() throws Exception {
		login("0987654321", "new-pass");
		typeSecretCode("first-code");
		// The enrolment answer arrives after the screen is left; the next save must then change
		// the code rather than enrol again.
		saveAndLeave("FON_SECRET_CODE_DIALOG_TAG");
		typeSecretCode("second-code");
		save();
		assertTrue(AppDriver.waitFor(() -> "second-code".equals(community.account("0987654321", "secret"))));
	}

	@Test
	public void memberEnrolledOnAnotherPhoneChangesTheSecretCodeOnTheNextSave() throws Exception {
		// The account is logged in before it is enrolled elsewhere, so the app's view of it is out
		// of date.
		login("0222222222", "late-pass");
		// meanwhile the account is enrolled from another phone
		VoxClient.getInstance().executeRequest("enrollUserRequestBody", new String[] { "username", "password", "passwordConfirm" },
				new String[] { "0222222222", "other-code", "other-code" }, "https://wifi.example:8443/customaaws/customAAInterface", "0222222222", "late-pass");
		typeSecretCode("mine-code");
		save();
		// After the first save and a 2000 ms pause, a second save is what must leave mine-code in
		// the community.
		AppDriver.waitFor(() -> false, 2000);
		save();
		assertTrue(AppDriver.waitFor(() -> "mine-code".equals(community.account("0222222222", "secret"))));
	}

	@Test
	public void accountEditsAnsweredAfterLeavingAreKeptAndPressNoBack() throws Exception {
		login("0123456789", "line-pass");
		AppDriver.click(main.findViewById(R.id.fon_phone_number_layout));
		((EditText) shown(SahFonPhoneNumberManagement.class).getView().findViewById(R.id.edit_phone_number_txt)).setText("+441632960077");
		// Each edit is saved and left before its answer comes back.
		saveAndLeave("FON_SECRET_CODE_DIALOG_TAG");
		AppDriver.click(main.findViewById(R.id.fon_email_layout));
		((EditText) shown(SahFonEmailManagement.class).getView().findViewById(R.id.edit_email_txt)).setText("away@mail.example");
		saveAndLeave("FON_EMAIL_DIALOG_TAG");
		typeSecretCode("away-code");
		saveAndLeave("FON_SECRET_CODE_DIALOG_TAG");
		// Late answers must still apply: the code reaches the community, and the phone number and
		// email are kept by the application.
		assertEquals("away-code", community.account("0123456789", "secret"));
		assertEquals("+441632960077", CordlessApplication.getInstance().getFonPhoneNumber());
		assertEquals("away@mail.example", CordlessApplication.getInstance().getFonEmail());
		// Late answers must not press back: the app stays visible and the hotspot main fragment
		// still holds main_content.
		assertTrue(CordlessApplication.getInstance().isAppVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SahFonMainFragment);
	}

	@Test
	public void accountEditsTheCommunityRefusesChangeNothing() throws Exception {
		login("0123456789", "line-pass");
		String telephone = community.account("0123456789", "telephone"), address = community.account("0123456789", "email");
		AppDriver.click(main.findViewById(R.id.fon_phone_number_layout));
		View phone = shown(SahFonPhoneNumberManagement.class).getView();
		((EditText) phone.findViewById(R.id.edit_phone_number_txt)).setText("12-ab");
		save();
		AppDriver.click(AppDriver.dialogView(main, "INVALID_PHONE_NUMBER", R.id.firstButton));
		main.onBackPressed();
		AppDriver.click(main.findViewById(R.id.fon_email_layout));
		View email = shown(SahFonEmailManagement.class).getView();
		((EditText) email.findViewById(R.id.edit_email_txt)).setText("no-at-sign");
		save();
		AppDriver.click(AppDriver.dialogView(main, "INVALID_EMAIL", R.id.firstButton));
		main.onBackPressed();
		AppDriver.click(main.findViewById(R.id.fon_secret_code_layout));
		View code = shown(SahFonSecretCodeManagement.class).getView();
		((EditText) code.findViewById(R.id.edit_secret_code_txt)).setText("code-one");
		((EditText) code.findViewById(R.id.confirm_secret_code_txt)).setText("code-two");
		save();
		assertNotNull(AppDriver.dialogView(main, "SECRET_CODES_NOT_MATCH", R.id.firstButton));
		// None of the refused edits may change the community's telephone or email.
		assertEquals(telephone, community.account("0123456789", "telephone"));
		assertEquals(address, community.account("0123456789", "email"));
	}
}
