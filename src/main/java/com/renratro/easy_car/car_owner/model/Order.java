/*
 * Models one service order as a Parcelable value; most fields are set only by the constructor, and
 * only note, payAmount and the collection-for-others flag change afterwards. Three getters
 * classify the order by searching its number for marker letters, and getOrderStateString turns a
 * state code into a localized label through the app's string resources. writeToParcel and
 * CREATOR.createFromParcel must write and read the same fields in the same order, since a Parcel
 * carries no field names. equals and hashCode compare the same subset of fields, and
 * OrderTimeComparator sorts orders by their start-time string.
 */
package com.renratro.easy_car.car_owner.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.tools.MyLog;

import java.util.Comparator;

@SuppressLint("ParcelCreator")
public class Order implements Parcelable{
	/**
	 * State codes stored in state and turned into labels by getOrderStateString; any value not
	 * listed here, such as 9, gets a null label.
	 */
	public static final int ORDER_TO_BE_CONFIRMED = 0;
	public static final int ORDER_CAR_OWNER_CANCELED = 1;
	public static final int ORDER_4S_CONFIRMED = 2;
	public static final int ORDER_SA_CONFIRMED = 3;
	public static final int ORDER_DRIVER_CONFIRMED = 4;
	public static final int ORDER_IS_DRIVERING = 5;
	public static final int ORDER_DRIVER_DRIVE_END = 6;
	public static final int ORDER_WAITING_FOR_PAYMENT = 7;
	public static final int ORDER_4S_REJECT_ORDER = 8;
	public static final int ORDER_ALREADY_PAID = 10;
	/**
	 * The single value of orderIsCollectionForOthers for which order4sConfirmed returns true.
	 */
	private static final int COLLECTION_FOR_OTHERS_DEFUALT = 2;
	
	/**
	 * Results of three separate number-based classifiers: getSendType returns the 4S/home pair,
	 * getMaintainType the maintain/normal pair, and getCollaborateType the
	 * collaborate/non-collaborate pair, each falling back to TYPE_UNKNOWN.
	 */
	public static enum OrderType{
		TYPE_UNKNOWN,
		TYPE_SEND_TO_4S,
		TYPE_SEND_TO_HOME,
		TYPE_MAINTAIN,
		TYPE_NORMAL,
		TYPE_COLLABORATE,
		TYPE_NON_COLLABORATE
	}
	
	private String id;
	private String number;
	private String note;
	/**
	 * Holds one of the ORDER_* codes; it travels through a Parcel as a decimal string rather than
	 * as an int.
	 */
	private int state;
	private String serviceId;
	private String serviceName;
	private String carBrand;
	private String carPlateNumber;
	private String orderStarTime;
	private String iconName;
	private String carid;
	private double tradingAmount;
	private String advisorName;
	private String advisorMobile;
	private String driverName;
	private String driverMobile;
	private String serviceConfirmTime;
	private String driverConfirmTime;
	private String driverStartDriveTime;
	private String driverEndDriveTime;
	private String serviceReceiveCarTime;
	private String orderPaidTime;
	private String orderUserSubscribeSendTime;
	private String orderUserSubscribeSendAddress;
	private String serviceAddress;
	private float driveDistance;
	/**
	 * Kept as a string, unlike tradingAmount and orderCollectionForOthersAmount, which are
	 * doubles; it is the only amount with a setter.
	 */
	private String payAmount;
	/**
	 * Not a constructor argument, so it stays 0 until setOrderIsCollectionForOthers or parcel
	 * reading sets it.
	 */
	private int orderIsCollectionForOthers;
	private double orderCollectionForOthersAmount;
	/**
	 * Stores every argument as given, with no null or range checks; note and
	 * orderIsCollectionForOthers are not parameters and must be set afterwards. The distance
	 * parameter lands in driveDistance, and tradingAmount and orderCollectionForOthersAmount are
	 * adjacent doubles, so the compiler cannot catch them being passed in swapped order.
	 */
	public Order(String id,
			String number, int state,
			String serviceName, String serviceId,
			String carBrand, String carPlateNumber,
			String orderStarTime, String iconName,
			double tradingAmount,double orderCollectionForOthersAmount, String carid,
			String advisorName, String advisorMobile,
			String driverName, String driverMobile,
			String serviceConfirmTime,String driverConfirmTime, String driverStartDriveTime,
			String driverEndDriveTime, String serviceReceiveCarTime, String orderPaidTime,
			String orderUserSubscribeSendTime, String orderUserSubscribeSendAddress, String serviceAddress, float distance,
			String payAmount) {	
		this.id = id;
		this.number = number;
		this.state = state;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.carBrand = carBrand;
		this.carPlateNumber = carPlateNumber;
		this.orderStarTime = orderStarTime;
		this.iconName = iconName;
		this.tradingAmount = tradingAmount;
		this.orderCollectionForOthersAmount = orderCollectionForOthersAmount;
		this.carid = carid;
		this.advisorName = advisorName;
		this.advisorMobile = advisorMobile;
		this.driverName = driverName;
		this.driverMobile = driverMobile;
		this.serviceConfirmTime = serviceConfirmTime;
		this.driverConfirmTime = driverConfirmTime;
		this.driverStartDriveTime = driverStartDriveTime;
		this.driverEndDriveTime = driverEndDriveTime;
		this.serviceReceiveCarTime =serviceReceiveCarTime;
		this.orderPaidTime = orderPaidTime;
		this.orderUserSubscribeSendTime = orderUserSubscribeSendTime;
		this.orderUserSubscribeSendAddress = orderUserSubscribeSendAddress;
		this.serviceAddress = serviceAddress;
		this.driveDistance = distance;
		this.payAmount = payAmount;
	}
	
	public String getIconName() {
		return iconName;
	}

	/**
	 * "R" is searched for before "S" anywhere in the number, so a number containing both, such as
	 * "RS12", gives TYPE_SEND_TO_4S; a null or empty number gives TYPE_UNKNOWN.
	 */
	public OrderType getSendType(){
		if (TextUtils.isEmpty(number)){
			return OrderType.TYPE_UNKNOWN;
		}
		
		return number.indexOf("R") != -1 ? OrderType.TYPE_SEND_TO_4S
				: number.indexOf("S") != - 1 ? OrderType.TYPE_SEND_TO_HOME : OrderType.TYPE_UNKNOWN;
	}
	
	/**
	 * Same search pattern with "M" taking precedence over "O"; a number with neither letter, such
	 * as "123", gives TYPE_UNKNOWN.
	 */
	public OrderType getMaintainType() {
		if (TextUtils.isEmpty(number)) {
			return OrderType.TYPE_UNKNOWN;
		}

		return number.indexOf("M") != -1 ? OrderType.TYPE_MAINTAIN
				: number.indexOf("O") != -1 ? OrderType.TYPE_NORMAL : OrderType.TYPE_UNKNOWN;
	}

	/**
	 * "C" is checked before "N", and an empty number gives TYPE_UNKNOWN.
	 */
	public OrderType getCollaborateType() {
		if (TextUtils.isEmpty(number)) {
			return OrderType.TYPE_UNKNOWN;
		}

		return number.indexOf("C") != -1 ? OrderType.TYPE_COLLABORATE
				: number.indexOf("N") != -1 ? OrderType.TYPE_NON_COLLABORATE : OrderType.TYPE_UNKNOWN;
	}
	
	public double getOrderCollectionForOthersAmount() {
		return orderCollectionForOthersAmount;
	}
	
	/**
	 * True only when the collection flag equals COLLECTION_FOR_OTHERS_DEFUALT (2); an Order fresh
	 * from the constructor holds 0 and so returns false.
	 */
	public boolean order4sConfirmed() {
		return orderIsCollectionForOthers == COLLECTION_FOR_OTHERS_DEFUALT;
	}
	
	public void setOrderIsCollectionForOthers(int orderIsCollectionForOthers) {
		this.orderIsCollectionForOthers = orderIsCollectionForOthers;
	}
	
	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public float getDriveDistance() {
		return driveDistance;
	}
	
	public String getOrderUserSubscribeSendTime() {
		return orderUserSubscribeSendTime;
	}
	
	public String getServiceAddress() {
		return serviceAddress;
	}

	public String getId() {
		return id;
	}
	
	public String getNumber() {
		return number;
	}

	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public int getState() {
		return state;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	
	public String getCarBrand() {
		return carBrand;
	}
	
	public String getCarPlateNumber() {
		return carPlateNumber;
	}
	
	public String getOrderStarTime() {
		return orderStarTime;
	}
	
	public double getTradingAmount() {
		return tradingAmount;
	}

	public String getCarid() {
		return carid;
	}

	public String getAdvisorName() {
		return advisorName;
	}

	public String getAdvisorMobile() {
		return advisorMobile;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverMobile() {
		return driverMobile;
	}

	public String getServiceConfirmTime() {
		return serviceConfirmTime;
	}

	public String getDriverConfirmTime() {
		return driverConfirmTime;
	}

	public String getDriverStartDriveTime() {
		return driverStartDriveTime;
	}

	public String getDriverEndDriveTime() {
		return driverEndDriveTime;
	}

	public String getServiceReceiveCarTime() {
		return serviceReceiveCarTime;
	}

	public String getOrderPaidTime() {
		return orderPaidTime;
	}
	
	/**
	 * Static form of the "R" test in getSendType but without its empty check, so number must be
	 * non-null or indexOf throws NullPointerException; an empty string returns false.
	 */
	public static boolean isSendTo4s(String number) {
		return number.indexOf("R") != -1;
	}
	
	public String getOrderUserSubscribeSendAddress() {
		return orderUserSubscribeSendAddress;
	}
	
	@Override
	public String toString() {
		// Lists identity, car, contact, time and amount fields but leaves out note, payAmount,
		// driveDistance, the addresses and the collection flag.
		return "Order [id=" + id + ", number=" + number + ", state=" + state
				+ ", serviceName=" + serviceName + ", serviceId=" + serviceId
				+ ", carBrand=" + carBrand + ", carPlateNumber="
				+ carPlateNumber + ", orderStarTime=" + orderStarTime
				+ ", iconName=" + iconName + ", tradingAmount="
				+ tradingAmount + ", orderCollectionForOthersAmount=" + orderCollectionForOthersAmount + ", carid=" + carid
				+ ", advisorName=" + advisorName + ", advisorMobile="
				+ advisorMobile + ", driverName=" + driverName
				+ ", driverMobile=" + driverMobile + ", serviceConfirmTime="
				+ serviceConfirmTime + ", driverConfirmTime="
				+ driverConfirmTime + ", driverStartDriveTime="
				+ driverStartDriveTime + ", driverEndDriveTime="
				+ driverEndDriveTime + ", serviceReceiveCarTime="
				+ serviceReceiveCarTime + ", orderPaidTime=" + orderPaidTime
				+ "]";
	}
	
	/**
	 * Looks the label up through the given Context's resources on each call; an unknown code is
	 * logged through MyLog and yields null, so callers that display the result must handle null.
	 */
	public static String getOrderStateString(Context context, int orderState) {
		Resources res = context.getResources();
		String string = null;

		switch (orderState) {
		case ORDER_TO_BE_CONFIRMED:
			string = res
					.getString(R.string.order_state_wait_for_ensure);
			break;
		case ORDER_4S_REJECT_ORDER:
			string = res.getString(R.string.order_status_4s_reject_order);
			break;
		case ORDER_CAR_OWNER_CANCELED:
			string = res.getString(R.string.order_state_user_canceled);
			break;
		case ORDER_4S_CONFIRMED:
			string = res.getString(R.string.order_state_4s_confirmed);
			break;
		case ORDER_SA_CONFIRMED:
			string = res.getString(R.string.order_state_sa_confirmed);
			break;
		case ORDER_DRIVER_CONFIRMED:
			string = res.getString(R.string.order_state_driver_confirmed);
			break;
		case ORDER_IS_DRIVERING:
			string = res.getString(R.string.order_state_driver_is_driving);
			break;
		case ORDER_DRIVER_DRIVE_END:
			string = res.getString(R.string.order_state_driver_drive_end);
			break;
		case ORDER_WAITING_FOR_PAYMENT:
			string = res.getString(R.string.order_state_wait_for_payment);
			break;
		case ORDER_ALREADY_PAID:
			string = res.getString(R.string.order_status_paid);
			break;
		default:
			MyLog.e("Order", "Unknown status:" + orderState);
			break;
		}

		return string;
	}
	
	public static final Creator<Order> CREATOR = new Creator<Order>() {

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}

		@Override
		public Order createFromParcel(Parcel source) {
			// Reads fields in exactly the order writeToParcel writes them; moving, adding or
			// removing one on either side shifts every later read.
			final String id = source.readString();
			final String number = source.readString();
			// State was written as a string, so it is parsed back; a null or non-numeric string
			// here throws NumberFormatException.
			final int state = Integer.parseInt(source.readString());
			final String serviceName = source.readString();
			final String serviceId = source.readString();
			final String carBrand = source.readString();
			final String carPlateNumber = source.readString();
			final String orderStarTime = source.readString();
			final String iconName = source.readString();
			final double tradingAmount = source.readDouble();
			final double orderCollectionForOthersAmount = source.readDouble();
			final String carId = source.readString();
			final String advisorName = source.readString();
			final String advisorMobile = source.readString();
			final String driverName = source.readString();
			final String driverMobile = source.readString();
			final String serviceConfirmTime = source.readString();
			final String driverConfirmTime = source.readString();
			final String driverStartDriveTime = source.readString();
			final String driverEndDriveTime = source.readString();
			final String serviceReceiveCarTime = source.readString();
			final String orderPaidTime = source.readString();
			final String orderUserSubscribeSendTime = source.readString();
			final String orderUserSubscribeSendAddress = source.readString();
			final String serviceAddress = source.readString();
			final float driveDistance = source.readFloat();
			final String payAmount = source.readString();
			final String note = source.readString();
			Order order = new Order(id, 
					number, 
					state,	
					serviceName, 
					serviceId,
					carBrand, 
					carPlateNumber,
					orderStarTime, 
					iconName,
					tradingAmount,
					orderCollectionForOthersAmount, 
					carId,
					advisorName, 
					advisorMobile,
					driverName, 
					driverMobile,
					serviceConfirmTime,
					driverConfirmTime, 
					driverStartDriveTime,
					driverEndDriveTime, 
					serviceReceiveCarTime,
					orderPaidTime,
					orderUserSubscribeSendTime,
					orderUserSubscribeSendAddress,
					serviceAddress,
					driveDistance,
					payAmount);
			// The constructor has no slots for note or the collection flag, so they are read last
			// and applied through setters, matching the last two writes.
			order.setNote(note);
			order.setOrderIsCollectionForOthers(source.readInt());
			return order;
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(number);
		// Written by string concatenation, so ORDER_SA_CONFIRMED goes out as "3" and
		// createFromParcel turns it back into 3 with Integer.parseInt.
		dest.writeString("" + state);
		dest.writeString(serviceName);
		dest.writeString(serviceId);
		dest.writeString(carBrand);
		dest.writeString(carPlateNumber);
		dest.writeString(orderStarTime);
		dest.writeString(iconName);
		dest.writeDouble(tradingAmount);
		dest.writeDouble(orderCollectionForOthersAmount);
		dest.writeString(carid);
		dest.writeString(advisorName);
		dest.writeString(advisorMobile);
		dest.writeString(driverName);
		dest.writeString(driverMobile);
		dest.writeString(serviceConfirmTime);
		dest.writeString(driverConfirmTime);
		dest.writeString(driverStartDriveTime);
		dest.writeString(driverEndDriveTime);
		dest.writeString(serviceReceiveCarTime);
		dest.writeString(orderPaidTime);
		dest.writeString(orderUserSubscribeSendTime);
		dest.writeString(orderUserSubscribeSendAddress);
		dest.writeString(serviceAddress);
		dest.writeFloat(driveDistance);
		dest.writeString(payAmount);
		dest.writeString(note);
		dest.writeInt(orderIsCollectionForOthers);
	}

	@Override
	public int hashCode() {
		// Combines exactly the fields equals compares in a multiply-by-31 chain, so equal orders
		// produce equal hashes; note, payAmount, driveDistance, serviceAddress, the subscribe send
		// time and address and the collection flag affect neither.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((advisorMobile == null) ? 0 : advisorMobile.hashCode());
		result = prime * result
				+ ((advisorName == null) ? 0 : advisorName.hashCode());
		result = prime * result
				+ ((carBrand == null) ? 0 : carBrand.hashCode());
		result = prime * result
				+ ((carPlateNumber == null) ? 0 : carPlateNumber.hashCode());
		result = prime * result + ((carid == null) ? 0 : carid.hashCode());
		result = prime * result
				+ ((driverConfirmTime == null) ? 0 : driverConfirmTime.hashCode());
		result = prime
				* result
				+ ((driverEndDriveTime == null) ? 0 : driverEndDriveTime
						.hashCode());
		result = prime * result
				+ ((driverMobile == null) ? 0 : driverMobile.hashCode());
		result = prime * result
				+ ((driverName == null) ? 0 : driverName.hashCode());
		result = prime
				* result
				+ ((driverStartDriveTime == null) ? 0 : driverStartDriveTime
						.hashCode());
		result = prime * result + ((iconName == null) ? 0 : iconName.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		long temp;
		// A double is folded into an int by XORing the high and low 32 bits of its bit pattern,
		// the same way Double.hashCode does.
		temp = Double.doubleToLongBits(orderCollectionForOthersAmount);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((orderPaidTime == null) ? 0 : orderPaidTime.hashCode());
		result = prime * result
				+ ((orderStarTime == null) ? 0 : orderStarTime.hashCode());
		result = prime
				* result
				+ ((serviceConfirmTime == null) ? 0 : serviceConfirmTime
						.hashCode());
		result = prime * result
				+ ((serviceId == null) ? 0 : serviceId.hashCode());
		result = prime * result
				+ ((serviceName == null) ? 0 : serviceName.hashCode());
		result = prime
				* result
				+ ((serviceReceiveCarTime == null) ? 0 : serviceReceiveCarTime
						.hashCode());
		result = prime * result + state;
		temp = Double.doubleToLongBits(tradingAmount);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares field by field, treats two null strings as equal and requires the exact same
		// class, so an instance of a subclass never equals a plain Order.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Order other = (Order) obj;
		if (advisorMobile == null) {
			if (other.advisorMobile != null)
				return false;
		} else if (!advisorMobile.equals(other.advisorMobile))
			return false;
		if (advisorName == null) {
			if (other.advisorName != null)
				return false;
		} else if (!advisorName.equals(other.advisorName))
			return false;
		if (carBrand == null) {
			if (other.carBrand != null)
				return false;
		} else if (!carBrand.equals(other.carBrand))
			return false;
		if (carPlateNumber == null) {
			if (other.carPlateNumber != null)
				return false;
		} else if (!carPlateNumber.equals(other.carPlateNumber))
			return false;
		if (carid == null) {
			if (other.carid != null)
				return false;
		} else if (!carid.equals(other.carid))
			return false;
		if (driverConfirmTime == null) {
			if (other.driverConfirmTime != null)
				return false;
		} else if (!driverConfirmTime.equals(other.driverConfirmTime))
			return false;
		if (driverEndDriveTime == null) {
			if (other.driverEndDriveTime != null)
				return false;
		} else if (!driverEndDriveTime.equals(other.driverEndDriveTime))
			return false;
		if (driverMobile == null) {
			if (other.driverMobile != null)
				return false;
		} else if (!driverMobile.equals(other.driverMobile))
			return false;
		if (driverName == null) {
			if (other.driverName != null)
				return false;
		} else if (!driverName.equals(other.driverName))
			return false;
		if (driverStartDriveTime == null) {
			if (other.driverStartDriveTime != null)
				return false;
		} else if (!driverStartDriveTime.equals(other.driverStartDriveTime))
			return false;
		if (iconName == null) {
			if (other.iconName != null)
				return false;
		} else if (!iconName.equals(other.iconName))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		// Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, which keeps
		// equals consistent with hashCode.
		if (Double.doubleToLongBits(orderCollectionForOthersAmount) != Double
				.doubleToLongBits(other.orderCollectionForOthersAmount))
			return false;
		if (orderPaidTime == null) {
			if (other.orderPaidTime != null)
				return false;
		} else if (!orderPaidTime.equals(other.orderPaidTime))
			return false;
		if (orderStarTime == null) {
			if (other.orderStarTime != null)
				return false;
		} else if (!orderStarTime.equals(other.orderStarTime))
			return false;
		if (serviceConfirmTime == null) {
			if (other.serviceConfirmTime != null)
				return false;
		} else if (!serviceConfirmTime.equals(other.serviceConfirmTime))
			return false;
		if (serviceId == null) {
			if (other.serviceId != null)
				return false;
		} else if (!serviceId.equals(other.serviceId))
			return false;
		if (serviceName == null) {
			if (other.serviceName != null)
				return false;
		} else if (!serviceName.equals(other.serviceName))
			return false;
		if (serviceReceiveCarTime == null) {
			if (other.serviceReceiveCarTime != null)
				return false;
		} else if (!serviceReceiveCarTime.equals(other.serviceReceiveCarTime))
			return false;
		if (state != other.state)
			return false;
		if (Double.doubleToLongBits(tradingAmount) != Double
				.doubleToLongBits(other.tradingAmount))
			return false;
		return true;
	}
	
	/**
	 * Sorts by orderStarTime in reverse lexicographic order, so "b" comes before "a"; the order
	 * matches time order only as far as the strings sort that way.
	 */
	public static class OrderTimeComparator implements Comparator<Order>{
		@Override
		public int compare(Order op1, Order op2) {
			String startTime1 = op1.orderStarTime == null ? "" : op1.orderStarTime;
			String startTime2 = op2.orderStarTime == null ? "" : op2.orderStarTime;
			
			// A null start time counts as empty; an empty one sorts after every non-empty one.
			if (!TextUtils.isEmpty(startTime1)) {
				// With startTime1 "a" and startTime2 "", compareTo gives a positive value and the
				// negation gives a negative one, so op1 sorts first.
				return -startTime1.compareTo(startTime2); 
			} else if (!TextUtils.isEmpty(startTime2)) {
				// Here startTime1 is empty, so comparing it with a non-empty startTime2 is
				// negative and the negation puts op2 first; when both are empty the result is 0.
				return -startTime1.compareTo(startTime2);
			} else {
				return 0;
			}
		}
	}
}
