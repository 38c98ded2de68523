/*
 * Stand-in for the install-tracking SDK's "rate this app" prompt (unnamed.RatingPrompt). It keeps its
 * answers in the app's own "Fiksu.ratingsDictionary" preferences and sends nothing anywhere.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatingPrompt {

	public final Context context;
	/** The app's label, or null when it has none. */
	public final String appName;

	/** Opens the app's store page and does not ask again. */
	public final DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			markRated();
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + context.getPackageName())));
		}
	};

	/** Does not ask again. */
	public final DialogInterface.OnClickListener noThanksListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			markRated();
		}
	};

	/** Starts the count of launches and days again. */
	public final DialogInterface.OnClickListener remindLaterListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ratings().edit().remove("Fiksu.numberOfLaunches").remove("Fiksu.firstLaunchedAt").commit();
		}
	};

	public RatingPrompt(Context context) {
		this.context = context;
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		appName = label != null ? label.toString() : null;
	}

	private SharedPreferences ratings() {
		return context.getSharedPreferences("Fiksu.ratingsDictionary", 0);
	}

	private void markRated() {
		ratings().edit().putBoolean("Fiksu.alreadyRated", true).commit();
	}
}
