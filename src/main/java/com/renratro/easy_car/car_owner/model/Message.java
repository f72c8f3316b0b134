/*
 * Holds one message-centre entry whose values are fixed in the constructor; title, content and
 * time have getters, while the id is stored without one.
 */
package com.renratro.easy_car.car_owner.model;

/**
 * 消息中心的一条消息
 */
public class Message {
	private String id;
	private String title;
	private String content;
	private String time;

	public Message(String id, String title, String content, String time) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
