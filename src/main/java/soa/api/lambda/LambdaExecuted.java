/*
 * Pairs a resource id with a string map of parameter values, which Jackson leaves out of JSON
 * while it is null; the map is only created when the first value is added.
 */
package soa.api.lambda;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LambdaExecuted extends ResourceId {

    private Map< String, String > values = null;

    public LambdaExecuted() {
    }

    public LambdaExecuted(String id) {
        super(id);
    }

    public void addValue(String param,
            String value) {
        if (values == null) {
            values = new HashMap< String, String >();
        }
        // A repeated param replaces its earlier value, as HashMap.put does.
        values.put(param,
                value);
    }

    public String getValue(String param) {
        // Returns null both when no value was ever added and when this param has none.
        return values != null ? values.get(param) : null;
    }

    public Map< String, String > getValues() {
        return values;
    }

    public void setValues(Map< String, String > values) {
        this.values = values;
    }
}
