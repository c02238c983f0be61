package cz.tallaria.pumpnet;

/**
 * Třída pro všechny systémové konstanty.
 * 
 */
public class Constants {

    /**
     * Výchozí poloměr pro vyhledávání čerpadel v metrech.
     */
    public static final int INIT_RADIUS = 10000;

    /**
     * Jméno souboru pro uložení dat o čerpadlech.
     */
    public static final String FILE_PUMPS = "pumps.dat";

    /**
     * Jméno souboru pro uložení oblibených čerpadel.
     */
    public static final String FILE_FAVOURITES = "favs.dat";

    /**
     * URL pro směrování API.
     */
    public final static String URL_API_BASE = "http://fuelprices.example/json-api/";

    /**
     * API metoda vracejíc omezený počet čerpadel vzhledem k poloze GPS a
     * poloměru v metrech.
     */
    public final static String METHOD_API_PROXIMITY = "stationsByProximity";

    /**
     * API metoda vracejíc čerpadlo dle ID.
     */
    public final static String METHOD_API_ID = "stationsById";

    /**
     * API metoda pro odeslání cen.
     */
    public final static String METHOD_API_SEND_PRICES = "sendPrices";

    /**
     * Předvolba pro pro okruh zájmu.
     */
    public final static String PREF_RADIUS = "radius";

    /**
     * Předvolba pro vlastníka (společnost).
     */
    public final static String PREF_OWNER = "owner";

    /**
     * Defaultní země.
     */
    public static String DEFAULT_COUNTRY = "Czech Republic";
}
