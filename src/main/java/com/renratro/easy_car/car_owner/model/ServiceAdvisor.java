/*
 * Immutable record of one service advisor: id, head image URL, name and phone number are fixed by
 * the constructor and only read back through getters.
 */
package com.renratro.easy_car.car_owner.model;

public class ServiceAdvisor {

	private String id;
	private String headImageUrl;
	private String name;
	private String phoneNumber;

	public ServiceAdvisor(String id, String headImageUrl, String name,
			String phoneNumber) {
		super();
		this.id = id;
		this.headImageUrl = headImageUrl;
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getId() {
		return id;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public String toString() {
		// The text label here reads "Consultant" rather than the class name, so log searches
		// should use that word.
		return "Consultant [id=" + id + ", headImageUrl=" + headImageUrl
				+ ", name=" + name + ", phoneNumber=" + phoneNumber + "]";
	}

}
