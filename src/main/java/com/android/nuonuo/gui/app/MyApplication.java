/*
 * Keeps a static reference to the Application, set in onCreate, along with a list of open
 * activities that exit finishes all at once. addActivity first drops activities that are already
 * finishing, then adds the new one unless it is null or already in the list.
 */
package com.android.nuonuo.gui.app;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application，记录打开的Activity，退出时一并关闭
 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate has run, so getInstance returns null before that point.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		// Removal goes through the iterator, because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭容器中所有的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped rather than finished a second
			// time. The list is emptied afterwards either way.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
