/*
 * Shows the text passed in the "plainText" extra and reads it aloud: the first Speak press has
 * TextToSpeech synthesize the text to a WAV file in external storage. When the engine reports the
 * utterance done, the file is loaded into the shared MediaPlayer and played. Later presses pause
 * the player or replay the saved file, depending on whether it is playing and whether synthesis
 * has finished. onInit must run before any press is honoured, because it stores the engine status
 * and installs the completion listeners. The Stop button shuts down both engine and player and
 * finishes with result code 2 and MESSAGE "stop".
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class MediaPlayerTextToSpeechStreamer extends Activity implements TextToSpeech.OnInitListener{
    private TextToSpeech mTts;
    public Button btn_stop;

    /**
     * Created in onCreate but given a data source only after synthesis finishes; shared by the
     * click handler, the completion callbacks, the Stop button and onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Holds the status from onInit; the speak button only acts while it equals
     * TextToSpeech.SUCCESS. It starts at ERROR, so a press before onInit is refused.
     */
    private int mStatus = TextToSpeech.ERROR;

    /**
     * Shown while synthesis runs and dismissed by playMediaPlayer, so it stays up from the first
     * press until the file starts playing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set true by the utterance-done callbacks; once true, presses replay the existing file
     * instead of synthesizing again.
     */
    private boolean mProcessed = false;

    /**
     * Appended to the external storage path both here in the click handler and in
     * initializeMediaPlayer, so synthesis and playback use the same file.
     */
    private final String FILENAME = "/wpta_tts.wav";

    public String TAG = "MediaPlayeerTextToSpeechStreamer";

    public TextView textView1;
    public String  myContent = "";

    private final int STREAMER_CHECK_CODE = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streamer_activity);


        // When the intent has no extras, getExtras returns null and getString throws; the catch
        // logs it and myContent stays "".
        try {
            Bundle myData = getIntent().getExtras();
            String message = myData.getString("plainText");
            if (message != null) myContent = message;
        }
        catch (Exception e)
        {
            Log.e(TAG, "onCreate error: " + e.getMessage());
        }


        Button btnSpeek = (Button) findViewById(R.id.btn_speak);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setText(myContent);

        View.OnClickListener btnClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if (mStatus == TextToSpeech.SUCCESS) {
                    Button btnSpeak = (Button) findViewById(R.id.btn_speak);
                    btnSpeak.setText("Pause");
                    // Check whether MediaPlayer instance is available and
                    // player is playing
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
                        // Pauses without releasing, so a later start resumes from the paused
                        // position.
                        playMediaPlayer(1);
                        btnSpeak.setText("Paused..");
                    }
                    else {
                        // Reached when nothing is playing: on the first press, after a pause, or
                        // after playback completed.
                        mProgressDialog.show();

                        // The completion callbacks report this utterance ID.
                        HashMap<String, String> myHashRender = new HashMap<String, String>();
                        String utteranceID = "wpta";
                        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                utteranceID);

                        String fileName = Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + FILENAME;
                        // Playback is not started here on the first press; it starts from the
                        // onDone or onUtteranceCompleted callback once the file is written.
                        if (!mProcessed)
                            mTts.synthesizeToFile(myContent, myHashRender,
                                    fileName);
                        else
                            // Play the previously processed audio.
                            playMediaPlayer(0);
                    }
                } else {
                    String msg = "TextToSpeech Engine is not initialized";
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        btnSpeek.setOnClickListener(btnClickListener);

        // The engine initializes asynchronously and calls onInit later; until then mStatus stays
        // ERROR and presses only show the toast.
        mTts = new TextToSpeech(this, this);
        mTts.setPitch((float) 1.0);
        mTts.setSpeechRate((float) 1.09);
        mProgressDialog = new ProgressDialog(this);
        mMediaPlayer = new MediaPlayer();

        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Please wait ...");

        // Listener for MediaPlayer completion
        MediaPlayer.OnCompletionListener mediaPlayerCompletionListener=new MediaPlayer.OnCompletionListener() {
            // Only relabels the button; mProcessed stays true, so the next press replays the file
            // from the start.
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "Speeh saved and ready to Play.");

                Button btnSpeak = (Button) findViewById(R.id.btn_speak);
                btnSpeak.setText("Ready to Speek..");
            }
        };
        mMediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);

        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(new View.OnClickListener() {
            // Any exception during shutdown is logged, and finish is then skipped.
            public void onClick(View v) {
                try
                {
                    mTts.stop();
                    mTts.shutdown();
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    Intent intent = new Intent();
                    intent.putExtra("MESSAGE", "stop");
                    setResult(STREAMER_CHECK_CODE, intent);
                    finish();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "stop: Got Error: " + e.getMessage());
                }
            }
        });
    }

    protected void onDestroy()
    {
        try
        {
            super.onDestroy();
            mTts.stop();
            mTts.shutdown();
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        catch (Exception e)
        {
            Log.e(TAG, "onDestroy: Got Error: " + e.getMessage());
        }
    }

    /**
     * Stores the status read by the click handler, then installs the completion listener through
     * setTts.
     */
    public void onInit(int status) {
        mStatus = status;
        setTts(mTts);
    }

    @SuppressWarnings("deprecation")
    public void setTts(TextToSpeech tts) {
        // Set the TextToSpeech object
        mTts = tts;

        // API 15 and later use UtteranceProgressListener; older releases fall back to the
        // deprecated OnUtteranceCompletedListener, whose completion handler does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener(){

                @Override
                public void onDone(String utteranceId) {
                    mProcessed = true;
                    initializeMediaPlayer();
                    playMediaPlayer(0);
                }

                @Override
                public void onError(String utteranceId) {}

                @Override
                public void onStart(String utteranceId) {}});
        }
        else{
            mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    mProcessed = true;
                    initializeMediaPlayer();
                    playMediaPlayer(0);
                }
            });
        }
    }


    private void initializeMediaPlayer() {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
        Uri uri = Uri.parse("file://" + fileName);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer.setDataSource(getApplicationContext(), uri);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // status 0 starts playback, status 1 pauses it
    private void playMediaPlayer(int status) {
        // Dismisses for either status, closing the wait dialog shown before synthesis or replay.
        mProgressDialog.dismiss();
        if (status == 0)
            mMediaPlayer.start();
        if (status == 1)
            mMediaPlayer.pause();
    }
}
