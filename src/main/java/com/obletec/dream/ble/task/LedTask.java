/*
 * Holds one LED command: target address and device name, an operation code from the LED_
 * constants, a task type from the TASK_ constants, a group name and a timeout. Instances are plain
 * mutable beans, and equality and hashing depend on the address alone.
 */
package com.obletec.dream.ble.task;

public class LedTask {

	public static final int LED_OPEN = 1000;
	public static final int LED_CLOSE = 1001;
	public static final int LED_CONNECT = 1002;
	public static final int LED_DISCONNECT = 1003;
	public static final int LED_GROUP_OPEN = 1004;
	public static final int LED_GROUP_CLOSE = 1005;
	public static final int LED_CONTROL = 1006;

	public static final int LED_NONE = 1007;

	private String address = "";
	private String deviceName = "";

	private int ledOperation = LED_NONE;

	/**
	 * Zero until setTimeout is called; this class applies no unit to it.
	 */
	private long timeout = 0;

	private String groupName = "";

	public static final int TASK_NONE = 1100;

	public static final int TASK_GROUP = 1101;

	public static final int TASK_DEVICE = 1102;

	private int taskType = TASK_NONE;

	public LedTask(String address, String devicename, int operation) {
		this.address = address;
		ledOperation = operation;
		deviceName = devicename;
	}

	public void setTaskType(int type) {
		taskType = type;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String name) {
		groupName = name;
	}

	public int getOperation() {
		return ledOperation;
	}

	public void setOperation(int operation) {
		ledOperation = operation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String addr) {
		address = addr;
	}

	public void setLedName(String name) {
		deviceName = name;
	}

	public String getLedName() {
		return deviceName;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Only address is compared, so two tasks for the same device with different operations, names
	 * or types are equal, and a hash-based or list lookup treats them as one entry. A null address
	 * equals only another null address.
	 */
	@Override
	 public boolean equals(Object obj){
		if(this == obj)
	         return true ;
		 if(obj == null)
	         return false ;
		 if(getClass() != obj.getClass())
		         return false ;
		LedTask ledTask = (LedTask) obj;
		if(ledTask.address == null){
			 if(address != null){
				 return false;
			 }
		}else if(!ledTask.address.equals(address)){
			return false;
		}
		return true;
	 }

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}
}
