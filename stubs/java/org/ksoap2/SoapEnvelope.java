/*
 * Stand-in for ksoap2-android's SoapEnvelope (not served by any registry): a SOAP 1.1 envelope
 * holding the outgoing request object and the parsed response.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** The request, a SoapObject. */
    public Object bodyOut;
    /** The response's result as text, a SoapFault, or null for an empty result. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
