/*
 * Represents a meal coupon: a Coupon with no car and no free flag, plus a number, status code,
 * name, content text and instructions. Its Parcel form is Coupon's seven values followed by its
 * own five. Its own CREATOR reads both parts back in that order and drops the car id and free
 * flag.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MealCoupon extends Coupon {
	/**
	 * These are the values for the status field; setStatus and the constructor accept any int, not
	 * only these four.
	 */
	public static final int COUPON_ACTIVE = 1;
	public static final int COUPON_NOT_ACTIVE = 0;
	public static final int COUPON_DRIVER_CARRYING = 2;
	public static final int COUPON_4S_CONSUME = 3;

	private String number;
	private int status;
	private String name;
	private String content;
	private String instructions;

	public MealCoupon(String id, String createDate, String expiryDate, int nominalValue, boolean isDisacrd, String number, int status, String name, String content,
			String instructions) {
		// The isDisacrd argument is stored as Coupon's expired flag. carId is always null and
		// isFree is always false for meal coupons.
		super(id, null, createDate, expiryDate, nominalValue, isDisacrd, false);
		this.number = number;
		this.status = status;
		this.name = name;
		this.content = content;
		this.instructions = instructions;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		if (null != this.content) {
			// Turns each two-character sequence of backslash followed by n into a real line break,
			// so "Rice" and "Soup" joined that way print on two lines. A null content is returned
			// as null, and toString still shows the raw text.
			return content.replace("\\n", "\n");
		} else {
			return content;
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	@Override
	public String toString() {
		return "MealCoupon [number=" + number + ", status=" + status + ", name=" + name + ", content=" + content + ", instructions=" + instructions + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields must come first, because createFromParcel reads Coupon's seven values
		// before number, status, name, content and instructions.
		super.writeToParcel(dest, flags);
		dest.writeString(number);
		dest.writeInt(status);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeString(instructions);
	}
	
	/**
	 * Declaring CREATOR here means a Parcel holding a MealCoupon is rebuilt as a MealCoupon, not
	 * as a plain Coupon.
	 */
	public static final Parcelable.Creator<MealCoupon> CREATOR = new Parcelable.Creator<MealCoupon>() {
		@Override
		public MealCoupon[] newArray(int size) {
			return new MealCoupon[size];
		}

		@Override
		public MealCoupon createFromParcel(Parcel source) {
			String id = source.readString();
			// carId written by Coupon, not used by meal coupons
			source.readString();
			String createDate = source.readString();
			String expiryDate = source.readString();
			int nominalValue = source.readInt();
			boolean isExpired = source.readInt() == 1;
			// isFree written by Coupon, always false for meal coupons
			source.readInt();
			String number = source.readString();
			int status = source.readInt();
			String name = source.readString();
			String content = source.readString();
			String instructions = source.readString();
			return new MealCoupon(id, createDate, expiryDate, nominalValue, isExpired, number, status, name, content, instructions);
		}
	};
}
