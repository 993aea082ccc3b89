package app.ui.listener;

import android.content.DialogInterface;

import zhs.betale.ccCallBlockerN.ui.setting.AdvancedSettings;

public class ExportRulesClickListener implements DialogInterface.OnClickListener {

    public final AdvancedSettings settings;

    public ExportRulesClickListener(AdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path is stored on settings before ExportTask starts, so the task sees the value just
        // typed.
        String filepath = AdvancedSettings.getInputField(settings).getText().toString();
        AdvancedSettings.setFilePath(settings, filepath);

        settings.new ExportTask()
                .execute();
    }

}
