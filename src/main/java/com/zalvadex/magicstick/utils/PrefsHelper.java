/*
 * Wraps SharedPreferences access: the methods that take a file name open that file in private mode
 * and write with commit. putValue and getValue always use the file named "point" and choose the
 * typed call from the runtime type of the value or default. putValue saves through ApplyCompat,
 * which calls Editor.apply when reflection finds it and commit otherwise.
 */
package com.zalvadex.magicstick.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {

	@SuppressLint("NewApi")
	public static void putValue(Context context, String key, Object value) {
		SharedPreferences preferences = context.getSharedPreferences("point", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// value must not be null, because the last branch calls toString on it; any type not
		// listed, such as Double, is stored as its string, so 1.5 is saved as "1.5".
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		ApplyCompat.apply(editor);
	}

	@SuppressWarnings("boxing")
	@SuppressLint("NewApi")
	public static Object getValue(Context context, String key, Object defaultObject) {
		SharedPreferences preferences = context.getSharedPreferences("point", Context.MODE_PRIVATE);
		// The default's type picks the typed read, and the stored entry must have the same type or
		// SharedPreferences throws ClassCastException.
		if (defaultObject instanceof String) {
			return preferences.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return preferences.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return preferences.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return preferences.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Double) {
			// A Double default reads a String, so a 1.5 saved by putValue comes back as the String
			// "1.5"; any other default type, including null, yields null.
			return preferences.getString(key, "" + defaultObject);

		}
		return null;
	}

	public static void putInt(Context context, String name, String key,
			int value) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		editor.putInt(key, value);
		// commit writes before returning on the calling thread; its boolean result is ignored
		// here, as in the other put methods.
		editor.commit();

	}

	public static void putString(Context context, String name, String key,
			String value) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		editor.putString(key, value);
		editor.commit();

	}

	public static void putBoolean(Context context, String name,
			String key, boolean value) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	public static void putLong(Context context, String name,
			String key, long value) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		editor.putLong(key, value);
		editor.commit();

	}

	public static boolean getBoolean2(Context context, String name,
			String key, boolean defValue) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return setting.getBoolean(key, defValue);
	}

	public static int getInt2(Context context, String name, String key,
			int defValue) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return setting.getInt(key, defValue);

	}

	public static String getString2(Context context, String name, String key,
			String defValue) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return setting.getString(key, defValue);

	}

	public static long getLong2(Context context, String name,
			String key) {
		SharedPreferences setting = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Unlike the other getters, this one has no default parameter; unset keys read as 0.
		return setting.getLong(key, 0);

	}

	// Uses apply() when available, otherwise falls back to commit()
	@SuppressLint("NewApi")
	private static class ApplyCompat{
		/**
		 * Looked up once, when ApplyCompat is first used; null when Editor has no public apply
		 * method.
		 */
		private static final Method applyMethod = findApplyMethod();
		private static Method findApplyMethod() {
			try {
			    Class<?> cls = SharedPreferences.Editor.class;
			    return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			    return null;
			}
			}
		
		public static void apply(Editor editor) {
			try {
			    // On success this returns without committing; any of the three caught exceptions
			    // falls through to commit, so the edit is still written.
			    if (applyMethod != null) {
			        applyMethod.invoke(editor);
			        return;
			    }
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
			}
		
	}


	
}
