/*
 * Parses an XML credentials response into a BasicAuthDict inside the constructor, so getResult is
 * ready as soon as the object exists. Only the root's direct children are scanned. A redirect
 * element sets the redirect target, and a basic_authentication element supplies username, password
 * and url from its own children. Element names match case-insensitively, unknown elements are
 * ignored, and any parse failure is rethrown as RuntimeException.
 */
package com.talvalor.olnetworking_lib.authentication;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class BasicAuthCredentialsParser {

    private String xmlString;
    private BasicAuthDict basicAuthDict;

    public BasicAuthCredentialsParser(String xmlString) {
        // An empty string is treated like null and rejected with NullPointerException before any
        // parsing starts.
        if (xmlString == null || xmlString.length() <= 0) {
            Timber.d("XML string is null");
            throw new NullPointerException("XML string is null");
        }
        this.xmlString = xmlString;
        Parse();
    }

    public BasicAuthDict getResult() {
        return basicAuthDict;
    }

    private void Parse() {
        basicAuthDict = new BasicAuthDict();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Reject DTDs so external entities are never resolved
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser does not support the feature, entity expansion is turned off instead
            // and parsing goes ahead.
            documentBuilderFactory.setExpandEntityReferences(false);
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Encodes the string as UTF-8 bytes so the parser reads the same characters that were
            // passed in.
            Document document = documentBuilder.parse(new ByteArrayInputStream(this.xmlString.getBytes("UTF-8")));
            Element rootElement = document.getDocumentElement();
            NodeList rootChilds = rootElement.getChildNodes();
            for (int i = 0; i < rootChilds.getLength(); i++) {
                Node rootChild = rootChilds.item(i);
                String nodeName = rootChild.getNodeName();
                if (nodeName.equalsIgnoreCase("redirect")) {
                    // Takes the first child's text, so an empty redirect element has no child and
                    // throws; the catch below turns that into a RuntimeException.
                    this.basicAuthDict.setRedirect(rootChild.getFirstChild().getNodeValue());
                } else if (nodeName.equalsIgnoreCase("basic_authentication")) {
                    NodeList basicAuthFields = rootChild.getChildNodes();
                    for (int j = 0; j < basicAuthFields.getLength(); j++) {
                        Node field = basicAuthFields.item(j);
                        nodeName = field.getNodeName();
                        Node fieldValue = field.getFirstChild();
                        // Empty field elements are skipped, leaving that value unset. A repeated
                        // field overwrites the earlier one.
                        if (fieldValue != null) {
                            if (nodeName.equalsIgnoreCase("username")) {
                                this.basicAuthDict.setUserName(field.getFirstChild().getNodeValue());
                            } else if (nodeName.equalsIgnoreCase("password")) {
                                this.basicAuthDict.setPassword(field.getFirstChild().getNodeValue());
                            } else if (nodeName.equalsIgnoreCase("url")) {
                                this.basicAuthDict.setUrl(field.getFirstChild().getNodeValue());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.d(e, "Failed parse: %s", e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
