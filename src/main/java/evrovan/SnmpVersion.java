/*
 * Protocol versions that SnmpSession branches on to pick its v1, v2c or v3 transport.
 */
package evrovan;

public enum SnmpVersion {

	V1, V2C, V3
}
