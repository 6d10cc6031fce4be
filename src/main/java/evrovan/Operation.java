/*
 * Lists request stages; the callbacks read and overwrite a context's value to know which stage a
 * reply answers.
 */
package evrovan;

public enum Operation {
	CONNECT,
	GET_SYS_INFO,
	GET_CAP,
	GET_POWER,
	GET_DEVICE_POWER,
	GET_DEVICE_DATA,
	GET_INLET_DATA,
	GET_OUTLET_STATE,
	POWER_ON_OFF,
	GET_OUTLET_CURRENT,
	GET_OUTLET_VOLTAGE,
	GET_OUTLET_POWERFACTOR,
	GET_OUTLET_POWER,
}
