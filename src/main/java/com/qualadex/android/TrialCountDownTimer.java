package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Counts down to the end of a trial or add-on access, handing the time left to
 * {@link #updateTimerView} every second.
 */
public abstract class TrialCountDownTimer extends CountDownTimer {

    /**
     * Time left, split into whole hours, minutes and seconds.
     */
    public static class TimeHolder {
        public final long hours;
        public final long minutes;
        public final long seconds;

        TimeHolder(long millis) {
            hours = TimeUnit.MILLISECONDS.toHours(millis);
            // Modulo keeps minutes and seconds within 0–59, but hours do not wrap. For example,
            // 90,061,000 ms gives 25 h 1 m 1 s.
            minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        }
    }

    public TrialCountDownTimer(long millisInFuture) {
        // Ticks come once a second.
        super(millisInFuture, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        updateTimerView(new TimeHolder(millisUntilFinished));
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);
}
