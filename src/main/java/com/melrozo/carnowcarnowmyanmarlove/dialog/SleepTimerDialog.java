/*
 * Lets the user set a sleep timer in hours and minutes that fires a pause broadcast through
 * AlarmManager, and shows the time still left on a running timer. The timer state lives in
 * PlaybackPrefs as a start time in epoch seconds plus a total length in minutes. refreshFields
 * reads both back on each countdown tick, so reopening the dialog shows the remaining time. Start
 * writes both values and replaces the alarm, Reset sets the length to -1 and cancels the alarm,
 * and onStop halts the countdown.
 */
package com.melrozo.carnowcarnowmyanmarlove.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

import java.util.Calendar;


public class SleepTimerDialog extends Dialog implements View.OnClickListener {
    private final int maxMinutes = 90;
    private final int alarmRequestCode = 1002;

    /**
     * Created and started from the constructor and cancelled in onStop.
     */
    CountDownTimer countdown;
    private Context context;
    private EditText hoursInput;
    private EditText minutesInput;
    private int hours;
    private int minutes;
    Calendar startTime;


    public SleepTimerDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);
        setCancelable(false);

        bindViews();
        // CountDownTimer ticks once right after start, so the fields are filled when the dialog
        // opens. After that it refreshes every 30 s until the dialog closes.
        startCountdown();
    }

    /**
     * setCancelable(false) leaves the base back handling without effect, so the dialog is closed
     * explicitly here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    private void bindViews() {
        hoursInput = findViewById(R.id.myEditTextHours);
        minutesInput = findViewById(R.id.myEditTextMinutes);
        findViewById(R.id.myButtonReset).setOnClickListener(this);
        findViewById(R.id.myButtonStart).setOnClickListener(this);


    }

    /**
     * Remaining minutes are computed from whole elapsed minutes: with a 90-minute timer started
     * 125 s ago, 125 / 60 = 2, so 88 remain and the fields read 1 and 28. The fields show 0 and 0
     * once the elapsed time reaches the full length, if the stored start lies in the future, or if
     * either stored value is not positive.
     */
    public void refreshFields() {
        int remainingTime = 0;
        startTime = Calendar.getInstance();
        if (PlaybackPrefs.getTimerStart(context) > 0 && PlaybackPrefs.getTimerMinutes(context) > 0) {
            int timerpassed = (int) (startTime.getTimeInMillis() / 1000 - (PlaybackPrefs.getTimerStart(context)));
            if (timerpassed > 0) {
                if (timerpassed < PlaybackPrefs.getTimerMinutes(context) * 60) {
                    remainingTime = PlaybackPrefs.getTimerMinutes(context) - (timerpassed / 60);
                }
            }
        }
        hours = remainingTime / 60;
        minutes = remainingTime % 60;
        hoursInput.setText("" + hours);
        minutesInput.setText("" + minutes);

        // A running timer locks the inputs until Reset; with nothing left they are editable for a
        // new timer.
        if (hours > 0 || minutes > 0) {
            hoursInput.setEnabled(false);
            minutesInput.setEnabled(false);

        } else {
            hoursInput.setEnabled(true);
            minutesInput.setEnabled(true);


        }

    }

    /**
     * Stores the current time in seconds as the timer start, then moves startTime forward by the
     * chosen length so it becomes the alarm trigger time; 1 h 30 min set now gives a trigger 90
     * minutes later.
     */
    private void saveStartTime(int hours, int mins) {
        startTime = Calendar.getInstance();
        int val = (int) (startTime.getTimeInMillis() / 1000);
        PlaybackPrefs.setTimerStart(context, val);
        startTime.add(Calendar.HOUR, hours);
        startTime.add(Calendar.MINUTE, mins);
    }

    public void scheduleAlarm(Context context, Calendar calendar) {
        Intent alarmIntent = new Intent(MusicService.NOTIFY_PAUSE);

        // the extras bundle is built but never attached to the intent
        Bundle extras = new Bundle();
        extras.putBoolean("ALARM", true);

        // The request code and action together identify this alarm; cancelAlarm builds a matching
        // PendingIntent so it refers to the same alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void cancelAlarm(Context context) {

        Intent alarmIntent = new Intent(MusicService.NOTIFY_PAUSE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void startCountdown() {
        // Ticks every 30000 ms for at most 15552000 ms; onFinish does nothing, so refreshing stops
        // after that span.
        countdown = new CountDownTimer(15552000L, 30000) {
            public void onTick(long millisUntilFinished) {
                refreshFields();
            }

            public void onFinish() {
            }
        };
        if (countdown != null) {
            countdown.cancel();
            countdown.start();
        }
    }

    @Override
    protected void onStop() {
        // Stops the ticks once the dialog leaves the screen, so refreshFields no longer touches
        // its views.
        countdown.cancel();
        super.onStop();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myButtonReset:
                hoursInput.setEnabled(true);
                minutesInput.setEnabled(true);
                // -1 fails the positive-length check in refreshFields, so the refresh right after
                // shows 0 and 0.
                PlaybackPrefs.setTimerMinutes(context, -1);
                refreshFields();
                cancelAlarm(context);
                break;
            case R.id.myButtonStart:
                onStartClicked();
                break;
        }
    }

    private void onStartClicked() {
        hours = DensityUtils.getInt(hoursInput);
        minutes = DensityUtils.getInt(minutesInput);

        if (minutes == 0 && hours == 0) {
            Toaster.getInstance(context).show(context.getString(R.string.msg_check_time));
        } else {
            // saveStartTime must run first because it sets startTime to the trigger time that
            // scheduleAlarm uses; the length is then saved in minutes, e.g. 2 h 5 min as 125.
            saveStartTime(hours, minutes);
            int totalTime = (hours * 60 + minutes);
            PlaybackPrefs.setTimerMinutes(context, totalTime);
            // Any earlier alarm is cancelled before the new one is set.
            cancelAlarm(context);
            scheduleAlarm(context, startTime);
            dismiss();
        }
    }
}
