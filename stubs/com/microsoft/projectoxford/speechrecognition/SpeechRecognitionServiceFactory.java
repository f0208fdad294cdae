package com.microsoft.projectoxford.speechrecognition;

import android.app.Activity;

/**
 * Stand-in for the speech recognition SDK's factory (a remote recognition service that isn't
 * served here). It makes the stand-in MicrophoneRecognitionClient; the subscription keys are
 * taken and not used, since nothing is sent off the machine.
 */
public class SpeechRecognitionServiceFactory {

    public static MicrophoneRecognitionClient createMicrophoneClient(Activity activity, SpeechRecognitionMode mode,
            String language, ISpeechRecognitionServerEvents eventHandler, String primaryKey, String secondaryKey) {
        return new MicrophoneRecognitionClient(eventHandler);
    }
}
