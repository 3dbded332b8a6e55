/*
 * Reads a UTF-8 XML configuration document rooted at a config element into one Configuration
 * object. parse first builds a tree of android.sax elements that mirrors the expected nesting,
 * with gps holding margins and formexpire holding time and number. It then attaches a listener to
 * each element and runs a single SAX pass. The root's start listener creates the Configuration
 * kept in a shared field, and each leaf's end-text listener converts its text and stores it on
 * that object. Because every leaf sits inside the root, the object always exists before any leaf
 * is handled, and parse returns it once the pass ends.
 */
package com.draritra.hdrouter.parsers;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.draritra.hdrouter.model.Configuration;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigurationSaxParser {

    private final String CONFIG = "config";
    private final String URL = "url";
    private final String VERCONTROL = "vercontrol";
    private final String POPUPTIMEOUT = "popuptimeout";
    private final String GPS = "gps";
    private final String PASS = "pass";
    private final String ALWAYSON = "always_on";
    private final String GPSEXPIRE = "gpsexpire";
    private final String GPSCOLLECT = "gpscollect";
    private final String GPSTIMEOUTALWAYSON = "gpstimeoutalwayson";
    private final String GPSTIMEOUTSINGLEGPS = "gpstimeoutsinglegps";
    private final String HORIZONTAL = "horizontal";
    private final String VERTICAL = "vertical";
    private final String TIME = "time";
    private final String NUMBER = "number";
    private final String FORMEXPIRE = "formexpire";
    private final String MARGINS = "margins";
    private final String URLSEARCH = "urlsearch";
    private final String URLGCM = "urlgcm";
    private final String GCMINTENT = "gcmIntent";
    private final String REQUIREORDER ="requireOrder";
    private final String ONRECEIVESOUND ="onReceiveSound";
    private final String INTERACTIONEXPIRE = "interactionExpire";

    /**
     * Holds the object being filled during parse. It is null until the first config root starts,
     * and each later root start replaces it with a fresh Configuration, so an object returned by
     * an earlier call is not refilled.
     */
    private Configuration configuration;

    public ConfigurationSaxParser() {
        configuration = null;
    }

    public Configuration parse(InputStream inputStream) throws IOException, SAXException {

        // Only the element paths registered here are watched. Any other element, or a known tag in
        // the wrong place, is passed over without a listener firing; for example, a horizontal
        // placed directly under config instead of under gps/margins is not read.
        RootElement root = new RootElement(CONFIG);
        Element url = root.getChild(URL);
        Element verControl = root.getChild(VERCONTROL);
        Element popUpTimeOut = root.getChild(POPUPTIMEOUT);
        Element gps = root.getChild(GPS);
        Element always_on = gps.getChild(ALWAYSON);
        Element gpsExpire = gps.getChild(GPSEXPIRE);
        Element gpsCollect = gps.getChild(GPSCOLLECT);
        Element gpsTimeOutAlwaysOn = gps.getChild(GPSTIMEOUTALWAYSON);
        Element gpsTimeOutSingleGps = gps.getChild(GPSTIMEOUTSINGLEGPS);
        Element margins = gps.getChild(MARGINS);
        Element horizontal = margins.getChild(HORIZONTAL);
        Element vertical = margins.getChild(VERTICAL);
        Element formExpire = root.getChild(FORMEXPIRE);
        Element time = formExpire.getChild(TIME);
        Element number = formExpire.getChild(NUMBER);
        Element pass = root.getChild(PASS);
        Element urlSearch = root.getChild(URLSEARCH);
        Element urlGcm = root.getChild(URLGCM);
        Element gcmIndentificator = root.getChild(GCMINTENT);
        Element requireOrder = root.getChild(REQUIREORDER);
        Element onReceiveSound = root.getChild(ONRECEIVESOUND);
        Element interactionExpire = root.getChild(INTERACTIONEXPIRE);

        // Creating the Configuration when the root starts means every leaf listener below can use
        // the field without a null check, since a leaf can only be reached inside the root.
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                configuration = new Configuration();
            }
        });

        url.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setUrl(s);
            }
        });

        verControl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setVercontrol(s);
            }
        });

        popUpTimeOut.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Integer.parseInt throws NumberFormatException for empty or non-numeric text such
                // as 12s or 1.5. Nothing here catches it, so it leaves parse and no Configuration
                // is returned; the same holds for every numeric leaf below.
                configuration.setPopuptimeout(Integer.parseInt(s));
            }
        });

        always_on.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Only the exact text 1 or YES yields true; anything else, including yes or true,
                // yields false, as getBooleanFromString shows.
                configuration.setAlways_on(getBooleanFromString(s));
            }
        });

        gpsExpire.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setGpsexpire(Integer.parseInt(s));
            }
        });

        gpsCollect.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setGpscollect(Integer.parseInt(s));
            }
        });

        gpsTimeOutAlwaysOn.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setGpstimeoutalwayson(Integer.parseInt(s));
            }
        });

        gpsTimeOutSingleGps.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setGpstimeoutsinglegps(Integer.parseInt(s));
            }
        });

        // horizontal and vertical are recognised only under gps/margins, and the margins element
        // itself has no listener.
        horizontal.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setHorizontal(Integer.parseInt(s));
            }
        });

        vertical.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setVertical(Integer.parseInt(s));
            }
        });

        // time and number are read only as children of formexpire; a time element placed under gps
        // or config is ignored.
        time.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setTime(Integer.parseInt(s));
            }
        });

        number.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setNumber(Integer.parseInt(s));
            }
        });

        pass.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // An empty pass element is skipped, so setClave is never called with an empty
                // string and the Configuration keeps whatever it held for that value.
                if(!"".equals(s)){
                    configuration.setClave(s);
                }
            }
        });

        urlSearch.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                configuration.setUrlSearch(s);
            }
        });

        urlGcm.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                configuration.setUrlGcmRegisterService(body);
            }
        });

        gcmIndentificator.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The text of the gcmIntent element is stored as the sender id; tag names are
                // matched case-sensitively, so gcmintent would not be read.
                configuration.setGcmSenderId(body);
            }
        });

        requireOrder.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                configuration.setRequireOrder(getBooleanFromString(body));
            }
        });

        onReceiveSound.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                configuration.setOnReceiveSound(getBooleanFromString(body));
            }
        });

        interactionExpire.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                configuration.setInteractionExpire(Integer.parseInt(body));
            }
        });

        // Drives all listeners in document order in one pass. IOException from the stream and
        // SAXException for malformed XML are not caught here and reach the caller.
        Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());

        // Returns the object created at the root's start. Elements absent from the document leave
        // the matching fields at whatever the Configuration held when it was created.
        return configuration;
    }

    /**
     * Matches case-sensitively: 1 or YES gives TRUE, while 0, NO, yes, true or an empty body all
     * give FALSE. The result is never null.
     */
    private   Boolean getBooleanFromString(String s){
        Boolean result = Boolean.FALSE;
        if(s.equals("1") || s.equals("YES")){
            result = Boolean.TRUE;
        }
        return result;
    }
}
