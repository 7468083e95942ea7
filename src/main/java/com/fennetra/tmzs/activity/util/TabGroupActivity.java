/*
 * Keeps idList as a stack of child ids in start order. startChildActivity pushes an id, or moves
 * it to the top, and shows its window. finishFromChild pops the top child, destroys it and shows
 * the one below, or finishes the group when only the root remains.
 */
package com.fennetra.tmzs.activity.util;

import java.util.ArrayList;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 标签页内的界面组：子界面通过LocalActivityManager启动并显示最新的一个，子界面结束时回到上一个
 */
public class TabGroupActivity extends ActivityGroup {

	private ArrayList<String> idList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 启动子界面并显示它；同一id再次启动时不重复入栈
	 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent);
		if (window != null) {
			// Removing and then adding moves an existing id to the end, so the same id never
			// appears twice.
			idList.remove(id);
			idList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * 子界面结束时销毁它并显示上一个子界面；根界面结束时结束整个组
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = idList.size() - 1;
		// For example, idList [A] gives index 0 and the whole group finishes, while [A, B]
		// destroys B and shows A again.
		if (index < 1) {
			finish();
			return;
		}
		manager.destroyActivity(idList.remove(index), true);
		String lastId = idList.get(index - 1);
		Intent lastIntent = manager.getActivity(lastId).getIntent();
		setContentView(manager.startActivity(lastId, lastIntent).getDecorView());
	}
}
