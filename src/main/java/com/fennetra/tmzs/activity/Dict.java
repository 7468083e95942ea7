/*
 * Holds one spinner choice: getId gives the value that is submitted, and toString gives the text
 * that is shown.
 */
package com.fennetra.tmzs.activity;

/**
 * 下拉框选项：id为提交值，name为显示文字
 */
public class Dict {
	/**
	 * Neither field is checked, so a null id or name is stored as given.
	 */
	private String id;
	private String name;

	public Dict(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/**
	 * ArrayAdapter shows toString(), so the spinner lists the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
