package com.zalvolor.tts;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Wraps the platform TextToSpeech engine. Engine setup finishes asynchronously, so ready stays
 * false until onInit has run with SUCCESS.
 */
public class Speaker implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;

	/**
	 * Static, so it is shared by every Speaker. It starts at 1 and is increased once per finished
	 * utterance by the progress listener.
	 */
	public static volatile int wordSplitPosition = 1;
	public static boolean useASV = false;

	private boolean ready = false;

	private boolean allowed = false;

	public boolean utteranceSupport = false;

	String splitPattern = "\\d+";

	/**
	 * Constructor; creates the text-to-speech engine and registers the
	 * utterance progress listener where supported.
	 * 
	 * @param context
	 */

	public Speaker(Context context) {
		tts = new TextToSpeech(context, this);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			tts.setOnUtteranceProgressListener(new ttsUtteranceProgressListener());
			utteranceSupport = true;
		} else {
			utteranceSupport = false;
			Toast.makeText(context, "Text to Speach Utterance is not supported in this "
					+ "version of Android. Upgrade to Android ICE Cream Sandwich (Android v4.03) or above.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Implements TextToSpeech.OnInitListener.
	 */
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.

		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to US english.
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				Log.e("TTS", "Language is not supported");
				ready = false;
			} else {
				ready = true;
			}
			tts.setSpeechRate((float) 1.05);

		} else {
			ready = false;
			Log.e("TTS", "error Initilization status: " + status);
		}
		// The split pattern is fixed here, at engine init, so changing useASV afterwards has no
		// effect until a new Speaker is initialised. With "\\d+", "1 In the beginning 2 And"
		// splits into "", " In the beginning ", " And".
		if (useASV) splitPattern = "\\d+,\\d+";
		else splitPattern = "\\d+";
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void allow(boolean allowed) {
		this.allowed = allowed;
	}

	/**
	 * Speak the specified text; stops other tts, then queues the rest.
	 * 
	 * @param text
	 *            text to speak
	 */
	public void speak(String text) {
		speakSpeech(text);
	}

	/**
	 * Speaks the chunks of speech between the numbers matched by splitPattern, from startPos to
	 * the end. An empty string speaks nothing.
	 */
	public void speakSentences(String speech, int startPos, int sentenceCount) {
		HashMap<String, String> myHash = new HashMap<String, String>();
		myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");

		int x = 0;

		if (!speech.equals("")) {
			String[] splitspeech = speech.split(splitPattern);

			boolean testExpre = startPos < splitspeech.length;

			// This check runs once, before the loop, while x is still 0. Without utterance
			// support, sentenceCount only decides whether anything is spoken at all, not how many
			// chunks are spoken.
			if (!utteranceSupport) testExpre = (startPos < splitspeech.length) && (x < sentenceCount);

			for (int i = startPos; (testExpre && (i < splitspeech.length)); i++) {
				String theSentence = splitspeech[i].toString().trim();
				// Only chunk 0 flushes the queue. When startPos is above 0, every chunk is
				// appended to whatever is already queued or playing.
				if (i == 0) {
					tts.speak(theSentence, TextToSpeech.QUEUE_FLUSH, myHash);
				} else {
					tts.speak(theSentence, TextToSpeech.QUEUE_ADD, myHash);
				}
				// A 450 ms gap is queued after each chunk so the chunks do not run together.
				tts.playSilence(450, TextToSpeech.QUEUE_ADD, null);

				x++;

			}
		}
	}

	/**
	 * Used when sequencing through the speech sentence at a time; the value
	 * grows each time a queued utterance has finished speaking.
	 *
	 * @return the current sentence position
	 */

	public int getNumberOfSentencesSpoken() {
		return wordSplitPosition;
	}

	/**
	 * Speak the specified text; stops other tts, or queues after current tts.
	 * 
	 * @param speech
	 *            text to speak
	 */
	public void speakSpeech(String speech) {

		HashMap<String, String> myHash = new HashMap<String, String>();
		myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");

		// Splits on periods only. String.split drops trailing empty strings, so "A. B." gives "A"
		// and " B".
		String[] splitspeech = speech.split("\\.");

		for (int i = 0; i < splitspeech.length; i++) {
			// The first chunk interrupts any speech in progress. The later chunks queue behind it,
			// each followed by a 750 ms gap.
			if (i == 0)
				tts.speak(splitspeech[i].toString().trim(),
						TextToSpeech.QUEUE_FLUSH, myHash);
			else
				tts.speak(splitspeech[i].toString().trim(),
						TextToSpeech.QUEUE_ADD, myHash);
			tts.playSilence(750, TextToSpeech.QUEUE_ADD, null);
		}
	}

	public String[] splitIntoSentences(String testString) {
		String[] sentences = null;
		try {
			// Returns null if the split throws. Trailing empty strings are dropped, as with any
			// String.split call.
			sentences = testString.split("[\\.\\!\\?]"); // java uses regex, this splits on '.', '!' and '?'
			for (int i = 0; i < sentences.length; i++) {
				System.out.print(i + " [" + sentences[i] + "] ");

			}
		} catch (Exception e) {
			Log.e("TTS", "error trying to create sentences: " + e.getMessage());
		}

		return sentences;
	}

	public void breakIntoWordsToSpeak(String input_filename) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(input_filename));
			String inputDataLine;

			while ((inputDataLine = in.readLine()) != null) {
				// does this string contain a paragraph seperator?
				if (inputDataLine.contentEquals(".")) {
					System.out.println("What you want to do with a paragraph seperator");
					continue;
				}

				System.out.println("What you want to do with a paragraph line");

			}
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Stops the current speech; the duration is not used.
	 * 
	 * @param duration
	 *            milliseconds to pause
	 */
	public void pause(int duration) {
		if (tts != null) {
			tts.stop();
		}
	}

	/**
	 * Frees tts to call when tts is done.
	 */
	public void destroy() {
		if (tts != null) {
			tts.shutdown();
		}
	}

	/**
	 * Same effect as destroy(). After shutdown this Speaker's engine can no longer speak.
	 */
	public void onStop() {

		if (tts != null) {
			tts.shutdown();
		}
	}

	public class ttsUtteranceProgressListener extends UtteranceProgressListener {

		@Override
		public void onDone(String utteranceId) {
			// Every utterance is queued with the id "done", so each spoken chunk advances the
			// count regardless of its id.
			wordSplitPosition++;
		}

		@Override
		public void onError(String utteranceId) {
		}

		@Override
		public void onStart(String utteranceId) {
		}

	}

}
