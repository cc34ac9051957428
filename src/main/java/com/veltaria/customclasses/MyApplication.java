package com.veltaria.customclasses;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.downloader.PRDownloader;
import com.veltaria.constants.ConstantValue;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static TextToSpeech textToSpeech;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The public key that purchases are verified against. None is set, so no purchase verifies.
     */
    public String getBase64Key() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConstantValue.INSTANCE.setBASE_URL("https://search-host.example/pubmed/");
        PRDownloader.initialize(this);
        textToSpeech = new TextToSpeech(this, status -> { });
    }
}
