package com.cyberio.decobrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The <code>SplashscreenActivity</code> creates a 2000ms delay and shows the splashscreen on the top of the window.
 */
public class SplashscreenActivity extends AppCompatActivity {

    private Thread splash;

    /**
     * Initalize SplashscreenActivity with a 2000ms delay
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // The wait runs on a separate thread so the splash layout can be drawn during the 2000 ms
        // delay.
        splash = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash screen from the back stack, so Back from the
                    // main screen does not return to it.
                    finish();
                } catch (InterruptedException e) {
                    // The thread is interrupted when the splash is destroyed, and MainActivity is
                    // then not started.
                    e.printStackTrace();
                }
            }
        };
        splash.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splash.interrupt();
    }


}
