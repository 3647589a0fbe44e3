/*
 * Records microphone audio into one fixed file in the app's data directory and replays it at one
 * of four sample rates, so the clip can be heard faster or slower than it was recorded. Pressing
 * record sets the shared recording flag and starts two threads: a capture thread that streams
 * samples into the file, and a timer that titles the dialog with elapsed seconds. Each playback
 * button loads the whole file into memory and writes it to an AudioTrack from a worker thread.
 * Before each playback, a random draw may show a rating prompt, a more-apps prompt or an ad, and
 * the preferences remember which prompts are done.
 */
package us.evvalio.voice.changer.free.smartapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class MainActivity extends Activity {

	String[] rateLabels = { "11.025 KHz (Lowest)", "16.000 KHz", "22.050 KHz",
			"44.100 KHz (Highest)" };

	/**
	 * Playback rates in Hz for the four buttons, in order. rates[0] = 16000 is also the rate
	 * recordAudio asks for first, so button 1 replays at the recorded speed when that first
	 * recorder works.
	 */
	Integer rates[] = { 16000, 22050, 33000, 44100 };
	/**
	 * Rates tried by createRecorder, lowest first.
	 */
	private static int[] sampleRates = { 8000, 11025, 22050, 44100 };

	Context context = this;
	/**
	 * Set when record is pressed and cleared by the dialog's OK button or by leaving the screen; both
	 * the record loop and the seconds timer stop once it is false.
	 */
	volatile Boolean recording = false;

	Button recordButton;
	SharedPreferences prefs;
	Handler handler = new Handler();
	private StartAppAd ad = new StartAppAd(this);

	/**
	 * Half of all calls show nothing. Otherwise the rating prompt comes first until its OK is
	 * pressed, then the more-apps prompt until its OK is pressed, then an ad every time. "Not now"
	 * stores no flag, so the same prompt can come back.
	 */
	private void showNextPrompt() {
		boolean show = new Random().nextBoolean();

		if (show) {
			if (!prefs.getBoolean(StartActivity.ratedKey, false)) {
				showRatePrompt();
			} else if (!prefs.getBoolean(StartActivity.moreAppsKey, false)) {
				showMoreAppsPrompt();
			} else {
				showAd();
			}
		}
	}

	public void showRatePrompt() {
		new AlertDialog.Builder(context)
				.setTitle("Can you help?")
				.setCancelable(false)
				.setMessage("Please rate this app if you like it")
				.setNegativeButton("Not now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showAd();
							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// If no app handles the market link, startActivity throws and an
								// ad is shown instead; the rated flag below is stored in both
								// cases.
								try {
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW);
									goToMarket
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									goToMarket.setData(Uri
											.parse("market://details?id="
													+ context
															.getPackageName()));
									context.startActivity(goToMarket);
								} catch (Exception e) {
									showAd();
								}

								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(StartActivity.ratedKey,
										true);
								editor.commit();
							}
						}).show();
	}

	public void showMoreAppsPrompt() {
		new AlertDialog.Builder(context)
				.setTitle("Get more apps!")
				.setCancelable(false)
				.setMessage("Please download our other apps")
				.setNegativeButton("Not now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showAd();
							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// With the market disabled, OK shows an ad instead of the store
								// but still marks this prompt as done below.
								if (StartActivity.marketEnabled) {
									try {
										Intent goToMarket = new Intent(
												Intent.ACTION_VIEW);
										goToMarket.setData(Uri
												.parse("market://search?q=pub:"
														+ StartActivity.publisherName));
										startActivity(goToMarket);
									} catch (Exception e) {
										showAd();
									}
								} else {
									showAd();
								}

								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(StartActivity.moreAppsKey, true);
								editor.commit();
							}
						}).show();
	}

	private void showAd() {
		// Shows the current ad, then requests the next one for a later call.
		ad.showAd();
		ad.loadAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		ad.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		ad.onPause();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends the capture loop, which then stops the recorder and closes the
		// file, and also ends the timer loop.
		recording = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ad.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.highorlow);
		StartAppAd.showSlider(this);
		// MainActivity2 opens the same preferences name, so a prompt finished on one screen stays
		// finished on the other.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		recordButton = findViewById(R.id.startrec);
		recordButton.setOnClickListener(recordClickListener);

		final Button b1 = findViewById(R.id.button1);
		b1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[0]);
			}
		});
		final Button b2 = findViewById(R.id.button2);
		b2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Example: a clip recorded at 16000 Hz and played at rates[1] = 22050 runs
				// 22050/16000 ≈ 1.38 times as fast, so it is shorter and higher. rates[3] = 44100
				// gives about 2.76 times.
				playRecording(rates[1]);
			}
		});
		final Button b3 = findViewById(R.id.button3);
		b3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[2]);
			}
		});
		final Button b4 = findViewById(R.id.button4);
		b4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[3]);
			}
		});
	}

	Dialog recordingDialog;

	/**
	 * Recording runs on its own thread. The dialog cannot be cancelled, so its OK button is the
	 * only way, short of leaving the screen, to stop recording and enable the record button again.
	 */
	View.OnClickListener recordClickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			recording = true;
			// The flag is set before this thread starts; if it were set after, the capture loop
			// could see false and end at once.
			Thread t = new Thread(new Runnable() {
				public void run() {
					recordAudio();
				}
			});
			t.start();

			// Kept disabled until OK so a second press cannot start another capture thread on the
			// same file.
			recordButton.setEnabled(false);

			recordingDialog = new Dialog(context);
			recordingDialog.setContentView(R.layout.dialog);
			recordingDialog.setTitle("Starting...");
			recordingDialog.setCancelable(false);

			TextView text = recordingDialog.findViewById(R.id.text);
			text.setText("Recording...");
			Button dialogOK = recordingDialog
					.findViewById(R.id.dialogButtonOK);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					recording = false;
					recordButton.setEnabled(true);
					recordingDialog.dismiss();
				}
			});

			recordingDialog.show();

			// The count is raised before the sleep, so the title first reads "1sec." after one
			// second. After the flag is cleared, the timer can still post one more title before
			// its loop test ends it.
			Thread timerThread = new Thread(new Runnable() {
				public void run() {
					int elapsed = 0;
					while (recording) {
						elapsed++;
						final int seconds = elapsed;
						try {
							Thread.sleep(1000);
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									recordingDialog.setTitle(seconds + "sec.");
								}
							});
						} catch (Exception e) {
						}
					}
				}
			});
			timerThread.start();
		}
	};

	private void recordAudio() {
		File file;

		// playRecording reads this same path. createNewFile leaves an existing file in place, but
		// FileOutputStream truncates it, so only the latest take is kept.
		file = new File(Environment.getDataDirectory() + "/data/"
				+ context.getPackageName(), "test2.wav");

		int frequency = rates[0];
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		try {
			file.createNewFile();

			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// Samples are written as big-endian 16-bit values with no header. playRecording reads
			// them back with DataInputStream in the same order.
			DataOutputStream dos = new DataOutputStream(bos);

			// This size is computed for 16000 Hz mono 16-bit and is passed unchanged to each
			// fallback constructor below.
			int bufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);

			short[] buffer = new short[bufferSize];

			AudioRecord audioRecord = null;

			// Fallbacks in order are mono 16-bit, then the left channel, then mono 8-bit, then the
			// createRecorder scan. Each one is tried only if the constructor before it throws.
			try {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequency, channelConfiguration, audioEncoding,
						bufferSize);
			} catch (Exception e) {
				try {
					channelConfiguration = AudioFormat.CHANNEL_IN_LEFT;
					audioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC, frequency,
							channelConfiguration, audioEncoding, bufferSize);
				} catch (Exception e2) {
					try {
						channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
						audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
						audioRecord = new AudioRecord(
								MediaRecorder.AudioSource.MIC, frequency,
								channelConfiguration, audioEncoding, bufferSize);
					} catch (Exception e3) {
						audioRecord = createRecorder();
					}
				}
			}

			// If starting fails, one recorder from the scan is tried; a second failure reaches the
			// outer catch, which only prints it and ends the thread.
			try {
				audioRecord.startRecording();
			} catch (Exception e) {
				audioRecord = createRecorder();
				audioRecord.startRecording();
			}

			while (recording) {
				// read returns how many shorts it filled, or a negative error code. On an error
				// code the for loop writes nothing and the while loop reads again.
				int bufferReadSize = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadSize; i++) {
					dos.writeShort(buffer[i]);
				}
			}

			// Reached only after the flag is cleared. Closing dos flushes the buffered samples to
			// the file.
			audioRecord.stop();
			audioRecord.release();
			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void playRecording(Integer sampleRate) {
		File file = new File(Environment.getDataDirectory() + "/data/"
				+ context.getPackageName(), "test2.wav");

		// The prompt comes before the file is checked, so it can appear even when nothing has been
		// recorded yet.
		showNextPrompt();

		// length() is 0 for a missing file. FileInputStream then throws, and the catch shows the
		// "No records" dialog.
		long fileByteSize = file.length();
		// Two bytes per sample: 8000 bytes gives 4000 shorts.
		long fileShortSize = fileByteSize / 2;
		try {
			final short[] audiodata = new short[(int) fileShortSize];

			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);

			int i = 0;
			while (dis.available() > 0) {
				audiodata[i] = dis.readShort();
				i++;
			}

			dis.close();

			// AudioTrack takes its buffer size in bytes. The sample count is used as that size and
			// rounded up to an even number to fit whole 16-bit mono frames, so 4001 becomes 4002.
			int bufferSize = (int) fileShortSize;
			if (bufferSize % 2 == 1) {
				bufferSize++;
			}

			// The sampleRate passed in by the button, not the rate used for recording, sets the
			// playback speed.
			final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);

			// In stream mode write blocks until all samples are queued, so it runs on its own
			// thread.
			audioTrack.play();
			new Thread(new Runnable() {
				public void run() {
					audioTrack.write(audiodata, 0, audiodata.length);
				}
			}).start();
		} catch (Exception e) {
			// Any exception from reading the file or building the track ends up here, not only a
			// missing recording.
			new AlertDialog.Builder(context)
					.setTitle("No records")
					.setMessage(
							"Please click RECORD button first and record the voice.")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									showAd();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	// Tries common rates, encodings and channel layouts until a recorder initializes
	public AudioRecord createRecorder() {
		// Search order is each rate from 8000 up, 8-bit before 16-bit, mono before stereo, so the
		// first candidate is 8000 Hz 8-bit mono. A recorder that does not reach STATE_INITIALIZED
		// is released before the next candidate is tried.
		for (int rate : sampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] {
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.DEFAULT, rate,
									channelConfig, audioFormat, bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
							recorder.release();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// Returned only when no combination initializes.
		return null;
	}

}
