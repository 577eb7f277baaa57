package com.alveno.blemanager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of the app's Application class for each test (by its "Test"
 * name). Tests share one class loader, so the default EventBus that the previous test's app
 * installed is dropped first: the app installs it once per process.
 */
public class TestSmartBondApplication extends SmartBondApplication {

	@Override
	public void onCreate() {
		try {
			Field instance = EventBus.class.getDeclaredField("defaultInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
