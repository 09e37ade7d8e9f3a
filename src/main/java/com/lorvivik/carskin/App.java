package com.lorvivik.carskin;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    /** The application context, for helpers that have none of their own, such as ImageUtil. */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
