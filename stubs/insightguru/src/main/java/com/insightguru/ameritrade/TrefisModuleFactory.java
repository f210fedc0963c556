// Stand-in for com.insightguru.ameritrade.TrefisModuleFactory of the outside valuation model
// library, which no registry serves.
package com.insightguru.ameritrade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.insightguru.ameritrade.impl.IdentifierImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a company's valuation model from the service's answer, a JSON object:
 * <pre>
 * {"trefisPrice": 52.5, "companyOverviewLink": "...", "pdfLink": "...",
 *  "drivers": [{"id": "d1", "name": "Units sold", "unit": "per 1,000", "min": 0, "max": 90,
 *               "overviewLink": "...",
 *               "points": [{"id": "d1.2023", "year": "2023", "value": 40, "projected": false}, ...]}],
 *  "tree": {"id": "n0", "text": "Company", "children": [
 *               {"id": "n1", "text": "Phones", "type": "division", "overviewLink": "...",
 *                "drivers": ["d1"], "children": [...]},
 *               {"id": "n9", "text": "Net debt", "type": "debt", "value": -120}]}}
 * </pre>
 * A node's type is "division", "cash", "debt" or none; a node without children has a value, and a
 * node lists the drivers of its value by their ids. Links may be left out.
 */
public final class TrefisModuleFactory {

    private TrefisModuleFactory() {
    }

    /**
     * @throws IllegalArgumentException if the answer is not a valuation model
     */
    public static TrefisModule create(String response) {
        try {
            JsonObject module = JsonParser.parseString(response).getAsJsonObject();
            Map<String, Driver> drivers = new LinkedHashMap<>();
            for (JsonElement element : member(module, "drivers").getAsJsonArray()) {
                Driver driver = driver(element.getAsJsonObject());
                drivers.put(((IdentifierImpl) driver.getDriverIdentifier()).getCode(), driver);
            }
            SankeyNode tree = node(member(module, "tree").getAsJsonObject(), drivers);
            return new TrefisModule(tree, drivers.values(), member(module, "trefisPrice").getAsDouble(),
                text(module, "companyOverviewLink"), text(module, "pdfLink"));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException |
            NumberFormatException e) {
            throw new IllegalArgumentException("Not a valuation model", e);
        }
    }

    private static Driver driver(JsonObject driver) {
        List<ChartPoint> points = new ArrayList<>();
        for (JsonElement element : member(driver, "points").getAsJsonArray()) {
            JsonObject point = element.getAsJsonObject();
            points.add(new ChartPoint(new IdentifierImpl(member(point, "id").getAsString()),
                member(point, "year").getAsString(), member(point, "value").getAsDouble(),
                member(point, "projected").getAsBoolean()));
        }
        return new Driver(new IdentifierImpl(member(driver, "id").getAsString()), member(driver, "name").getAsString(),
            text(driver, "unit"), member(driver, "min").getAsDouble(), member(driver, "max").getAsDouble(),
            text(driver, "overviewLink"), points);
    }

    private static SankeyNode node(JsonObject node, Map<String, Driver> drivers) {
        List<SankeyNode> children = new ArrayList<>();
        JsonArray childArray = node.getAsJsonArray("children");
        if (childArray != null) {
            for (JsonElement child : childArray) {
                children.add(node(child.getAsJsonObject(), drivers));
            }
        }
        List<Driver> nodeDrivers = new ArrayList<>();
        JsonArray driverIds = node.getAsJsonArray("drivers");
        if (driverIds != null) {
            for (JsonElement id : driverIds) {
                Driver driver = drivers.get(id.getAsString());
                if (driver == null) {
                    throw new IllegalArgumentException("No driver " + id);
                }
                nodeDrivers.add(driver);
            }
        }
        String type = text(node, "type");
        SankeyNode.Kind kind = type == null ? SankeyNode.Kind.SEGMENT :
            SankeyNode.Kind.valueOf(type.toUpperCase(Locale.ROOT));
        double value = children.isEmpty() ? member(node, "value").getAsDouble() : 0;
        return new SankeyNode(new IdentifierImpl(member(node, "id").getAsString()), member(node, "text").getAsString(),
            kind, value, text(node, "overviewLink"), nodeDrivers, children);
    }

    /**
     * The member, which the answer must have.
     */
    private static JsonElement member(JsonObject object, String member) {
        JsonElement element = object.get(member);
        if (element == null || element.isJsonNull()) {
            throw new IllegalArgumentException("No " + member);
        }
        return element;
    }

    /**
     * The text of the member, or null when it is left out.
     */
    private static String text(JsonObject object, String member) {
        JsonElement element = object.get(member);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
