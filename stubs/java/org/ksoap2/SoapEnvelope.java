/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small SOAP 1.1
 * client with only the members this app calls, written for it.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request, written into the Body. */
	public Object bodyOut;
	/** The answer read from the Body: a SoapObject. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
