package cz.tallaria.pumpnet.model.json;

/**
 * Obálka odpovědi serveru: výsledek (seznam čerpadel nebo text).
 */
public class JsonEnvelope {

    Object result;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
