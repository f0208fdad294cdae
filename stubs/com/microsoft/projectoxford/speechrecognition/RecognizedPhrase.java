package com.microsoft.projectoxford.speechrecognition;

/** Stand-in for the speech recognition SDK's recognized phrase: the text to show. */
public class RecognizedPhrase {
    public String DisplayText;

    public RecognizedPhrase(String displayText) {
        DisplayText = displayText;
    }
}
