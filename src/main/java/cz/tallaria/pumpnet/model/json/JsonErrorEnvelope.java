/*
 * Holds an error payload beside the inherited result field; the payload is typed Object, so the
 * setter accepts non-string errors.
 */
package cz.tallaria.pumpnet.model.json;

public class JsonErrorEnvelope extends JsonEnvelope {
    
    Object error;
    
    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public JsonErrorEnvelope(String result, String error) {
        this.result = result;
        this.error = error;
    }
}
