/*
 * Carries one station exactly as the server describes it. It has no setters, so every value comes
 * in through one of the two constructors. The longer constructor delegates to the shorter one and
 * then adds opening hours, services and offers; these stay null when the shorter one is used.
 * Station's constructor reads everything back through the getters.
 */
package cz.tallaria.pumpnet.model.json;

import java.util.List;

/**
 * Čerpadlo tak, jak ho posílá server.
 */
public class JsonStation {

    private Long id;
    private String name;
    private String address;
    private String stationType;
    private Double lat;
    private Double lng;
    private Double distance;
    private List<JsonGas> gases;
    private byte[] ico;
    private String actions;
    private String service;
    private String open;

    /**
     * Leaves actions, service and open null; the gas list and the icon array are kept as the
     * references passed in.
     */
    public JsonStation(Long id, String name, String address, String stationType, Double lat, Double lng,
            Double distance, List<JsonGas> gases, byte[] ico) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.stationType = stationType;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.gases = gases;
        this.ico = ico;
    }

    public JsonStation(Long id, String name, String address, String stationType, Double lat, Double lng,
            Double distance, List<JsonGas> gases, byte[] ico, String actions, String service, String open) {
        // Chaining first sets the nine shared fields in one place, before the three extra ones are
        // added.
        this(id, name, address, stationType, lat, lng, distance, gases, ico);
        this.actions = actions;
        this.service = service;
        this.open = open;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStationType() {
        return stationType;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Double getDistance() {
        return distance;
    }

    public List<JsonGas> getGases() {
        return gases;
    }

    public byte[] getIco() {
        return ico;
    }

    public String getActions() {
        return actions;
    }

    public String getService() {
        return service;
    }

    public String getOpen() {
        return open;
    }
}
