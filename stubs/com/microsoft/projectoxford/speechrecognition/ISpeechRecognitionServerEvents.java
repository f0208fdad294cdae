package com.microsoft.projectoxford.speechrecognition;

/**
 * Stand-in for the speech recognition SDK's callbacks (a remote recognition service that isn't
 * served here; see MicrophoneRecognitionClient). The client calls them on the main thread.
 */
public interface ISpeechRecognitionServerEvents {
    /** The words heard so far. */
    void onPartialResponseReceived(String text);

    void onFinalResponseReceived(RecognitionResult result);

    void onIntentReceived(String payload);

    /** errorCode is a SpeechClientStatus code. */
    void onError(int errorCode, String text);

    /** true: the microphone is open and listening; false: it has closed. */
    void onAudioEvent(boolean recording);
}
