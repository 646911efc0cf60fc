/*
 * Exercises the reader's speech features under Robolectric: text-to-speech on the chapter page,
 * the media-player streamer activity, and voice commands handled by VoiceListenActivity. Most
 * tests open John 3 in SwipePageViewActivity, then stand in for outside components by feeding
 * activity results. answerTtsCheck answers the reader's voice-data check, hear delivers recognized
 * words, and listen can register a fake recognizer before pressing the ear button.
 * ShadowTextToSpeech records what was spoken or synthesized, and ShadowMediaPlayer plays a
 * registered file, so assertions read those shadows. Child activities are opened with startNext
 * and, after a close or stop button, their results are passed back with returnResult.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class SpeechTest extends AppTestBase {

	/** The TTS engine answers the reader's CHECK_TTS_DATA request. */
	private static void answerTtsCheck(SwipePageViewActivity reader, int result) {
		// The request intent's action must match the check request the reader started, so
		// Robolectric routes this result to it; idle then runs the work the result queued before
		// the test continues.
		shadowOf(reader).receiveResult(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), result, new Intent());
		idle();
	}

	private static int imageOf(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the button's image came from, so icon
		// state is compared as R.drawable ids.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void speakerButtonSpeaksTheChapterOnceTheCheckPassesAndStopsOnASecondPress() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		// Speaking follows a passed check; the speaker click then speaks the chapter's sentences
		// separately, which is why containsAll is used on the spoken list.
		answerTtsCheck(reader, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		click(reader, R.id.imageButton1);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().containsAll(Arrays.asList(
				"No one sees the kingdom unless born again.", "Men chose darkness when the light came near.")));
		assertEquals(R.drawable.speaker_on1, imageOf(reader, R.id.imageButton1));
		assertFalse(tts.isStopped());
		// A second press on the same button stops the engine and swaps the icon back.
		click(reader, R.id.imageButton1);
		assertTrue(tts.isStopped());
		assertEquals(R.drawable.speaker_off1, imageOf(reader, R.id.imageButton1));
		// After the back button changes the page, a fresh press speaks that page, so the last
		// spoken text comes from it rather than from John 3.
		click(reader, R.id.button_back);
		click(reader, R.id.imageButton1);
		assertEquals("Steady mountain keeps the city.", tts.getLastSpokenText());
	}

	@Test
	public void aFailedTtsCheckSendsTheUserToTheStore() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		// Discards the check request the reader started on opening, so the next started activity
		// read below is the one caused by the failed check.
		shadowOf(reader).getNextStartedActivity();
		answerTtsCheck(reader, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		// A failed check opens the store page for the speech engine and shows the toast asserted
		// below.
		assertEquals(Uri.parse("market://details?id=com.google.android.tts"), shadowOf(reader).getNextStartedActivity().getData());
		assertEquals("No Text-to-Speach Language support installed..", lastToast());
	}

	@Test
	public void streamerSynthesizesTheChapterPlaysPausesResumesAndStops() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		// Ticking the checkbox switches the speaker button from speaking in place to opening the
		// streamer activity.
		click(reader, R.id.checkBox1);
		click(reader, R.id.imageButton1);
		MediaPlayerTextToSpeechStreamer streamer = startNext(reader, MediaPlayerTextToSpeechStreamer.class);
		String text = ((TextView) streamer.findViewById(R.id.textView1)).getText().toString();
		assertTrue(text, text.contains("16 Such great love was shown to the world that a Son was sent."));

		// The streamer synthesizes to this file on external storage; registering it with a 60000
		// ms duration and no preparation delay lets the shadow player load and play it.
		String wav = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wpta_tts.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("file://" + wav)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The player is private, so it is read by reflection; renaming the field breaks this test.
		MediaPlayer player = ReflectionHelpers.getField(streamer, "mMediaPlayer");
		// The engine reports that it is ready, as a device's engine does after start-up.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Sets the result the engine gives for the next synthesizeToFile call, here SUCCESS,
		// before the speak click triggers it.
		engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		click(streamer, R.id.btn_speak);
		// The whole text shown in the streamer is what gets synthesized.
		assertEquals(text, engine.getLastSynthesizeToFileText());
		assertTrue(player.isPlaying());
		// btn_speak toggles: the second click pauses and relabels the button, the third resumes.
		click(streamer, R.id.btn_speak);
		assertFalse(player.isPlaying());
		assertEquals("Paused..", ((Button) streamer.findViewById(R.id.btn_speak)).getText().toString());
		click(streamer, R.id.btn_speak);
		assertTrue(player.isPlaying());

		click(streamer, R.id.btn_stop);
		// Stop finishes with a result whose MESSAGE extra is "stop"; returning it below resets the
		// reader's speaker icon.
		assertEquals("stop", shadowOf(streamer).getResultIntent().getStringExtra("MESSAGE"));
		List<Activity> destroyed = new ArrayList<Activity>();
		// Records destroyed activities from here on, to show that handing back the streamer's
		// result leaves the reader alive.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity a) { destroyed.add(a); }
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
		returnResult(reader, streamer);
		assertFalse(destroyed.contains(reader));
		assertEquals(R.drawable.speaker_off1, imageOf(reader, R.id.imageButton1));
		click(reader, R.id.imageButton1);
		// The checkbox is still ticked, so the next speaker press opens the streamer again.
		assertEquals(MediaPlayerTextToSpeechStreamer.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With withRecognizer true, a ResolveInfo for ACTION_RECOGNIZE_SPEECH is added so the package
	 * manager reports an installed recognizer; with false nothing is added, and the voice screen
	 * falls back as the last test shows.
	 */
	private VoiceListenActivity listen(SwipePageViewActivity reader, boolean withRecognizer) {
		if (withRecognizer) {
			ResolveInfo recognizer = new ResolveInfo();
			recognizer.activityInfo = new ActivityInfo();
			recognizer.activityInfo.packageName = "org.example.recognizer";
			recognizer.activityInfo.name = "Recognizer";
			shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		}
		click(reader, R.id.imageButton2_ear);
		// The reader shows the listening status before the voice activity is taken from the
		// started-activity queue.
		assertEquals("Listening...", ((TextView) reader.findViewById(R.id.listening_status)).getText().toString());
		return startNext(reader, VoiceListenActivity.class);
	}

	/** The recognizer answers with what it heard. */
	private static void hear(VoiceListenActivity voice, String words) {
		// A one-item EXTRA_RESULTS list, the shape a recognizer returns, with the whole phrase as
		// its only candidate.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(words)));
		// Routed to the voice activity's recognize request with RESULT_OK, then idle lets the
		// command be handled before any assertion.
		shadowOf(voice).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, heard);
		idle();
	}

	@Test
	public void aHeardReadCommandShowsAndSpeaksTheVerseAndCloseReturnsTheWords() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		answerTtsCheck(reader, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		VoiceListenActivity voice = listen(reader, true);
		// A read command shows only the named verse: verse 16's text is in the page, verse 3's is
		// not.
		hear(voice, "bible read John chapter 3 verse 16");
		String page = html(voice.findViewById(R.id.webView_result));
		assertTrue(page, page.contains("Such great love was shown to the world that a Son was sent."));
		assertFalse(page, page.contains("No one sees the kingdom"));
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
				.contains("Such great love was shown to the world that a Son was sent."));

		click(voice, R.id.button_share_verse);
		Intent send = shadowOf(voice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sharing Verse John 3:16", send.getStringExtra(Intent.EXTRA_SUBJECT));
		hear(voice, "bible search world");
		// After the search, these two speaker presses leave John 3:17's text as the last spoken,
		// not the verse read earlier.
		click(voice, R.id.imageButton_speaker);
		click(voice, R.id.imageButton_speaker);
		assertEquals("The Son came to save the world, not to judge it.",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		click(voice, R.id.button1_close);
		// Close hands back the last heard phrase at the start of the MESSAGE extra.
		assertTrue(shadowOf(voice).getResultIntent().getStringExtra("MESSAGE").startsWith("bible search world"));
		returnResult(reader, voice);
		// Once the result reaches the reader, its status text and ear icon return to the
		// not-listening state.
		assertEquals("Not Listening", ((TextView) reader.findViewById(R.id.listening_status)).getText().toString());
		assertEquals(R.drawable.ear_plain1, imageOf(reader, R.id.imageButton2_ear));
		// Listening can start again after the first session has returned.
		listen(reader, false);
	}

	@Test
	public void aHeardSearchShowsTheVersesHoldingBothWordsAndTheirCount() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		VoiceListenActivity voice = listen(reader, true);
		hear(voice, "bible search light and darkness");
		String page = html(voice.findViewById(R.id.webView_result));
		assertTrue(page, page.contains("John 1:5"));
		assertTrue(page, page.contains("John 3:19"));
		// Splitting on the marker and subtracting one counts its occurrences; split drops trailing
		// empty strings, so this would undercount only if the page ended with the marker.
		assertEquals(2, page.split("class=\"verse\"").length - 1);
		String words = ((TextView) voice.findViewById(R.id.textView_words_captured)).getText().toString();
		// 4 matches against 2 verses: the count is of term hits, light and darkness in each of
		// John 1:5 and 3:19, not of verses; the captured words show two spaces where "and" stood.
		assertTrue(words, words.contains("--> [light  darkness]\nSearch returned 4 matches."));
		assertTrue(ShadowToast.showedToast("4 search results returned"));
		// A capitalised "Bible" still triggers a search.
		hear(voice, "Bible search world");
		page = html(voice.findViewById(R.id.webView_result));
		assertEquals(2, page.split("class=\"verse\"").length - 1);
		// An and with no second term ends in an error toast, and the read that follows shows the
		// session still works.
		hear(voice, "bible search light and");
		assertTrue(lastToast(), lastToast().startsWith("Error: could not get Bible text"));
		hear(voice, "bible read John chapter 3 verse 16");
		click(voice, R.id.button_share_verse);
		Intent send = shadowOf(voice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sharing Verse John 3:16", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void withoutARecognizerTheSampleQueryRunsAndHelpOpensTheHelpPage() {
		SwipePageViewActivity reader = read(startMain(), "John", "3", SwipePageViewActivity.class);
		// No recognizer is registered here, so the voice screen toasts and runs a sample query
		// whose page includes John 3:16.
		VoiceListenActivity voice = listen(reader, false);
		assertTrue(ShadowToast.showedToast("No speech to text engine."));
		assertTrue(html(voice.findViewById(R.id.webView_result)).contains("John 3:16"));
		// The help button opens KJVHelpActivity, whose web view holds the help page.
		click(voice, R.id.button_help);
		KJVHelpActivity help = startNext(voice, KJVHelpActivity.class);
		assertTrue(html(help.findViewById(R.id.webView_help)).contains("<h2>KJV Bible Help</h2>"));
	}
}
