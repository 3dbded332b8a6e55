// Stand-in for ksoap2-android's SoapSerializationEnvelope: not served by any registry; a small
// replacement written from this app's calls (dotNet flag, output object, the call's result).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * true: the method element declares its namespace as the default one (xmlns="..."), as .NET
     * services expect; false: it is written with an "n0" prefix.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result of the last call (a SoapPrimitive); throws when the call gave none. */
    public Object getResponse() throws IOException {
        if (bodyIn == null) {
            throw new IOException("The SOAP response holds no result");
        }
        return bodyIn;
    }
}
