/*
 * Detects shakes from accelerometer events and reshuffles the folder adapter while the activity
 * shows the collage layout. Each event updates the magnitude and smoothed acceleration fields
 * stored on the activity, so state carries from one call to the next.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.FloatMath;

import com.galririx.ui.activities.MainFolderActivity;

public final class MainFolderShakeListener
    implements SensorEventListener
{

    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    public final void onSensorChanged(SensorEvent sensorevent)
    {
        float x = sensorevent.values[0];
        float y = sensorevent.values[1];
        float z = sensorevent.values[2];
        activity.mAccelLast = activity.mAccelCurrent;
        // This is the length of the acceleration vector. Taking the difference from the previous
        // length cancels the steady gravity part.
        activity.mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
        float delta = activity.mAccelCurrent - activity.mAccelLast;
        // The old value decays by 0.9 and the new change is added, so a single jolt fades while
        // repeated ones build up. For example, 1.0 followed by a change of 1.5 gives 2.4, which is
        // above the small-screen threshold of 2.
        activity.mAccel = 0.9F * activity.mAccel + delta;
        // Large screens need a stronger shake before the collage is reshuffled
        float threshold;
        // screenLayout masked with 0xf gives the screen size class, where 3 and above means large
        // or extra-large.
        if((0xf & activity.getApplicationContext().getResources().getConfiguration().screenLayout) >= 3)
            threshold = 7F;
        else
            threshold = 2.0F;
        if(activity.mAccel > threshold && activity.mAdapter != null && activity.mCurrentViewType == LayoutMode.Collage)
            activity.mAdapter.shuffle();
    }

    public MainFolderShakeListener(MainFolderActivity mainfolderactivity)
    {
        activity = mainfolderactivity;
    }

    final MainFolderActivity activity;
}
