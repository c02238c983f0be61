/*
 * Turns one server record (JsonStation) into the station object the app keeps. The constructor
 * copies each value across and rebuilds the fuel list as plain Gas objects. The favourite flag
 * starts false and changes only through its setter. The icon stays as raw bytes so the whole
 * object can go through Java serialization, and getIco decodes those bytes into a Bitmap on each
 * call. chooseResource maps a station type to a logo drawable through a static table and falls
 * back to a default drawable.
 */
package cz.tallaria.pumpnet.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.tallaria.pumpnet.R;
import cz.tallaria.pumpnet.model.json.JsonGas;
import cz.tallaria.pumpnet.model.json.JsonStation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Čerpadlo. Ukládá se do favs.dat, proto je ikona držena jako bajty PNG.
 */
public class Station implements Serializable {

    /**
     * Part of the serialized form: changing it makes objects written earlier fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** Loga společností dle typu čerpadla (titulky položek menu). */
    private static final Map<String, Integer> LOGOS = new HashMap<String, Integer>();
    static {
        // Keys must match the station type exactly, including case, so a type spelled any other
        // way gets the default logo from chooseResource.
        LOGOS.put("Benzina", R.drawable.logo_benzina);
        LOGOS.put("Shell", R.drawable.logo_shell);
        LOGOS.put("OMV", R.drawable.logo_omv);
        LOGOS.put("MOL", R.drawable.logo_mol);
        LOGOS.put("Aral", R.drawable.logo_aral);
        LOGOS.put("Jet", R.drawable.logo_jet);
        LOGOS.put("Total", R.drawable.logo_total);
        LOGOS.put("Esso", R.drawable.logo_esso);
        LOGOS.put("Eni", R.drawable.logo_eni);
        LOGOS.put("Q8", R.drawable.logo_q8);
        LOGOS.put("Repsol", R.drawable.logo_repsol);
        LOGOS.put("Cepsa", R.drawable.logo_cepsa);
    }

    private Long id;
    private String name;
    private String address;
    private String stationType;
    private Double lat;
    private Double lng;
    private Double distance;
    private String open;
    private String service;
    private String actions;
    private List<Gas> gases;
    /**
     * A Bitmap is not Serializable, so the raw bytes are kept here and decoded only when getIco is
     * called.
     */
    private byte[] ico;
    /**
     * This value does not come from the server record; it stays false until setFavourite is
     * called.
     */
    private boolean favourite;

    public Station(JsonStation station) {
        this.id = station.getId();
        this.name = station.getName();
        this.address = station.getAddress();
        this.stationType = station.getStationType();
        this.lat = station.getLat();
        this.lng = station.getLng();
        this.distance = station.getDistance();
        this.open = station.getOpen();
        this.service = station.getService();
        this.actions = station.getActions();
        this.ico = station.getIco();
        // When the server sends no list, gases stays null rather than empty, so callers of
        // getGases must handle null.
        if (station.getGases() != null) {
            gases = new LinkedList<Gas>();
            // Each JsonGas is rebuilt as a plain Gas with the same id, date and price, so the list
            // holds Gas objects only.
            for (JsonGas gas : station.getGases()) {
                gases.add(new Gas(gas.getId(), gas.getDate(), gas.getPrice()));
            }
        }
    }

    /**
     * @param stationType
     *            typ čerpadla (společnost)
     * @return logo společnosti, pro neznámou výchozí logo
     */
    public static int chooseResource(String stationType) {
        // HashMap accepts a null key, so a null type also finds nothing and gets the default; for
        // example, "OMW" has no entry and yields logo_default.
        Integer res = LOGOS.get(stationType);
        return res != null ? res : R.drawable.logo_default;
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

    public String getOpen() {
        return open;
    }

    public String getService() {
        return service;
    }

    public String getActions() {
        return actions;
    }

    public List<Gas> getGases() {
        return gases;
    }

    public void setGases(List<Gas> gases) {
        this.gases = gases;
    }

    /**
     * @return ikona čerpadla ze serveru, nebo null
     */
    public Bitmap getIco() {
        // Each call decodes again and returns a new Bitmap; decodeByteArray returns null when the
        // bytes are not an image it can read.
        return ico != null ? BitmapFactory.decodeByteArray(ico, 0, ico.length) : null;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
