/*
 * Records microphone audio into its own file, test.wav, asking for 44100 Hz first. It replays the
 * clip at one of four rates, with the buttons in reverse order so that button 1 uses the highest
 * rate. The record button sets a volatile flag that the capture thread and a seconds timer both
 * poll; the recording dialog's OK button clears it. Pausing the screen hides the dialog and
 * resuming shows it again while capture continues. Playback loads the whole file and streams it to
 * an AudioTrack from a worker thread, after a random chance of a rating prompt, a more-apps prompt
 * or an ad.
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

public class MainActivity2 extends Activity {

	String[] rateLabels = { "11.025 KHz (Lowest)", "16.000 KHz", "22.050 KHz",
			"44.100 KHz (Highest)" };

	/**
	 * Button 1 uses rates[3] = 44100, the rate recordAudio requests first, so it replays at the
	 * recorded speed when that recorder works. Button 4 uses 16000, which plays 16000/44100 ≈ 0.36
	 * times as fast, so the clip is longer and lower.
	 */
	Integer rates[] = { 16000, 22050, 33000, 44100 };
	private static int[] sampleRates = { 8000, 11025, 22050, 44100 };

	Context context = this;
	/**
	 * Written on the UI thread and read by the capture and timer threads. Being volatile lets
	 * their loops see the cleared value.
	 */
	volatile Boolean recording = false;

	Button recordButton;
	SharedPreferences prefs;
	Handler handler = new Handler();
	private StartAppAd ad = new StartAppAd(this);

	/**
	 * Half of all calls show nothing. Otherwise the rating prompt shows until its OK is pressed,
	 * then the more-apps prompt until its OK is pressed, and after that an ad every time. "Not
	 * now" stores nothing.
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

	private void showAd() {
		// Shows the current ad, then requests another one for the next call.
		ad.showAd();
		ad.loadAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		ad.onResume();
		// The dialog closed on pause comes back while still recording, so its OK can stop it.
		if (recording) {
			// recording becomes true only inside the record click, which also creates the dialog
			// during that same UI-thread call, so the dialog exists here.
			recordingDialog.show();
		}
	}

	@Override
	public void onPause() {
		// Only the dialog is closed here; recording goes on until its OK or onDestroy.
		if (recordingDialog != null) {
			recordingDialog.dismiss();
		}
		super.onPause();
		ad.onPause();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends the capture loop, which stops the recorder and closes the file,
		// and ends the timer.
		recording = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ad.onBackPressed();
		super.onBackPressed();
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
								// If the market link cannot be opened, an ad shows instead, and
								// the rated flag below is still saved.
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
								// With the market disabled, OK shows an ad instead of the store,
								// yet the prompt is still marked done.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.highorlow2);
		StartAppAd.showSlider(this);
		// MainActivity uses the same preferences name, so both screens share the prompt flags.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		recordButton = findViewById(R.id.startrec);
		recordButton.setOnClickListener(recordClickListener);

		final Button b1 = findViewById(R.id.button1);
		b1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[3]);
			}
		});
		final Button b2 = findViewById(R.id.button2);
		b2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[2]);
			}
		});
		final Button b3 = findViewById(R.id.button3);
		b3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[1]);
			}
		});
		final Button b4 = findViewById(R.id.button4);
		b4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playRecording(rates[0]);
			}
		});
	}

	Dialog recordingDialog;

	View.OnClickListener recordClickListener = new View.OnClickListener() {
		// The flag is set before the record thread starts and cleared by the non-cancellable
		// dialog's OK button, the only place that re-enables the record button, or by onDestroy.
		public void onClick(final View view) {
			recording = true;
			// The flag is already true when this thread starts, so its loop does not exit at once.
			Thread t = new Thread(new Runnable() {
				public void run() {
					recordAudio();
				}
			});
			t.start();

			// Kept off until OK so a second press cannot start a second capture thread on
			// test.wav.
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

			// The count rises before each one-second sleep, so the first title is "1sec.". One
			// more update can be posted after the flag clears.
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

		// FileOutputStream below truncates any earlier take, so only the newest recording remains.
		file = new File(Environment.getDataDirectory() + "/data/"
				+ context.getPackageName(), "test.wav");

		// 44100 Hz is the first request here, which makes the lower playback rates slow the voice
		// down.
		int frequency = rates[3];
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		try {
			file.createNewFile();

			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// Raw big-endian 16-bit samples with no header, read back in the same order by
			// playRecording.
			DataOutputStream dos = new DataOutputStream(bos);

			// Sized for 44100 Hz mono 16-bit and reused unchanged by every fallback constructor.
			int bufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);

			short[] buffer = new short[bufferSize];

			AudioRecord audioRecord = null;

			// Order is mono 16-bit, then the left channel, then mono 8-bit, then the
			// createRecorder scan. Each step runs only if the previous constructor throws.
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

			try {
				audioRecord.startRecording();
			} catch (Exception e) {
				audioRecord = createRecorder();
				audioRecord.startRecording();
			}

			while (recording) {
				// A negative result is an error code. The for loop then writes nothing and reading
				// simply repeats.
				int bufferReadSize = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadSize; i++) {
					dos.writeShort(buffer[i]);
				}
			}

			// Runs once the flag is false. Closing dos flushes the buffered samples to the file.
			audioRecord.stop();
			audioRecord.release();
			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void playRecording(Integer sampleRate) {
		File file = new File(Environment.getDataDirectory() + "/data/"
				+ context.getPackageName(), "test.wav");

		// Called before the file is checked, so a prompt may appear even with no recording.
		showNextPrompt();

		// A missing file has length 0, and FileInputStream then throws into the "No records"
		// catch.
		long fileByteSize = file.length();
		// Each sample is two bytes, so 88200 bytes hold 44100 samples, one second at 44100 Hz.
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

			// The sample count serves as the byte size of the track buffer and is made even for
			// 16-bit mono frames, so 44101 becomes 44102.
			int bufferSize = (int) fileShortSize;
			if (bufferSize % 2 == 1) {
				bufferSize++;
			}

			final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);

			// Stream-mode write blocks until every sample is queued, so it runs on its own thread.
			audioTrack.play();
			new Thread(new Runnable() {
				public void run() {
					audioTrack.write(audiodata, 0, audiodata.length);
				}
			}).start();
		} catch (Exception e) {
			// Any failure while reading the file or creating the track shows this dialog.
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
		// Tries each rate from 8000 up, 8-bit before 16-bit, mono before stereo, so 8000 Hz 8-bit
		// mono comes first. Recorders that fail to initialize are released.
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
		// Returned only when every combination fails to initialize.
		return null;
	}

}
