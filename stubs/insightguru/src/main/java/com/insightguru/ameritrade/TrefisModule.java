// Stand-in for com.insightguru.ameritrade.TrefisModule of the outside valuation model library,
// which no registry serves.
package com.insightguru.ameritrade;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.insightguru.ameritrade.impl.IdentifierImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The valuation model of one company: the tree of its parts, the drivers of their values, and the
 * price per share, the service's and the one with the user's changes. The user's changes are
 * written as a JSON object of driver codes, each holding its changed points' codes and values.
 */
public final class TrefisModule {

    private final SankeyNode treeData;
    private final Map<Identifier, Driver> drivers;
    private final double trefisPrice;
    private final String companyOverviewLink;
    private final String pdfLink;

    TrefisModule(SankeyNode treeData, Collection<Driver> drivers, double trefisPrice, String companyOverviewLink,
        String pdfLink)
    {
        this.treeData = treeData;
        this.drivers = new HashMap<>();
        for (Driver driver : drivers) {
            this.drivers.put(driver.getDriverIdentifier(), driver);
        }
        this.trefisPrice = trefisPrice;
        this.companyOverviewLink = companyOverviewLink;
        this.pdfLink = pdfLink;
    }

    /**
     * The company as the root of the tree of its parts.
     */
    public SankeyNode getTreeData() {
        return treeData;
    }

    public String getCompanyOverviewLink() {
        return companyOverviewLink;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    /**
     * The service's price per share.
     */
    public double getTrefisPrice() {
        return trefisPrice;
    }

    /**
     * The price per share with the user's changes: the service's price scaled as the company's
     * value is, or the service's price when the service values the company at 0.
     */
    public double getUserPrice() {
        double trefisValue = treeData.getTrefisValue();
        return trefisValue == 0 ? trefisPrice : trefisPrice * treeData.getUserValue() / trefisValue;
    }

    public void resetAllModifications() {
        drivers.values().forEach(Driver::resetDriverModification);
    }

    /**
     * The user's changes of all drivers, for {@link #deserializeUserModel}.
     */
    public String serializeUserModel() {
        JsonObject model = new JsonObject();
        for (Driver driver : drivers.values()) {
            if (driver.isUserModified()) {
                JsonObject points = new JsonObject();
                driver.userValues().forEach((point, value) -> points.addProperty(code(point), value));
                model.add(code(driver.getDriverIdentifier()), points);
            }
        }
        return model.toString();
    }

    /**
     * Replaces the user's changes of all drivers with the written ones. Changes of drivers and
     * points this model does not have are left out.
     *
     * @throws IllegalArgumentException if the text is not written changes
     */
    public void deserializeUserModel(String data) {
        Map<Driver, Map<Identifier, Double>> modifications = new HashMap<>();
        try {
            JsonObject model = JsonParser.parseString(data).getAsJsonObject();
            for (Map.Entry<String, JsonElement> driverEntry : model.entrySet()) {
                Map<Identifier, Double> values = new HashMap<>();
                for (Map.Entry<String, JsonElement> point : driverEntry.getValue().getAsJsonObject().entrySet()) {
                    values.put(new IdentifierImpl(point.getKey()), point.getValue().getAsDouble());
                }
                Driver driver = drivers.get(new IdentifierImpl(driverEntry.getKey()));
                if (driver != null) {
                    modifications.put(driver, values);
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException |
            NumberFormatException e) {
            throw new IllegalArgumentException("Not a user model: " + data, e);
        }
        resetAllModifications();
        modifications.forEach(Driver::setDriverModification);
    }

    private static String code(Identifier identifier) {
        return ((IdentifierImpl) identifier).getCode();
    }
}
