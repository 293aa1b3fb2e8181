/*
 * Tracks activities in a static stack so they can be finished one at a time, by class, or all
 * together on exit. Activities are pushed by addActivity, removed by finishActivity(Activity), and
 * dropped by finishAllActivity or clearStack. finishActivity() finishes the top activity but
 * leaves it in the stack.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.app.Activity;
import android.content.Context;

import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 管理Activity的类
 * 
 */
public class AppExitManager {
	/**
	 * Activity的栈实现
	 */
	private static Stack<Activity> mActivityStack;
	/**
	 * 单例模式实现(单空模式建议大家将线程安全考虑在内 这里不做强制线程安全)
	 */
	private static AppExitManager mAppExitManager;

	/**
	 * 私有化构造器
	 */
	private AppExitManager() {
		if (mActivityStack == null) {
			mActivityStack = new Stack<Activity>();
		}
	}

	/**
	 * 获取单例对象
	 */
	public static AppExitManager getInstance() {
		if (mAppExitManager == null) {
			mAppExitManager = new AppExitManager();
		}
		return mAppExitManager;
	}

	/**
	 * 将某个Activity的实例添加到管理栈
	 */
	public void addActivity(Activity activity) {
		HiLog.i("--tag7--add activity to stack, activity is: " + activity);
		// There is no duplicate check, so the same activity can be pushed more than once.
		mActivityStack.add(activity);
	}

	/**
	 * 获取当前最后一个Activity
	 * 
	 * @return 返回值可能存在为空的情况 需要外界根据不同的业务逻辑进行对应的处理。(比如isFinishing)
	 */
	public Activity currentActivity() {
		// On an empty stack, Stack.lastElement throws NoSuchElementException rather than returning
		// null.
		Activity activity = mActivityStack.lastElement();
		return activity;
	}

	/**
	 * 结束掉栈顶的Activity
	 */
	public void finishActivity() {
		// The top activity is finished but stays in the stack until it is removed or cleared.
		Activity activity = mActivityStack.lastElement();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 结束掉某个Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			try {
				// Removes only the first equal entry.
				mActivityStack.remove(activity);
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结束掉某类所有Activity
	 * 
	 * @param cls
	 *            Activity的类类型
	 */
	public void finishActivity(Class<?> cls) {
		// iterate over a copy, finishActivity(Activity) removes from the stack
		for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
			// Matches the exact class only; subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束掉所有的Activity
	 */

	public void finishAllActivity() {
		HiLog.d("Finish all activity:" + mActivityStack.size());
		// Finishes bottom to top. Each failure is caught separately so the remaining activities
		// are still finished, and the stack is cleared afterwards.
		for (int i = 0, size = mActivityStack.size(); i < size; i++) {
			try {
				if (mActivityStack.get(i) != null) {
					mActivityStack.get(i).finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mActivityStack.clear();

	}

	/**
	 * 仅仅清理栈中的Activity，不执行finish函数。
	 * 
	 */
	public void clearStack() {
		HiLog.i("--tag7--clear activity stack--" + mActivityStack.size());
		mActivityStack.clear();
		HiLog.i("--tag7--stachk num is: " + mActivityStack.size());
	}

	/**
	 * 退出SDK
	 */
	public void appExit(Context context) {
		try {
			finishAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
