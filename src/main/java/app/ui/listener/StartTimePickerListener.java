/*
 * Saves the start time chosen in a time picker to default preferences and shows it as the
 * start-time preference summary. CallBlockChecker's time rule reads these two keys and falls back
 * to 0:00 when they were never written.
 */
package app.ui.listener;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import zhs.betale.ccCallBlockerN.ui.setting.Settings;

public class StartTimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final Settings settings;

    public StartTimePickerListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Save the chosen time
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // Hour and minute go into one editor, so apply() commits them together and a reader never
        // sees a new hour with an old minute.
        editor.putInt("startTimeHour", hourOfDay);
        editor.putInt("startTimeMin", minute);
        editor.apply();

        // Show it on the timepicker preference summary
        Settings.getStartTimePreference(settings).setSummary(Settings.formatTwoDigitsOf(settings, hourOfDay)
                + ":" + Settings.formatTwoDigitsOf(settings, minute));
    }
}
