/*
 * Parses an XML string whose root, ResponseElements, holds ResponseElement entries with Code,
 * ShortDescription and FullDescription children into a list of ResponseElement objects. The root's
 * start listener creates the list, and each entry's start creates a new current object that the
 * child text listeners fill. Each entry's end appends that object to the list. Malformed XML makes
 * parse return null.
 */
package com.draritra.hdrouter.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.draritra.hdrouter.model.ResponseElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchSaxParser {

    private final String RESPONSE_ELEMENTS = "ResponseElements";
    private final String RESPONSE_ELEMENT = "ResponseElement";
    private final String CODE = "Code";
    private final String SHORT_DESCRIPTION = "ShortDescription";
    private final String FULL_DESCRIPTION = "FullDescription";
    private ResponseElement actualResponseElement;
    /**
     * Created fresh when the root starts, so it holds only the current call's results.
     */
    private List<ResponseElement> responsesList = null;

    public List<ResponseElement> parse(String xmlString) {

        RootElement root = new RootElement(RESPONSE_ELEMENTS);

        Element responseElement = root.getChild(RESPONSE_ELEMENT);
        Element code = responseElement.getChild(CODE);
        Element shortDescriptionElement = responseElement.getChild(SHORT_DESCRIPTION);
        Element fullDescriptionElement = responseElement.getChild(FULL_DESCRIPTION);

        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                responsesList = new ArrayList<>();
            }
        });

        responseElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A new object for each entry keeps a later entry's text from overwriting an
                // earlier one already in the list. Children absent from an entry leave those
                // fields unset.
                actualResponseElement = new ResponseElement();
            }
        });

        code.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                actualResponseElement.setCode(body);
            }
        });

        shortDescriptionElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                actualResponseElement.setShortDescription(body);
            }
        });

        fullDescriptionElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                actualResponseElement.setFullDescription(body);
            }
        });

        responseElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The current object is not cleared after it is added; the next entry's start
                // replaces it.
                responsesList.add(actualResponseElement);
            }
        });


        try {
            Xml.parse(xmlString, root.getContentHandler());
        } catch (SAXException e) {
            // On malformed XML the partial list is dropped and null is returned, while a
            // well-formed root with no entries gives an empty list.
            responsesList = null;
            e.printStackTrace();
        }
        return responsesList;
    }

}
