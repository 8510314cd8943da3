/*
 * Robolectric tests that drive the app's screens against an in-process check-in server.
 * startService launches that server once per class, and it keeps users and check-ins in memory
 * across tests. Test user names carry System.nanoTime, so earlier registrations in that shared
 * state never collide. FixedGeocoder replaces Geocoder so location look-ups give one fixed
 * address, or none at latitude 0. waitFor polls while idling the main looper, because HTTP replies
 * arrive on other threads and their callbacks wait queued on the main looper.
 */
package com.elberio.pglbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import checkin.CheckinServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PglbsTest.FixedGeocoder.class)
public class PglbsTest {

	/** Answers every look-up with one address line, but none at latitude 0. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Latitude 0 is how the last part of the shake test makes a look-up find no address.
			if (latitude == 0) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "海淀区中关村大街1号");
			return Collections.singletonList(address);
		}
	}

	@BeforeClass
	public static void startService() throws Exception {
		// A BindException is taken to mean the server is already listening in this JVM, for
		// example from an earlier test class, so the tests use that instance.
		try {
			CheckinServer.main(new String[0]);
		} catch (BindException alreadyServing) {
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds in all, and idles the main looper
	 * after each sleep so that posted callbacks run. The final assert fails the test if the
	 * condition never became true.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Talks to the service directly, bypassing the app, to set up or check server state; the body
	 * is decoded as UTF-8, matching what the server sends.
	 */
	static String call(String path) throws IOException {
		try (InputStream in = new URL("http://checkin.example/services/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Gives the latest dialog only when it is a showing alert; a progress dialog or a dismissed
	 * one gives null, so waiting for non-null skips the spinner.
	 */
	static AlertDialog shownAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog || !dialog.isShowing() ? null : (AlertDialog) dialog;
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each started activity can
	 * be checked once.
	 */
	static void assertOpened(Activity activity, Class<?> next) {
		assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startShowsTheTabsOrGoesStraightToTheMainScreen() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Each tab's tag doubles as its label, and its content is an intent for the matching
		// activity.
		for (Class<?> tab : new Class<?>[] {LoginActivity.class, RegistActivity.class}) {
			String tag = tab == LoginActivity.class ? "login" : "regist";
			TabHost.TabSpec spec = shadowOf(index.getTabHost()).getSpecByTag(tag);
			assertEquals(tag, shadowOf(spec).getIndicatorLabel());
			assertEquals(tab.getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertFalse(index.isFinishing());

		// With a saved user id, IndexActivity skips the tabs, opens MainActivity and finishes
		// itself.
		prefs().edit().putString("w3_userid", "somebody").commit();
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertOpened(index, MainActivity.class);
		assertTrue(index.isFinishing());
	}

	@Test
	public void registerChecksTheConfirmationAndTakesEachNameOnce() throws Exception {
		String name = "reg" + System.nanoTime();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.txtRegUsername, name);
		type(regist, R.id.txtRegPassword, "secret");
		// The confirmation differs only in case, so the check must be case-sensitive. The mismatch
		// is caught locally with a toast and no dialog, meaning no request goes out.
		type(regist, R.id.txtRegconfirmPassword, "secreT");
		regist.findViewById(R.id.btnRegist).performClick();
		assertEquals("oo,密码好像不一样", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(regist, R.id.txtRegconfirmPassword, "secret");
		regist.findViewById(R.id.btnRegist).performClick();
		// The screen finishes only after the server's success reply is handled, which also saves
		// the id.
		waitFor(regist::isFinishing);
		assertEquals(name, prefs().getString("w3_userid", ""));
		assertOpened(regist, MainActivity.class);

		// Registering the same name again must be refused by the server; this shows as a toast,
		// and the screen stays open.
		regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.txtRegUsername, name);
		type(regist, R.id.txtRegPassword, "other");
		type(regist, R.id.txtRegconfirmPassword, "other");
		regist.findViewById(R.id.btnRegist).performClick();
		waitFor(() -> "oh,这个账号有人用了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(regist.isFinishing());
	}

	@Test
	public void loginLetsInOnlyTheRightPassword() throws Exception {
		String name = "login" + System.nanoTime();
		// The account is created straight on the server so that this test covers login alone.
		assertEquals("success", call("user/register?userid=" + name + "&password=secret"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txtUsername, name);
		type(login, R.id.txtPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> shownAlert() != null);
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("w3_userid", ""));

		// The spaces check the trim in LoginActivity: " secret " goes out as "secret" and matches.
		type(login, R.id.txtPassword, " secret ");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals(name, prefs().getString("w3_userid", ""));
		assertOpened(login, MainActivity.class);
	}

	@Test
	public void mainScreenShowsTodayAndChecksInOnAShake() throws Exception {
		String name = "main" + System.nanoTime();
		// Seeds one check-in for today, so the screen has an entry to show when it opens; the
		// place is percent-encoded UTF-8.
		call("w3info/add?who=" + name + "&where=" + "%E5%AE%B6");
		prefs().edit().putString("w3_userid", name).commit();
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer lets ShakeListener register. The last known GPS fix is what the
		// LocationClient stub reads and FixedGeocoder turns into the address.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(39.98);
		position.setLongitude(116.31);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		TextView geoText = main.findViewById(R.id.geoText);
		// The pattern wants exactly one "[date time] place" line, the seeded check-in.
		waitFor(() -> geoText.getText().toString().matches("\\[[-0-9 :]+\\] 家\n"));
		String earlier = geoText.getText().toString();

		// A single z reading of 2.5 g is above the 1.9 g threshold that the last test checks, so
		// one event counts as a shake.
		Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 2.5f * SensorManager.GRAVITY_EARTH}).build());
		shake.run();
		waitFor(() -> shownAlert() != null);
		assertEquals("海淀区中关村大街1号", shadowOf(shownAlert()).getMessage().toString());
		assertEquals("当前的位置", shadowOf(shownAlert()).getTitle().toString());
		// Pressing the positive button records a check-in. The screen must then list both entries,
		// and the server's list for today must end with the new address.
		shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> geoText.getText().toString().startsWith(earlier + "["));
		assertTrue(geoText.getText().toString().matches("(\\[[-0-9 :]+\\] (家|海淀区中关村大街1号)\n){2}"));
		assertTrue(call("w3info/getByWhoAndToday?who=" + name).endsWith("] 海淀区中关村大街1号\n"));

		// Shaking must still work after pause and resume; the 600 ms sleeps exceed the half-second
		// gap ShakeListener needs between shakes.
		screen.pause().resume();
		Thread.sleep(600);
		shake.run();
		waitFor(() -> shownAlert() != null);
		shownAlert().dismiss();

		// At latitude 0 FixedGeocoder finds nothing, so the shake must end with the spinner closed
		// and no alert shown.
		position.setLatitude(0);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
		Thread.sleep(600);
		shake.run();
		waitFor(() -> !main.progressDialog.isShowing());
		assertNull(shownAlert());
	}

	@Test
	public void backKeyAsksBeforeLeavingAndMenusShowSettings() throws Exception {
		prefs().edit().putString("w3_userid", "nobody" + System.nanoTime()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView geoText = main.findViewById(R.id.geoText);
		waitFor(() -> "今日无签到信息".equals(geoText.getText().toString()));

		// Back asks every time: the negative button keeps the screen open, and the positive one
		// finishes it; idle runs the click's effect.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("确定要退出吗?", shadowOf(shownAlert()).getMessage().toString());
			assertFalse(main.isFinishing());
			shownAlert().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(main.isFinishing());

		// Both MainActivity and RegistActivity must build a menu holding the settings item.
		for (Activity activity : new Activity[] {main, Robolectric.buildActivity(RegistActivity.class).setup().get()}) {
			RoboMenu menu = new RoboMenu(activity);
			assertTrue(activity.onCreateOptionsMenu(menu));
			assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		}
	}

	@Test
	public void shakeNeedsOverOnePointNineGAndHalfASecondBetween() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// A one-element array, so the lambda can change the count.
		int[] shakes = {0};
		ShakeListener listener = new ShakeListener(app);
		listener.setOnShakeListener(() -> shakes[0]++);
		float g = SensorManager.GRAVITY_EARTH;
		// Round 0 gives no shake: 1.8 g, and 1.3 g on two axes (about 1.84 g combined), are both
		// under 1.9 g. After 600 ms, round 1 counts 2 g once; -3 g right after falls inside half a
		// second, giving a total of 1. After 1200 ms more, round 2 counts 2 g, giving 2.
		float[][][] rounds = {{{1.8f * g, 0, 0}, {1.3f * g, 1.3f * g, 0}}, {{0, 2 * g, 0}, {0, 0, -3 * g}}, {{0, 0, 2 * g}}};
		for (int round = 0; round < rounds.length; round++) {
			Thread.sleep(round * 600);
			for (float[] values : rounds[round]) {
				listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
			}
			assertEquals(round, shakes[0]);
		}
	}
}
