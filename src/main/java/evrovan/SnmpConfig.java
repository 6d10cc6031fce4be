/*
 * Two mutable static byte settings that select the SNMP authentication and privacy algorithms,
 * each starting at 1.
 */
package evrovan;

public class SnmpConfig {

	public static byte AuthAlg = 1;

	public static byte PrivAlg = 1;

}
