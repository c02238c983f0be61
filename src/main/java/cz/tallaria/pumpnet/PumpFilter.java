/*
 * Narrows a station map to the owner chosen in the default shared preferences. If the preference
 * is unset or set to all, the input passes through unchanged. Otherwise matching stations are
 * copied into a new HashMap under their original keys.
 */
package cz.tallaria.pumpnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.tallaria.pumpnet.entity.Station;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Filter pro vyfiltrování nastavení uživatele.
 * 
 */
public class PumpFilter {

    /**
     * Proveď operaci filtrace čerpadel dle nastavení uživatele.
     * 
     * @param pumps
     *            dle dotazu
     * @param context
     *            aplikace
     * @return vyfiltrovaná čerpadla
     */
    public static Map<Long, Station> filter(Map<Long, Station> pumps, Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String owner = preference.getString(Constants.PREF_OWNER, "all");

        Map<Long, Station> result = new HashMap<Long, Station>();
        // The all case returns the caller's own map rather than a copy, so changes to the result
        // also change the input.
        if (owner.equals("all")) {
            result = pumps;
        } else {
            Set<Long> pumpKeys = pumps.keySet();
            Iterator<Long> it = pumpKeys.iterator();
            while (it.hasNext()) {
                Long pumpKey = it.next();
                Station pump = pumps.get(pumpKey);
                // The match is exact and case-sensitive: owner Shell keeps a station of type Shell
                // and drops one of type OMW.
                if (pump.getStationType().equals(owner)) {
                    result.put(pumpKey, pump);
                }
            }
        }
        return result;
    }
}
