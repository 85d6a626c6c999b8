package com.caltevan.shuttle.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * One TextToSpeech for the whole app. Each text replaces what is being spoken, so a prompt that
 * BaseActivity and the screen both speak is heard once.
 */
public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;
    private TextToSpeech tts;

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.CHINA);
            }
        });
    }

    public static synchronized SpeechSynthesizer getInstance(Context context) {
        if (instance == null) instance = new SpeechSynthesizer(context);
        return instance;
    }

    /**
     * The listener, when given, hears this text's progress under the text as utterance id.
     */
    public void startSpeaking(String text, UtteranceProgressListener listener) {
        HashMap<String, String> params = new HashMap<>();
        if (listener != null) {
            tts.setOnUtteranceProgressListener(listener);
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
}
