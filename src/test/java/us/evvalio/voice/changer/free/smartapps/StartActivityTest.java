/*
 * Drives StartActivity under Robolectric. Each test boots it from the manifest's launch intent,
 * clicks its buttons or icons, and checks which intents it starts and which ad calls it makes. Ad
 * calls are read back from log lines written under one tag. The log holds every call made since
 * the test began, so tests that care only about a later step clear it first. The voice screen
 * tests reuse adCalls in the same way.
 */
package us.evvalio.voice.changer.free.smartapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Kept in step with ICONS and ICON_VIEWS: the view at index i shows drawable i and, when
	 * clicked, opens the store page for package i.
	 */
	private static final String[] STORE_PACKAGES = { "us.virtual.cigarette.smoking.free.tabacco.smartapps",
			"us.free.fake.call.caller.smartapps", "us.smartapps.f1racing.freegame1",
			"us.smartapps.free.translator.translate.languages", "us.virtual.beer.drink.smartapps" };
	private static final int[] ICONS = { R.drawable.cigarette, R.drawable.fakecall, R.drawable.racinggame,
			R.drawable.translator, R.drawable.beer };
	private static final int[] ICON_VIEWS = { R.id.imageView1, R.id.imageView2, R.id.imageView3,
			R.id.imageView4, R.id.imageView5 };

	/** What the app asked of the ad stand-in, in order. */
	static List<String> adCalls() {
		List<String> calls = new ArrayList<>();
		// Each logged message is one call name, such as "showAd", so the list compares directly
		// with an expected sequence.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp"))
			calls.add(item.msg);
		return calls;
	}

	private static StartActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the intent from the manifest, rather than building one, checks that
		// StartActivity is the entry the launcher would start.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launch intent in the manifest", launch);
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the onResume ad call is
		// already logged when this returns.
		return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
	}

	@Test
	public void startsFromLaunchIntentAndShowsStartScreen() {
		StartActivity activity = launch();

		// Order matters: the SDK init comes first, then the splash and the slider, then the resume
		// hook from the activity lifecycle.
		assertEquals(Arrays.asList("init YOUR_STARTAPP_APP_ID", "showSplash", "showSlider", "onResume"), adCalls());
		assertEquals("Higher voice", ((Button) activity.findViewById(R.id.button1)).getText().toString());
		assertEquals("Lower voice", ((Button) activity.findViewById(R.id.button2)).getText().toString());
		// A non-null animation is the only evidence checked that the icon row was set moving; the
		// motion itself is not checked.
		assertNotNull("the row of icons does not scroll", activity.findViewById(R.id.scroller).getAnimation());
		for (int i = 0; i < ICONS.length; i++) {
			ImageView icon = activity.findViewById(ICON_VIEWS[i]);
			// getCreatedFromResId gives the drawable resource the view was loaded from, so
			// swapping two icons fails here.
			assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void buttonsOpenTheVoiceScreens() {
		StartActivity activity = launch();
		opens(activity, R.id.button1, MainActivity.class);
		opens(activity, R.id.button2, MainActivity2.class);
	}

	private static void opens(StartActivity start, int button, Class<? extends Activity> screen) {
		start.findViewById(button).performClick();
		// getNextStartedActivity pops the recorded intent, so each click is checked against its
		// own intent and the next call sees only later starts.
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());

		// The screen is built from the very intent the button sent, so anything that intent
		// carries reaches it.
		Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
		int[] controls = { R.id.startrec, R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		for (int id : controls)
			assertTrue(opened.findViewById(id).isShown());
		assertEquals("Record", ((Button) opened.findViewById(R.id.startrec)).getText().toString());
	}

	@Test
	public void eachIconOpensItsStorePageInANewTask() {
		StartActivity activity = launch();
		for (int i = 0; i < ICONS.length; i++) {
			activity.findViewById(ICON_VIEWS[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://details?id=" + STORE_PACKAGES[i], intent.getDataString());
			// The flag is tested by mask because other flags may also be set.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void iconWithNoStoreShowsAndReloadsAnAd() {
		StartActivity activity = launch();
		// With checkActivities(true), startActivity throws when nothing resolves the intent, as on
		// a device with no store app. Clearing the log then drops the launch calls.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowLog.clear();

		// The activity is expected to catch the failed store launch and show an ad, then load the
		// next one, instead of crashing.
		activity.findViewById(R.id.imageView3).performClick();

		assertEquals(Arrays.asList("showAd", "loadAd"), adCalls());
	}

	@Test
	public void adFollowsPauseAndBack() {
		// Built without the launch intent, because this test follows only the lifecycle hooks.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		ShadowLog.clear();

		controller.pause();
		// Called directly rather than through a key event; the override must both log the ad call
		// and still finish the activity.
		controller.get().onBackPressed();

		assertEquals(Arrays.asList("onPause", "onBackPressed"), adCalls());
		assertTrue(controller.get().isFinishing());
	}
}
