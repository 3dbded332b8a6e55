/*
 * Parses an XML string of nested Concepts/Concept/Criteria/Criterion/Parameters/Parameter elements
 * into a list of SearchOption objects. Each level has a start listener that builds that level's
 * object from its attributes, and an end listener that hands the finished object to its parent and
 * clears the slot. The fields therefore act as a stack of the elements still open, and the nesting
 * keeps each parent non-null while a child opens or closes. A SAXException makes parse return null
 * instead of a partial list.
 */
package com.draritra.hdrouter.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.draritra.hdrouter.model.Criterion;
import com.draritra.hdrouter.model.Parameter;
import com.draritra.hdrouter.model.SearchOption;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchOptionsSaxParser {

    private final String CONCEPTS = "Concepts";
    private final String CONCEPT = "Concept";
    private final String NAME = "Name";
    private final String IMAGEURL = "ImageUrl";
    private final String CRITERION = "Criterion";
    private final String CRITERIA = "Criteria";
    private final String PARAMETERS = "Parameters";
    private final String PARAMETER = "Parameter";
    private final String FORCE = "Force";
    private final String TYPE = "Type";

    /**
     * One slot per nesting level. Each is non-null only between the start and end of its own
     * element, and that element's end listener sets it back to null.
     */
    SearchOption actualConcept = null;
    List<Criterion> actualCriteria = null;
    Criterion actualCriterion = null;
    List<Parameter> actualParameters = null;
    Parameter actualParameter = null;

    List<SearchOption> searchOptions = null;


    public List<SearchOption> parse(final String xmlString){

        RootElement root = new RootElement(CONCEPTS);
        Element conceptElement = root.getChild(CONCEPT);
        Element criteriaElement = conceptElement.getChild(CRITERIA);
        Element criterionElement = criteriaElement.getChild(CRITERION);
        Element parametersElement = criterionElement.getChild(PARAMETERS);
        Element parameterElement = parametersElement.getChild(PARAMETER);

        // Reset on every call, so an empty Concepts element returns an empty list rather than null
        // or a previous result.
        searchOptions = new ArrayList<SearchOption>();

        conceptElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // getValue returns null for an attribute missing from the tag, so Name or ImageUrl
                // may be null.
                actualConcept = new SearchOption();
                actualConcept.setName(attributes.getValue(NAME));
                actualConcept.setImageUrl(attributes.getValue(IMAGEURL));
            }
        });

        criteriaElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                actualCriteria = new ArrayList<Criterion>();
            }

        });

        criterionElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                actualCriterion = new Criterion();
                actualCriterion.setName(attributes.getValue(NAME));
                actualCriterion.setImageUrl(attributes.getValue(IMAGEURL));
                // Copies the enclosing concept's name onto the criterion so a Criterion alone
                // carries its concept. actualConcept is set here because Criterion is only
                // registered inside Concept.
                actualCriterion.setConceptName(actualConcept.getName());
            }
        });

        parametersElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                actualParameters = new ArrayList<Parameter>();
            }
        });

        parameterElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                actualParameter = new Parameter();
                actualParameter.setName(attributes.getValue(NAME));
                actualParameter.setType(attributes.getValue(TYPE));
                // Boolean.valueOf is true only for the text true, in any letter case. A missing
                // Force attribute (null) or values such as 1 or yes give false.
                actualParameter.setForce(Boolean.valueOf(attributes.getValue(FORCE)));
            }
        });


        parameterElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // End listeners fire innermost first. The Parameter end adds to the list, the
                // Parameters end gives that list to the criterion, the Criterion end adds it to
                // the criteria, and so on up to the Concept end adding to searchOptions.
                actualParameters.add(actualParameter);
                actualParameter = null;
            }
        });

        parametersElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                actualCriterion.setParameters(actualParameters);
                actualParameters = null;
            }
        });

        criterionElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                actualCriteria.add(actualCriterion);
                actualCriterion = null;
            }
        });

        criteriaElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                actualConcept.setCriteria(actualCriteria);
                actualCriteria = null;
            }
        });

        conceptElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                searchOptions.add(actualConcept);
                actualConcept = null;
            }
        });

        try {
            Xml.parse(xmlString, root.getContentHandler());
        } catch (SAXException e) {
            searchOptions = null;
            e.printStackTrace();
        }

        return searchOptions;
    }

}
