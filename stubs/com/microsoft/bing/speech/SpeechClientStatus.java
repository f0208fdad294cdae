package com.microsoft.bing.speech;

/**
 * Stand-in for the speech SDK's status codes (the recognition service isn't served here): only the
 * status the stand-in client reports, a recording error, which the app's speech dialog shows as a
 * microphone error.
 */
public enum SpeechClientStatus {
    MicrophoneUnavailable(-1910439934);

    private final int mStatusCode;

    SpeechClientStatus(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** The status of a code, or null for a code the stand-in doesn't report. */
    public static SpeechClientStatus fromInt(int statusCode) {
        for (SpeechClientStatus status : values()) {
            if (status.mStatusCode == statusCode) {
                return status;
            }
        }
        return null;
    }
}
