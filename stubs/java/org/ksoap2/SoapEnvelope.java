// Stand-in for ksoap2-android's SoapEnvelope: not served by any registry; a small replacement
// written from this app's calls (the SOAP version constant and the request/response slots).
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public final int version;

    /** The request body (a SoapObject), written by the transport. */
    public Object bodyOut;

    /** The result read from the response body by the transport, or null when it gave none. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
