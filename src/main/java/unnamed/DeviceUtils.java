package unnamed;

import android.content.pm.PackageManager;

import com.galririx.state.GalririxApplication;

import java.lang.reflect.Field;

/**
 * Utility class for android device.
 */
public class DeviceUtils {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Members)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/** The log. */
	private static Logger2 log = Logger2.getInstance("Business."
			+ DeviceUtils.class.getSimpleName());

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Lifecycle)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the API level (SDK version number) the current device is running.
	 * Reads Build.VERSION.SDK_INT by reflection, falls back to
	 * Build.VERSION.SDK, and returns 0 if neither can be read.
	 *
	 * @return the sdk int
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static int getSdkInt() {
		// Stays 0 when neither field can be read, so callers must treat 0 as unknown.
		int sdkInt = 0;
		Class classVersion;
		try {
			classVersion = Class.forName("android.os.Build$VERSION");
			try {
				Field SDK_INT = classVersion.getField("SDK_INT");
				// The field is static, so no instance is passed.
				sdkInt = SDK_INT.getInt(null);
			}
			// SDK_INT not available, fall back to the SDK string.
			catch (Exception e) {
				try {
					Field SDK = classVersion.getField("SDK");
					// A missing field or unparsable string is swallowed here and leaves 0.
					sdkInt = Integer.parseInt((String) SDK.get(null));
				} catch (Exception e1) {
				}
			}
		} catch (ClassNotFoundException e) {
			// Only a missing VERSION class is logged. Failures reading the fields are silent.
			log.errorWithCause(e.getMessage(), e);
		}

		return sdkInt;
	}

	/**
	 * Checks for camera.
	 *
	 * @return true, if successful
	 */
	public static boolean hasCamera() {
		// FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
		// camera returns false.
		return GalririxApplication.getInstance().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

}
