/*
 * Stand-in for the UAB host's application configuration mapper, written from the plug-in's calls:
 * a key "A:B:C" is the text of the element A/B/C under the root of the configuration file.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import research.ch.cern.unicos.parametershandling.ConfigInfo;

public class XMLConfigMapper {

    private final Element root;

    /**
     * Parses the application configuration file.
     */
    public XMLConfigMapper(String configFile) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFile)).getDocumentElement();
    }

    private Element find(String key) {
        Element current = root;
        for (String name : key.split(":")) {
            Element next = null;
            for (Node n = current.getFirstChild(); n != null && next == null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(name)) {
                    next = (Element) n;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    /**
     * @return the text of the parameter, "" when it is absent.
     */
    public String getTechnicalParameter(String key) {
        Element e = find(key);
        return e == null ? "" : e.getTextContent().trim();
    }

    /**
     * @return the children of the parameter, name to text, in file order.
     */
    public LinkedHashMap<String, Object> getTechnicalParametersMap(String key) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        Element e = find(key);
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                map.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        return map;
    }

    public ConfigInfo getConfigInfo() {
        return new ConfigInfo(getTechnicalParameter("ConfigInfo:Version"), getTechnicalParameter("ConfigInfo:UniqueID"));
    }
}
