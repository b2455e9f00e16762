// Stand-in for the Bluetooth box library: the orders an activity sends to LSBleService.
package com.lorvatro.blecon.broadcast.action;

public enum LSBleAction {
	SCANDEVICE, STARTCONNECT, CLOSECONNECT, ZERO, ALARM
}
