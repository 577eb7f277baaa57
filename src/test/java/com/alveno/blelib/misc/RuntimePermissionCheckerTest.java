/*
 * Checks that RuntimePermissionChecker requests a missing permission from its activity, and that
 * it reports the denied permissions to its callback only for a result carrying its own request
 * code.
 */
package com.alveno.blelib.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionCheckerTest {

	@Test
	public void reportsDeniedPermissionsOfItsOwnRequestOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RuntimePermissionChecker checker = new RuntimePermissionChecker(activity, null);
		ArrayList<String[]> denied = new ArrayList<>();
		String permission = Manifest.permission.ACCESS_FINE_LOCATION;

		// Robolectric grants nothing by default, so the check fails and the checker requests the
		// permission; the shadow activity records that request with its code.
		assertFalse(checker.checkPermission(permission, 0, (requestCode, granted, deniedPermissions) -> denied.add(deniedPermissions)));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

		// A result for a request code that is not the checker's own is left to others.
		assertFalse(checker.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED}));
		assertTrue(denied.isEmpty());

		// With the checker's own code the result is handled, and the callback is called once with
		// the requested permissions as the denied array.
		assertTrue(checker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED}));
		assertEquals(1, denied.size());
		assertArrayEquals(new String[] {permission}, denied.get(0));
	}
}
