/*
 * Runs the two voice screens, MainActivity and MainActivity2, end to end under Robolectric. A test
 * records through the screen's button and dialog from a counting audio source, reads the file
 * back, presses the four play buttons and checks the rate and samples of each AudioTrack write.
 * PlayedTrack captures every short write in static lists shared across threads, and tearDown
 * empties those lists and the audio source so that tests see nothing from each other. The later
 * tests cover the prompts that play can raise: a record-first alert when nothing is on file, then
 * rate and more-apps prompts whose answers persist as SharedPreferences flags.
 */
package us.evvalio.voice.changer.free.smartapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceScreensTest.PlayedTrack.class)
public class VoiceScreensTest {

	/** ShadowAudioTrack does not see AudioTrack.write(short[]): this records the rate and samples. */
	@Implements(AudioTrack.class)
	public static class PlayedTrack extends ShadowAudioTrack {
		/**
		 * Static and synchronized because the screens write from their own threads while the test
		 * thread reads. There is one entry per write, with rates and samples in step.
		 */
		static final List<Integer> rates = Collections.synchronizedList(new ArrayList<>());
		static final List<short[]> samples = Collections.synchronizedList(new ArrayList<>());
		/**
		 * volatile, so a value set on a playback thread is seen by the test thread.
		 */
		static volatile boolean onUiThread;
		@RealObject AudioTrack track;

		/**
		 * Replaces the native short write. Returning size reports that every sample was taken, so
		 * a blocking write returns at once.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// The |= keeps the flag true once any single write has run on the main looper.
			onUiThread |= Looper.myLooper() == Looper.getMainLooper();
			rates.add(track.getSampleRate());
			// Only offset to offset+size is copied, so the saved samples are exactly what was
			// written, even if the buffer is reused.
			samples.add(Arrays.copyOfRange(data, offset, offset + size));
			return size;
		}
	}

	@After
	public void tearDown() {
		// Removing the provider keeps one test's counting source from feeding a later test.
		ShadowAudioRecord.clearSource();
		PlayedTrack.rates.clear();
		PlayedTrack.samples.clear();
		PlayedTrack.onUiThread = false;
	}

	/** A microphone that no recorder can open, as when the permission is denied. */
	@Implements(AudioRecord.class)
	public static class NoMicrophone {
		/**
		 * Gives a positive minimum size, so a screen that asks for it goes on to create the
		 * recorder, which then fails in native_setup.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 4096;
		}

		@Implementation
		protected int native_setup(Object record, Object attributes, int[] rate, int channelMask, int indexMask,
				int format, int bytes, int[] session, Parcel source, long nativeRecord, int historyMs, int flags) {
			// ERROR leaves the AudioRecord uninitialized, and startRecording on such a recorder
			// throws IllegalStateException. The no-crash test guards against this.
			return AudioRecord.ERROR;
		}
	}

	private static File recording(Context context, String name) {
		File folder = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName());
		// On a device the installer makes the app's data folder.
		folder.mkdirs();
		// Deleting first makes file.length() start at 0; both the wait loop in record and the
		// empty-state test depend on that.
		File file = new File(folder, name);
		file.delete();
		return file;
	}

	/** Records through the screen's own button and dialog, feeding samples 0, 1, 2, ... */
	private static short[] record(Activity screen, File file, int rate) throws Exception {
		// A concurrent set because reads happen on the recording thread. It must end up holding
		// only the rate the screen asked for.
		Set<Integer> recordRates = ConcurrentHashMap.newKeySet();
		// A one-element array lets the lambda advance the counter. Past 32767 it wraps as a short,
		// which matches the (short) i check on read-back.
		short[] next = { 0 };
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				recordRates.add(record.getSampleRate());
				// Sample i of the whole recording is i, whatever the buffer sizes, so the file can
				// be checked sample by sample.
				for (int i = 0; i < size; i++)
					buffer[offset + i] = next[0]++;
				// Sleeping size/rate seconds (for example, 1600 samples at 16000 Hz sleeps 100 ms)
				// keeps recorded time close to wall time, so the one-second title can appear.
				try {
					// As a microphone does, at the recorder's rate.
					Thread.sleep(size * 1000L / record.getSampleRate());
				} catch (InterruptedException e) {
				}
				return size;
			}
		});

		screen.findViewById(R.id.startrec).performClick();
		// The record button must stay disabled while the recording dialog is up.
		assertFalse(screen.findViewById(R.id.startrec).isEnabled());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Recording...", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		// 1300 ms gives the one-second update time to come due, and idle then runs whatever was
		// posted to the main looper.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1sec.", shadowOf(dialog).getTitle().toString());

		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertTrue(screen.findViewById(R.id.startrec).isEnabled());
		assertFalse(dialog.isShowing());
		long length;
		// Polls until the file is non-empty and its size has not changed across 300 ms, since the
		// recording thread may still be writing after OK.
		do {
			length = file.length();
			Thread.sleep(300);
		} while (length == 0 || length != file.length());

		// Every read must come from a recorder at the screen's rate, for example 16000 for
		// MainActivity.
		assertEquals(Collections.singleton(rate), recordRates);
		// Two bytes per 16-bit sample; the division drops any odd trailing byte.
		short[] samples = new short[(int) (length / 2)];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int i = 0; i < samples.length; i++) {
				samples[i] = in.readShort();
				// readShort is big-endian, so this also checks the byte order, and that the file
				// holds samples only, with nothing before them.
				assertEquals("raw samples, high byte first", (short) i, samples[i]);
			}
		}
		return samples;
	}

	private static void playsAt(Activity screen, short[] recorded, Integer... rates) throws InterruptedException {
		// Pressed in this order, so the expected rates must be listed in the same order.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		for (int button : buttons)
			play(screen, button);
		// This fails if even one of the four writes ran on the main looper.
		assertFalse("the blocking write runs off the UI thread", PlayedTrack.onUiThread);
		assertEquals(Arrays.asList(rates), PlayedTrack.rates);
		for (short[] played : PlayedTrack.samples)
			assertArrayEquals(recorded, played);
	}

	@Test
	public void higherScreenRecordsAt16000AndPlaysFasterWithTheAdFollowing() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity screen = controller.get();
		short[] recorded = record(screen, recording(screen, "test2.wav"), 16000);

		// Recorded at 16000 and played at 16000, 22050, 33000 and 44100, so every button plays at
		// or above the recording rate.
		playsAt(screen, recorded, 16000, 22050, 33000, 44100);

		ShadowLog.clear();
		// A pause and a resume must produce exactly one onPause and one onResume ad call.
		controller.pause().resume();
		screen.onBackPressed();
		assertEquals(Arrays.asList("onPause", "onResume", "onBackPressed"), StartActivityTest.adCalls());

		// Starts a new recording, then tears the screen down to check that destroy stops it;
		// recording is a field the test reads directly.
		screen.findViewById(R.id.startrec).performClick();
		controller.pause().stop().destroy();
		assertFalse("leaving the screen ends the recording", screen.recording);
	}

	@Test
	@Config(shadows = NoMicrophone.class)
	public void recordingWithNoMicrophoneDoesNotCrash() throws Exception {
		// A CopyOnWriteArrayList because the handler runs on whichever thread dies.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on the screen's own threads would not fail the test by themselves; this
		// default handler catches them, and finally restores the old one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			screen.findViewById(R.id.startrec).performClick();
			// Gives the recording thread time to reach the failed recorder.
			Thread.sleep(500);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
			// Even after a failed recording, OK must re-enable the button.
			assertTrue(screen.findViewById(R.id.startrec).isEnabled());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void lowerScreenRecordsAt44100AndPlaysSlowerAndClosesItsDialogOnLeaving() throws Exception {
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		MainActivity2 screen = controller.get();
		short[] recorded = record(screen, recording(screen, "test.wav"), 44100);

		// The reverse order, from the recording rate of 44100 down to 16000, so every button plays
		// at or below it.
		playsAt(screen, recorded, 44100, 33000, 22050, 16000);

		screen.findViewById(R.id.startrec).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowLog.clear();
		// Pausing must dismiss the recording dialog, and resuming must show it again.
		controller.pause();
		assertFalse(dialog.isShowing());
		controller.resume();
		assertTrue("back on the screen, OK can stop the recording", dialog.isShowing());
		screen.onBackPressed();
		assertEquals(Arrays.asList("onPause", "onResume", "onBackPressed"), StartActivityTest.adCalls());
		controller.pause().stop().destroy();
		assertFalse("leaving the screen ends the recording", screen.recording);
	}

	@Test
	public void playWithNothingRecordedAsksToRecordFirst() {
		Class<?>[] screens = { MainActivity.class, MainActivity2.class };
		for (Class<?> type : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) type).setup().get();
			// Each screen uses its own file, so deleting it leaves that screen with nothing
			// recorded.
			recording(screen, type == MainActivity.class ? "test2.wav" : "test.wav");
			ShadowLog.clear();

			screen.findViewById(R.id.button1).performClick();

			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("No records", shadowOf(alert).getTitle().toString());
			press(alert, DialogInterface.BUTTON_POSITIVE);
			// Accepting the alert shows an ad and loads the next one.
			assertEquals(Arrays.asList("showAd", "loadAd"), StartActivityTest.adCalls());
			// No track write may happen when nothing is recorded.
			assertTrue(PlayedTrack.rates.isEmpty());
		}
	}

	/** Presses a play button and waits for its write, which runs on its own thread. */
	private static void play(Activity screen, int button) throws InterruptedException {
		// Counts the writes before the click. The loop stops as soon as a new write appears, or
		// after about 5 s (500 × 10 ms) if none comes.
		int played = PlayedTrack.rates.size();
		screen.findViewById(button).performClick();
		for (int wait = 0; PlayedTrack.rates.size() == played && wait < 500; wait++)
			Thread.sleep(10);
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs whatever the button's listener posted, such as the ad calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays until a prompt comes up, half the time; returns the prompt, or null after many tries. */
	private static AlertDialog playUntilPrompt(Activity screen) throws InterruptedException {
		// Dialogs are compared by identity; the latest alert changes only when a new prompt is
		// shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// At a chance near one half, all 60 plays miss with odds of about 1 in 10^18, so null
		// means no prompt is offered any more.
		for (int tries = 0; tries < 60; tries++) {
			play(screen, R.id.button2);
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != before)
				return latest;
		}
		return null;
	}

	@Test
	public void rateThenMoreAppsPromptsUntilEachIsAccepted() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity screen = controller.get();
		// Two samples suffice, since these prompts depend only on there being a recording.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(recording(screen, "test2.wav")))) {
			out.writeShort(1);
			out.writeShort(2);
		}
		// The screen's flags live in a preferences file named after the package.
		SharedPreferences prefs = screen.getSharedPreferences(screen.getPackageName(), Context.MODE_PRIVATE);

		AlertDialog rate = playUntilPrompt(screen);
		assertEquals("Can you help?", shadowOf(rate).getTitle().toString());
		ShadowLog.clear();
		// Declining shows an ad and leaves the flag unset, so the rate prompt must come back.
		press(rate, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("showAd", "loadAd"), StartActivityTest.adCalls());

		rate = playUntilPrompt(screen);
		assertEquals("Can you help?", shadowOf(rate).getTitle().toString());
		press(rate, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Accepting sets "v", after which the more-apps prompt appears in its place.
		assertTrue(prefs.getBoolean("v", false));

		AlertDialog moreApps = playUntilPrompt(screen);
		assertEquals("Get more apps!", shadowOf(moreApps).getTitle().toString());
		press(moreApps, DialogInterface.BUTTON_POSITIVE);
		store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:ExampleStudio", store.getDataString());
		// Accepting sets "b"; once both flags are set, play raises no prompt but may still show an
		// ad.
		assertTrue(prefs.getBoolean("b", false));

		ShadowLog.clear();
		assertNull(playUntilPrompt(screen));
		assertTrue(StartActivityTest.adCalls().contains("showAd"));
	}
}
