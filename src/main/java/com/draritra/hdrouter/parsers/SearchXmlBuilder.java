package com.draritra.hdrouter.parsers;

import com.draritra.hdrouter.model.Criterion;
import com.draritra.hdrouter.model.Parameter;

import java.util.Map;

public class SearchXmlBuilder {

    /**
     * Produces <Request Concept='c' Criterion='n'><Parameter Name='p'>v</Parameter>...</Request>,
     * with parameters in the criterion's own order.
     */
    public String constructXml(Criterion criterion, Map<Parameter, String> values) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(createRequestHeaderLabelWith(criterion.getConceptName(), criterion.getName()));
        for (Parameter p : criterion.getParameters()) {
            // Values are looked up with Map.get, which uses Parameter's equals/hashCode. A
            // parameter with no entry gets null, and string concatenation writes that as the text
            // "null".
            stringBuilder.append(createParameterLabelWith(p, values.get(p)));
        }
        stringBuilder.append(createRequestFootLabelWith());

        return stringBuilder.toString();

    }

    private String createRequestHeaderLabelWith(String conceptName, String criterionName) {
        return "<Request Concept='" + escapeXml(conceptName)
                + "' Criterion='" + escapeXml(criterionName) + "'>";
    }

    private String createRequestFootLabelWith() {
        StringBuilder requestFootLabel = new StringBuilder();
        requestFootLabel.append("</Request>");
        return requestFootLabel.toString();
    }

    private String createParameterLabelWith(Parameter parameter, String paramValue) {
        return "<Parameter Name='" + escapeXml(parameter.getName()) + "'>" + escapeXml(paramValue) + "</Parameter>";
    }

    // Escapes XML special characters so values cannot alter the request structure; null stays null.
    private String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The & must be replaced first. Otherwise the & inside the entities added later would be
        // escaped again. Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }
}
