/*
 * Drives the minimum-available-space seek bar on the disk usage settings screen. While the bar
 * moves, progress is held to the limit given at construction. The label is then rewritten with the
 * percentage, that share of total space and the total, both formatted by ByteFormatter. The value
 * is saved to AppPreferences only when tracking stops.
 */
package unnamed;

import android.widget.SeekBar;

import com.galririx.ui.settings.DiskUsageSettings;

public final class DiskUsageSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public DiskUsageSeekListener(DiskUsageSettings diskusagesettings, int i)
    {
        settings = diskusagesettings;
        limit = i;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(i >= limit)
        {
            // Setting the clamped value on the bar can fire this callback again, this time with i
            // equal to the limit.
            i = limit;
            DiskUsageSettings.getMinAvailableSeekBar(settings).setProgress(i);
        }
        // Progress is a percentage of total space: 25 of 1000000 bytes gives 250000 bytes.
        long l1 = (DiskUsageSettings.getTotalSpace(settings) * (long)i) / 100L;
        DiskUsageSettings.getMinAvailableText(settings).setText(DiskUsageSettings.getSettingsContext(settings).getString(com.galririx.R.string.pref_disk_usage_min_available, new Object[] {
            Integer.valueOf(i), ByteFormatter.formatFileSize(l1), ByteFormatter.formatFileSize(DiskUsageSettings.getTotalSpace(settings))
        }));
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        AppPreferences.setDiskUsageMinAvailable(seekbar.getProgress());
    }

    private int limit;
    private DiskUsageSettings settings;
}
