package com.microsoft.projectoxford.speechrecognition;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.microsoft.bing.speech.SpeechClientStatus;

/**
 * Stand-in for the speech recognition SDK's microphone client, which records speech and has a
 * remote service turn it into text; neither can be had here. In place of the microphone it takes
 * the phrase set by the system property {@value #PHRASE_PROPERTY} (the start command's
 * -Dspeech.phrase=..., or a test) when recognition starts, and gives it to the app through the
 * same callbacks, on the main thread: the microphone opens, the words come one by one as partial
 * results, then the whole phrase as the final result. With no phrase set there is no microphone:
 * onError reports SpeechClientStatus.MicrophoneUnavailable.
 */
public class MicrophoneRecognitionClient {
    public static final String PHRASE_PROPERTY = "speech.phrase";

    private final ISpeechRecognitionServerEvents mEvents;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The callbacks of the running recognition, so that ending it drops those not yet given. */
    private Object mSession;

    MicrophoneRecognitionClient(ISpeechRecognitionServerEvents events) {
        mEvents = events;
    }

    public synchronized void startMicAndRecognition() {
        endMicAndRecognition();
        mSession = new Object();
        final String phrase = System.getProperty(PHRASE_PROPERTY, "").trim();
        if (phrase.isEmpty()) {
            final SpeechClientStatus status = SpeechClientStatus.MicrophoneUnavailable;
            post(new Runnable() {
                public void run() {
                    mEvents.onError(status.getStatusCode(), "no microphone: " + PHRASE_PROPERTY + " is not set");
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                mEvents.onAudioEvent(true);
            }
        });
        String[] words = phrase.split("\\s+");
        String heard = "";
        for (String word : words) {
            heard = heard.isEmpty() ? word : heard + " " + word;
            final String partial = heard;
            post(new Runnable() {
                public void run() {
                    mEvents.onPartialResponseReceived(partial);
                }
            });
        }
        post(new Runnable() {
            public void run() {
                mEvents.onFinalResponseReceived(new RecognitionResult(new RecognizedPhrase[] { new RecognizedPhrase(phrase) }));
            }
        });
    }

    public synchronized void endMicAndRecognition() {
        if (mSession != null) {
            mMainHandler.removeCallbacksAndMessages(mSession);
            mSession = null;
        }
    }

    /** Ends any recognition; the app calls it when it drops the client. */
    @Override
    public void finalize() throws Throwable {
        endMicAndRecognition();
    }

    private void post(Runnable callback) {
        mMainHandler.postAtTime(callback, mSession, SystemClock.uptimeMillis());
    }
}
