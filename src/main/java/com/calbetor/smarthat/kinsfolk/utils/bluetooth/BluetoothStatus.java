/*
 * States of the Bluetooth link: radio closed, opening, opened, closing, and connect start, success
 * or failure.
 */
package com.calbetor.smarthat.kinsfolk.utils.bluetooth;

public enum BluetoothStatus{
	BLUETOOTH_STATUS_CLOSED,
	BLUETOOTH_STATUS_OPENED,
	BLUETOOTH_STATUS_CLOSING,
	BLUETOOTH_STATUS_OPENNING,//正在打开中
	
	//配对
	BLUETOOTH_STATUS_CONNECT_START,
	BLUETOOTH_STATUS_CONNECT_OK,
	BLUETOOTH_STATUS_CONNECT_FAILD;
	
}
