/*
 * Settings row that lets the user pick a minimum-available disk percentage on a seek bar. Each
 * constructor reads the total and available sizes from RequestUtil once, so the numbers reflect
 * construction time rather than bind time. onBindView looks up the text, seek bar and notice
 * views, then either hides the controls when external storage is not mounted or fills them from
 * AppPreferences. Seek-bar changes are handed to a DiskUsageSeekListener that receives this
 * instance. The static accessors let code outside the class reach the bound views, total size and
 * context.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galririx.R;

import unnamed.ByteFormatter;
import unnamed.AppPreferences;
import unnamed.DiskUsageSeekListener;
import unnamed.RequestUtil;

public class DiskUsageSettings extends Preference {

	private Context context;
	
	/**
	 * Null until onBindView runs, and replaced on every rebind.
	 */
	private TextView minAvailableText;
	private SeekBar minAvailableSeekBar;
	
	private long totalSpace;
	private long usedSpace;
	
	/**
	 * Static accessors expose private state to code holding an instance; the view accessors return
	 * null before the first bind.
	 */
	public static SeekBar getMinAvailableSeekBar(DiskUsageSettings settings) {
		return settings.minAvailableSeekBar;
	}
	
	public static long getTotalSpace(DiskUsageSettings settings) {
		return settings.totalSpace;
	}
	
	public static Context getSettingsContext(DiskUsageSettings settings) {
		return settings.context;
	}

	public static TextView getMinAvailableText(DiskUsageSettings settings) {
		return settings.minAvailableText;
	}

	public DiskUsageSettings(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		
		totalSpace = RequestUtil.getTotalSize();
		// usedSpace holds whatever getAvailableSize reports, and that value feeds the secondary
		// progress below.
		usedSpace = RequestUtil.getAvailableSize();
	}

	public DiskUsageSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		totalSpace = RequestUtil.getTotalSize();
		usedSpace = RequestUtil.getAvailableSize();
	}

	public DiskUsageSettings(Context context) {
		super(context);
		this.context = context;
		
		totalSpace = RequestUtil.getTotalSize();
		usedSpace = RequestUtil.getAvailableSize();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		minAvailableText = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.tv_disk_usage_min_available);
		TextView notAvailableText = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.tv_disk_usage_not_available);
		
		minAvailableSeekBar = (SeekBar) RequestUtil.findViewByIdRecursive(view, R.id.seek_bar_min_available);
		
		// When storage is unmounted, only the notice shows, and no listener or progress is set on
		// the seek bar.
		if (!ByteFormatter.isExternalStorageMounted(true)) {
			notAvailableText.setVisibility(View.VISIBLE);
			
			minAvailableText.setVisibility(View.GONE);
			minAvailableSeekBar.setVisibility(View.GONE);
			view.findViewById(R.id.tv_disk_usage_min_title).setVisibility(View.GONE);
			
		} else {
			notAvailableText.setVisibility(View.GONE);
			
			minAvailableText.setVisibility(View.VISIBLE);
			minAvailableSeekBar.setVisibility(View.VISIBLE);
			view.findViewById(R.id.tv_disk_usage_min_title).setVisibility(View.VISIBLE);
			
			int min = AppPreferences.getDiskUsageMinAvailable();
			minAvailableSeekBar.setProgress(min);
			
			// Scales the stored percentage to bytes; totalSpace is long, so the product does not
			// overflow int, e.g. min 10 of 32,000,000,000 gives 3,200,000,000.
			long customLimit = (min * totalSpace) / 100;
			
			// Percentage from 0 to 100 drawn as secondary progress, e.g. 8,000,000,000 of
			// 32,000,000,000 gives 25.
			int usedInPercentage = (int) (usedSpace * 100 / totalSpace);
			minAvailableSeekBar.setSecondaryProgress(usedInPercentage);
			
			minAvailableText.setText(context.getString(R.string.pref_disk_usage_min_available, min, ByteFormatter.formatFileSize(customLimit), ByteFormatter.formatFileSize(totalSpace)));
			// The listener is given the percentage so it can compare new positions with it without
			// recomputing.
			minAvailableSeekBar.setOnSeekBarChangeListener(new DiskUsageSeekListener(this, usedInPercentage));
		}
	}
}
