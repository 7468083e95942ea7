/*
 * Keeps a list of activities used as a stack, with the last one added on top, reached through a
 * lazily created static instance. addActivity pushes an activity; the remove methods finish and
 * pop from the top; exit finishes every activity and then ends the process.
 */
package com.fennetra.tmzs.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

	private SysApplication() {
	}

	public static SysApplication instance;
	private List<Activity> mlist = new LinkedList<Activity>();
	public Activity activity = null;

	public static synchronized SysApplication getSysAppInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}
	// addActivity方法
	public void addActivity(Activity activity) {
		mlist.add(activity);
	}
	// 获取栈顶的Activity
	public Activity getActivity() {
		// When the list is empty, returns the activity cached by the last successful call, or null
		// if there never was one.
		if (mlist.size() > 0) {
			//将mList中最后一个activity对象赋值给activity
			activity = mlist.get(mlist.size() - 1);
		}
		return activity;
	}

	// 把栈顶的Activity从栈中移除
	public void removeActivity() {
		if (mlist.size() > 0) {
			mlist.remove(mlist.size() - 1);
		}
	}
	
	/**
	 * Needs at least two entries, because get(size-1) throws on an empty list. Each step finishes
	 * the top activity before popping it.
	 */
	public void removeTwoActivity() {
		for (int i = 0; i < 2; i++) {
			mlist.get(mlist.size() - 1).finish();
			removeActivity();
		}
	}
	
	/**
	 * Needs at least number entries, or get(-1) throws partway through. Each step finishes the top
	 * activity, then pops it.
	 */
	public void removeActivity(int number) {
		for (int i = 0; i < number; i++) {
			mlist.get(mlist.size() - 1).finish();
			removeActivity();
		}
	}

	// 关闭每一个list内的activity
	public void exit() {
		try {
			for (Activity activity : mlist) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if finishing an activity throws, so the process always exits with status
			// 0.
			System.exit(0);
		}
	}

	// 重写onLowMemory()方法，内存过低时回收内存
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
