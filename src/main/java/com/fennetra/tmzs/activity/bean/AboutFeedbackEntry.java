/*
 * Plain holder for one feedback message: title, content, contact person and phone. Each is a
 * String that stays null until its setter runs, and none is checked.
 */
package com.fennetra.tmzs.activity.bean;

public class AboutFeedbackEntry {
	private String title;		//标题
	private String content;		//内容
	private String person;		//联系人
	private String tel;		//电话

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
