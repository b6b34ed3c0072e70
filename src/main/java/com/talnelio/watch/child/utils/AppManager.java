/*
 * newInstance gives one instance for the whole process, which holds the activities added through
 * addActivity. finishActivity removes one of them; finishAll finishes all of them and clears the
 * stack. All access to the stack is synchronized on that instance.
 */
package com.talnelio.watch.child.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens, so one can be closed by reference and all of them at logout.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager newInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public String getClassName(Activity activity) {
		return activity.getClass().getName();
	}

	/**
	 * Finishes the activity and takes it off the stack.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// An activity already finishing is not asked to finish again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every activity on the stack and empties it.
	 */
	public synchronized void finishAll() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The stack is cleared after the loop, because removing entries inside a for-each over the
		// Stack would throw ConcurrentModificationException.
		activityStack.clear();
	}
}
