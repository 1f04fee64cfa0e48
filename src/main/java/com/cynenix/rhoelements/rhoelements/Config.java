/*
 * Parses an XML stream into a flat, case-insensitive map of settings, taking every element that
 * carries a value attribute. load can run more than once on one instance: later documents add to
 * the map and overwrite settings of the same name, and nothing is removed. getSetting only reads
 * that map.
 */
package com.cynenix.rhoelements.rhoelements;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Settings of a Config.xml: each element with a value attribute, at any depth, is a setting named
 * by its tag, whatever its case.
 */
public class Config {

    /**
     * CASE_INSENSITIVE_ORDER makes StartPage and startpage one key; the spelling stored first
     * stays as the key, and later puts replace only the value.
     */
    private final Map<String, String> mSettings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * dir is the config's own directory, which %INSTALLDIR% in a value stands for.
     */
    public void load(InputStream is, String dir) throws IOException, SAXException, ParserConfigurationException {
        // "*" lists every element, root included, in document order, so nesting is ignored and, of
        // two same-named settings, the later one wins.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.hasAttribute("value"))
                mSettings.put(e.getTagName(), e.getAttribute("value").replace("%INSTALLDIR%", dir));
        }
    }

    /**
     * Returns null for an absent setting.
     */
    public String getSetting(String name) {
        // The lookup ignores case, so "startpage" finds a StartPage element.
        return mSettings.get(name);
    }
}
