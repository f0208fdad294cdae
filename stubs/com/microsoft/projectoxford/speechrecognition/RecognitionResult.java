package com.microsoft.projectoxford.speechrecognition;

/** Stand-in for the speech recognition SDK's final result: the phrases recognized, best first. */
public class RecognitionResult {
    public RecognizedPhrase[] Results;

    public RecognitionResult(RecognizedPhrase[] results) {
        Results = results;
    }
}
