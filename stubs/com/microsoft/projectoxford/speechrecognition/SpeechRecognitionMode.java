package com.microsoft.projectoxford.speechrecognition;

/** Stand-in for the speech recognition SDK's modes: a short phrase is the one the app uses. */
public enum SpeechRecognitionMode {
    ShortPhrase
}
