/*
 * Wraps the platform speech recogniser for the game scripts. initVoice fills one shared
 * recognition intent and sets the maximum record length. startRecord, stopRecord and cancelRecord
 * each run on the UI thread, where the recogniser is created on first use and then driven. The
 * listener passes the first result, or "" on error, to deliver. The cancelled flag limits each
 * record to at most one voiceCallback: startRecord clears it, and both delivery and cancelRecord
 * set it. A timer on the main-looper handler stops listening after maxTimeMillis.
 */
package base.org.hygame.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import base.org.hygame.home.sdk.BaseSdkManager;

import java.util.ArrayList;

/**
 * Speech to text on the platform recogniser, with the settings the scripts gave: a record stops
 * after voiceMaxTime, front and back timeouts are the recogniser's silence lengths, the language
 * and accent its locale (the recogniser has no sample rate or network timeout to set). The text
 * goes to the script function voiceCallback ("" when nothing was recognised); a cancelled record
 * gives nothing.
 */
public class VoiceHelper {
    private static final String TAG = "VoiceHelper";
    private static final VoiceHelper INSTANCE = new VoiceHelper();
    /**
     * The same intent is reused by every startRecord, so extras from the last initVoice call stay
     * in place for later records.
     */
    private final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    /**
     * Posts on the main thread, the thread runOnUiThread also uses, so the stop timer, startRecord
     * and cancelRecord never run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used when initVoice never ran or voiceMaxTime was not a number.
     */
    private long maxTimeMillis = 60000;
    private SpeechRecognizer recognizer;
    private boolean cancelled;

    public static VoiceHelper getInstance() {
        return INSTANCE;
    }

    /** Times are in ms; language e.g. "zh_cn"; isPunctuation "1" asks for punctuation. */
    public void initVoice(String voiceMaxTime, String frontTimeout, String backTimeout, String netTimeout,
                          String simpleRate, String language, String accent, String isPunctuation) {
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            // A value that is not a number keeps the previous value rather than the default; "abc"
            // after an earlier "30000" keeps 30000 ms.
            maxTimeMillis = Long.parseLong(voiceMaxTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "voiceMaxTime not a number: " + voiceMaxTime);
        }
        putMillis(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, frontTimeout);
        putMillis(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, backTimeout);
        // An empty or null language leaves any earlier language extra in the intent.
        if (language != null && !language.isEmpty()) {
            String[] parts = language.split("_");
            // Any accent other than "mandarin" replaces the region part of language. "zh_cn" with
            // accent "" or "mandarin" gives "zh-CN", "zh_cn" with "tw" gives "zh-TW", and "en"
            // with no accent gives "en".
            String region = accent != null && !accent.isEmpty() && !"mandarin".equals(accent) ? accent
                    : parts.length > 1 ? parts[1] : "";
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, parts[0] + (region.isEmpty() ? "" : "-" + region.toUpperCase()));
        }
        // "1" asks for punctuation, and any other value asks for none.
        intent.putExtra("android.speech.extra.ENABLE_FORMATTING", "1".equals(isPunctuation) ? "punctuation" : "none");
        // Sample rate and network timeout have no matching recogniser extra, so they are only
        // logged.
        Log.d(TAG, "voice set: sample rate " + simpleRate + ", network timeout " + netTimeout);
    }

    /**
     * A value that does not parse, null included, removes the extra, so the recogniser's own
     * default applies instead of an older setting.
     */
    private void putMillis(String extra, String value) {
        try {
            intent.putExtra(extra, Long.parseLong(value));
        } catch (NumberFormatException e) {
            intent.removeExtra(extra);
        }
    }

    public void startRecord() {
        BaseSdkManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created lazily on the UI thread, because the recogniser must be created and used
                // on the main thread; later records reuse it.
                if (recognizer == null) {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(BaseSdkManager.getGameActivity());
                    recognizer.setRecognitionListener(listener);
                }
                cancelled = false;
                recognizer.startListening(intent);
                // A pending stop from an earlier record is removed first, so an old timer cannot
                // cut the new record short.
                handler.removeCallbacks(stop);
                handler.postDelayed(stop, maxTimeMillis);
            }
        });
    }

    /**
     * Ends listening so the recogniser can still deliver its result. It does not set cancelled, so
     * a stop from the timer or stopRecord still reaches the script.
     */
    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        }
    };

    public void stopRecord() {
        BaseSdkManager.getGameActivity().runOnUiThread(stop);
    }

    public void cancelRecord() {
        BaseSdkManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before cancel so that a result or error arriving afterward is dropped by
                // deliver.
                cancelled = true;
                handler.removeCallbacks(stop);
                if (recognizer != null) {
                    recognizer.cancel();
                }
            }
        });
    }

    /**
     * The first delivery sets cancelled, so an error that follows a result sends nothing more.
     */
    private void deliver(String text) {
        if (!cancelled) {
            cancelled = true;
            BaseJSJAVABridge.callJs("voiceCallback", text);
        }
    }

    private final RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first entry is used, since EXTRA_MAX_RESULTS is 1; a missing or empty list
            // gives "".
            deliver(texts == null || texts.isEmpty() ? "" : texts.get(0));
        }

        @Override
        public void onError(int error) {
            Log.e(TAG, "recognition error " + error);
            // Each error code reports "" unless a result was already delivered or the record was
            // cancelled.
            deliver("");
        }

        // The remaining listener events are not used.
        public void onReadyForSpeech(Bundle params) {
        }

        public void onBeginningOfSpeech() {
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    };
}
