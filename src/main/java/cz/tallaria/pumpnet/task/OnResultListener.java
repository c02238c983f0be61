/*
 * Callback pair: one receives a usable value, the other signals failure.
 */
package cz.tallaria.pumpnet.task;

public interface OnResultListener {
    void onResultAvailable(Object object);
    void onResultCrash(Object object);
}
