package com.alveno.blelib.misc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alveno.blelib.BleLibLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the user for runtime permissions on behalf of an activity and reports the result to a
 * callback. The activity must pass its {@code onRequestPermissionsResult} and
 * {@code onSaveInstanceState} calls to {@link #onRequestPermissionsResult} and {@link #saveState}.
 */
public class RuntimePermissionChecker {

	public static final String TAG = "RuntimePermissionChecker";

	/** Request code of the permission requests made by this class (16 bits, as FragmentActivity requires). */
	public static final int REQUEST_CODE = 0x7250;

	private static final String STATE_PERMISSIONS = TAG + ".permissions";
	private static final String STATE_RATIONALE = TAG + ".rationale";

	/**
	 * Receives the result of a permission request.
	 */
	public interface PermissionRequestCallback {
		/**
		 * @param requestCode the request code
		 * @param grantedPermissions the permissions granted
		 * @param deniedPermissions the permissions denied, or {@code null} if all were granted
		 */
		void onPermissionRequestResult(int requestCode, String[] grantedPermissions, String[] deniedPermissions);
	}

	private Activity activity;
	/** Permissions of the pending request, or null if none is pending. */
	private String[] pendingPermissions;
	/** Callbacks of the pending request. They can't be saved, so they are lost when the activity is recreated. */
	private ArrayList<PermissionRequestCallback> callbacks = new ArrayList<>();
	/** Rationale shown before the pending request, or 0 if the request is not waiting for it. */
	private int rationaleResId;

	public RuntimePermissionChecker(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		if (savedInstanceState != null) {
			pendingPermissions = savedInstanceState.getStringArray(STATE_PERMISSIONS);
			rationaleResId = savedInstanceState.getInt(STATE_RATIONALE);
			// The rationale dialog closed with the old activity.
			if (pendingPermissions != null && rationaleResId != 0)
				showRationale();
		}
	}

	public void saveState(Bundle outState) {
		outState.putStringArray(STATE_PERMISSIONS, pendingPermissions);
		outState.putInt(STATE_RATIONALE, rationaleResId);
	}

	/**
	 * Checks a permission and, if it is not granted, asks the user for it. If Android says so, the
	 * rationale is shown in a dialog first. The result goes to the callback.
	 * @param permission the permission
	 * @param rationaleResId the rationale string, or 0 for none
	 * @param callback the callback for the result, or {@code null}
	 * @return {@code true} if the permission is granted already (the callback is not called)
	 */
	public boolean checkPermission(String permission, @StringRes int rationaleResId, PermissionRequestCallback callback) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		if (pendingPermissions != null) {
			// Android runs one request at a time. A call for the pending permission waits for its
			// result; another permission is reported denied.
			if (Arrays.asList(pendingPermissions).contains(permission)) {
				if (callback != null)
					callbacks.add(callback);
			} else if (callback != null)
				callback.onPermissionRequestResult(REQUEST_CODE, new String[0], new String[] { permission });
			return false;
		}
		pendingPermissions = new String[] { permission };
		if (callback != null)
			callbacks.add(callback);
		if (rationaleResId != 0 && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			this.rationaleResId = rationaleResId;
			showRationale();
		} else
			requestPermissions();
		return false;
	}

	/**
	 * Handles the result of a permission request.
	 * @return {@code true} if the request was made by this checker, {@code false} otherwise
	 */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE)
			return false;
		if (pendingPermissions == null)
			return true;
		ArrayList<String> granted = new ArrayList<>();
		ArrayList<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length && i < grantResults.length; i++)
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		// An interrupted request has empty arrays. Its permissions count as denied.
		if (permissions.length == 0)
			denied.addAll(Arrays.asList(pendingPermissions));
		if (BleLibLog.PERMISSION)
			Log.d(TAG, "Granted " + granted + ", denied " + denied);

		String[] grantedPermissions = granted.toArray(new String[0]);
		String[] deniedPermissions = denied.isEmpty() ? null : denied.toArray(new String[0]);
		ArrayList<PermissionRequestCallback> list = new ArrayList<>(callbacks);
		pendingPermissions = null;
		callbacks.clear();
		for (PermissionRequestCallback callback : list)
			callback.onPermissionRequestResult(requestCode, grantedPermissions, deniedPermissions);
		return true;
	}

	private void showRationale() {
		// The request is made when the user has read the rationale, so the dialog can't be cancelled.
		new AlertDialog.Builder(activity)
				.setMessage(rationaleResId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					rationaleResId = 0;
					requestPermissions();
				})
				.show();
	}

	private void requestPermissions() {
		if (BleLibLog.PERMISSION)
			Log.d(TAG, "Request " + Arrays.toString(pendingPermissions));
		ActivityCompat.requestPermissions(activity, pendingPermissions, REQUEST_CODE);
	}
}
