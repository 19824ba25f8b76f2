/*
 * Shows a splash screen whose progress bar and percent label fill over three seconds, then opens
 * ACT_Categories and closes itself. A CountDownTimer drives it: each tick advances the bar one
 * step, and onFinish sets 100 % before switching screens.
 */
package com.tortevan.logomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACT_Splash extends Activity
{

    ProgressBar progressBar;
    TextView progressStatus;

    final int splashTime = 3000;
    final int tickTime = 50;
    /**
     * 3000 ms at 50 ms per tick gives 60 steps, so each tick adds 100/60, about 1.67 percent.
     */
    final int totalTicks = 60;
    float count = 0;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressStatus = (TextView) findViewById(R.id.progressStatus);

        timer = new CountDownTimer(splashTime, tickTime)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                updateProgressBar();
            }

            @Override
            public void onFinish()
            {
                // Set to 100 here so the bar ends full whatever number of ticks actually fired.
                progressStatus.setText(100 + " %");
                progressBar.setProgress(100);
                startActivity(new Intent(getApplicationContext(), ACT_Categories.class));
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        // Leaving the splash early stops the timer, so it opens no categories screen.
        timer.cancel();
        super.onDestroy();
    }

    private void updateProgressBar()
    {
        count++;
        // Example: after 30 ticks, 100/60 × 30 = 50, shown as 50 %. The int cast truncates, so the
        // first tick shows 1 %.
        float per = ((100 / (float) totalTicks) * count);
        progressStatus.setText((int) per + " %");
        progressBar.setProgress((int) per);
    }

}
