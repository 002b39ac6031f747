package com.syvitra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.syvitra.db.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The phone's part, as a device would give it: BLE reported, the adapter on, and the SDK-sandbox
 * check that Robolectric's ActivityThread cannot answer switched off. Also drops the database
 * helper that a previous test's application left behind.
 */
public final class Host {

	public static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS",
				Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
						new Class<?>[] { FeatureFlags.class }, (p, m, a) -> Boolean.FALSE));
		DataBaseHelper.dbHelper = null;
		return app;
	}
}
