/*
 * Checks that the type picker, opened with Bluetooth on, asks for Bluetooth admin and fine
 * location under request code 100, then hands a result back to it.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.gallador.rgb.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void typePickerAsksForBluetoothAndLocation() {
        Host.bluetoothOn();
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)));
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }
}
