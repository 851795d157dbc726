package com.bravedex.birdsbeep;

import com.bravedex.birdsbeep.database.DatabaseManager;
import com.bravedex.birdsbeep.util.MyService;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application and a new data folder, while the app's static
 * state outlives the test: reset() clears it. Call it in each test class's @Before.
 */
public final class TestSupport {

	public static void reset() throws Exception {
		set(DatabaseManager.class, "instance", null);
		set(DatabaseManager.class, "mDatabaseHelper", null);
		if (MyService.connection != null && MyService.connection.isConnected()) {
			MyService.connection.disconnect();
		}
		MyService.connection = null;
	}

	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
