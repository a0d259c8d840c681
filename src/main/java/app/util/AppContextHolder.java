/*
 * Keeps one process-wide holder for the Application and its application Context, filled by attach
 * or, failing that, lazily by a reflective static call whose class and method names come from
 * StringDecoder. getInstance creates the single holder under double-checked locking, and
 * getPackageName reads through getContext. The static helpers read display metrics or look up
 * dimension resources by name; getFullHeight adds two such resources to the display height, each
 * adding 0 when not found.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

import decoder.StringDecoder;

public class AppContextHolder {
	private Context context;
	// 缓存Application对象
	private Application application;
	private static AppContextHolder instance;



	/**
	 * 获取系统屏幕的高
	 */
	public static int getScreenHeight(Context context) {
		// A null context gives 0 instead of throwing.
		if (context == null) {
			return 0;
		} else {
			return context.getResources().getDisplayMetrics().heightPixels;
		}
	}

	/**
	 * 获取系统屏幕的宽
	 */
	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		} else {
			return context.getResources().getDisplayMetrics().widthPixels;
		}
	}

	public static AppContextHolder getInstance() {
		if (instance == null) {
			synchronized (AppContextHolder.class) {
				if (instance == null)
					instance = new AppContextHolder();
			}
		}
		return instance;
	}

	private AppContextHolder() {
		super();
	}

	/**
	 * Calling this first fills both fields, so getApplication and getContext never take the
	 * reflective path; a null app throws at the next line.
	 */
	public void attach(Application app) {
		application = app;
		context = app.getApplicationContext();
	}

	public String getPackageName() {
		// If getContext returns null because the reflective lookup failed, this throws
		// NullPointerException.
		return getContext().getPackageName();
	}

	public Application getApplication() {
		// Any failure is swallowed and null is returned; the field stays null, so every later call
		// retries the reflection.
		if (application == null) {
			try {
				Class<?> targetClass = Class.forName(StringDecoder.decode("", ""));
				Method method = targetClass.getDeclaredMethod(StringDecoder.decode("", ""));
				// invoke(null) means the looked-up method must be static and take no arguments.
				application = (Application) method.invoke(null);
			} catch (Exception e) {}
		}
		return application;
	}

	public Context getContext() {
		// This fills only context, not application, so each getter may run its own reflective
		// lookup.
		if (context == null) {
			try {
				Class<?> targetClass = Class.forName(StringDecoder.decode("", ""));
				Method method = targetClass.getDeclaredMethod(StringDecoder.decode("", ""));
				Application app = (Application) method.invoke(null);
				context = app.getApplicationContext();
			} catch (Exception e) {}
		}
		return context;
	}

	/**
	 * 按名称查找尺寸资源的像素值，找不到时返回0
	 */
	public static int getResourceHeight(Context context) {
		int height = 0;
		// Unlike the screen helpers there is no null check here, so a null context throws.
		Resources res = context.getResources();
		int resourceId = res.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		// getIdentifier returns 0 when no resource of that name exists, so height stays 0.
		if (resourceId > 0) {
			height = res.getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * 按名称查找尺寸资源的像素值，找不到时返回0
	 */
	public static int getAdditionalResourceHeight(Context context) {
		int identifier = context.getResources().getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
	}


	/**
	 * 获取窗口的宽
	 */
	public static int getWindowWidth(Context context) {
		if (context == null) {
			return 0;
		} else {
			return context.getResources().getDisplayMetrics().widthPixels;
		}
	}

	public static int getFullHeight(Context context) {
		if (context == null) {
			return 0;
		} else {
			// For example, a height of 2000 pixels with resources of 0 and 80 gives 2000 + 0 + 80
			// = 2080.
			return context.getResources().getDisplayMetrics().heightPixels + getAdditionalResourceHeight(context) + getResourceHeight(context);
		}
	}
}
