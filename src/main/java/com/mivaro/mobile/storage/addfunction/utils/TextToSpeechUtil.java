/*
 * Wraps one system TextToSpeech engine created on the application context, so it holds no
 * activity. Engine setup is asynchronous, and Chinese is selected in onInit only once setup
 * succeeds.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 扫描结果语音播报（系统 TextToSpeech，中文）
 */
public class TextToSpeechUtil implements TextToSpeech.OnInitListener {

    private TextToSpeech textToSpeech;

    public TextToSpeechUtil(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.CHINA);
        }
    }

    /**
     * 播报文字，新的播报打断正在播报的；null 或空串不播报
     */
    public void speakXunFei(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The text also serves as the utterance id.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /**
     * Call once when finished; after shutdown this instance can no longer speak.
     */
    public void onDestroy() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }
}
