/*
 * Stand-in for the UAB host's instances reader: an Excel 2003 XML workbook (SpreadsheetML) whose
 * sheets are the device types; the first row of a sheet holds the attribute names, each further
 * row is one instance.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLInstancesFacade implements IInstancesFacade {

    private static final String SS = "urn:schemas-microsoft-com:office:spreadsheet";

    private final LinkedHashMap<String, IDeviceType> deviceTypes = new LinkedHashMap<String, IDeviceType>();

    public XMLInstancesFacade(String file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList sheets = factory.newDocumentBuilder().parse(new File(file)).getElementsByTagNameNS(SS, "Worksheet");
        for (int s = 0; s < sheets.getLength(); s++) {
            Element sheet = (Element) sheets.item(s);
            NodeList rows = sheet.getElementsByTagNameNS(SS, "Row");
            List<String> attributes = rows.getLength() > 0 ? cells((Element) rows.item(0)) : new ArrayList<String>();
            List<Map<String, String>> instances = new ArrayList<Map<String, String>>();
            for (int r = 1; r < rows.getLength(); r++) {
                List<String> values = cells((Element) rows.item(r));
                Map<String, String> instance = new LinkedHashMap<String, String>();
                for (int a = 0; a < attributes.size(); a++) {
                    instance.put(attributes.get(a), a < values.size() ? values.get(a) : "");
                }
                instances.add(instance);
            }
            deviceTypes.put(sheet.getAttributeNS(SS, "Name"), () -> instances);
        }
    }

    /**
     * @return the cell texts of the row; a cell's ss:Index (from 1) skips the empty cells before it.
     */
    private static List<String> cells(Element row) {
        List<String> values = new ArrayList<String>();
        NodeList cells = row.getElementsByTagNameNS(SS, "Cell");
        for (int c = 0; c < cells.getLength(); c++) {
            Element cell = (Element) cells.item(c);
            String index = cell.getAttributeNS(SS, "Index");
            while (!index.isEmpty() && values.size() < Integer.parseInt(index) - 1) {
                values.add("");
            }
            values.add(cell.getTextContent().trim());
        }
        return values;
    }

    @Override
    public IDeviceType getDeviceType(String name) {
        return deviceTypes.get(name);
    }

    @Override
    public LinkedHashMap<String, IDeviceType> getAllDeviceTypes() {
        return deviceTypes;
    }
}
