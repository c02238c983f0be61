/*
 * Builds fixed sample station data in the JSON model types, so screens can be exercised without
 * the server.
 */
package cz.tallaria.pumpnet;

import cz.tallaria.pumpnet.model.json.JsonEnvelope;
import cz.tallaria.pumpnet.model.json.JsonGas;
import cz.tallaria.pumpnet.model.json.JsonStation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Pro testovací účely.
 */
public class StaticData {

    /**
     * Wraps the sample list as the result of a new JsonEnvelope.
     */
    public static JsonEnvelope getStations() {
        JsonEnvelope envelope = new JsonEnvelope();
        List<JsonStation> result = getJsonStations();
        envelope.setResult(result);
        return envelope;
    }

    /**
     * Returns a new LinkedList of two stations, of types Shell and OMW. Each has its own list of
     * two JsonGas entries stamped with the current time, so repeated calls give fresh objects with
     * the same prices.
     */
    public static List<JsonStation> getJsonStations() {
        List<JsonStation> result = new LinkedList<JsonStation>();
        List<JsonGas> gases = new LinkedList<JsonGas>();
        gases.add(new JsonGas(1l, new Date(), new BigDecimal(39.10)));
        gases.add(new JsonGas(1l, new Date(), new BigDecimal(37.10)));
        result.add(new JsonStation(1l, "První benzina", "U Kavalírů 815, Hradec Králové", "Shell",
                50.1, 15.1, (double) 1200, gases, null));

        List<JsonGas> gases2 = new LinkedList<JsonGas>();
        gases2.add(new JsonGas(1l, new Date(), new BigDecimal(38.20)));
        gases2.add(new JsonGas(1l, new Date(), new BigDecimal(36.20)));
        result.add(new JsonStation(2l, "První benzina", "Horova 824, Hradec Králové", "OMW", 49.5, 14.7,
                (double) 3200, gases2, null));

        return result;
    }
}
