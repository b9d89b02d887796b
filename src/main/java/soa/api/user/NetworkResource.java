/*
 * Wraps a network response as a JSON envelope of response, type and a nested NetworkData, written
 * by Jackson in that property order. Keys other than these three are captured by the any-setter
 * into additionalProperties and emitted again by the any-getter, so they are not lost when the
 * object is serialized again.
 */
package soa.api.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * A null response, type or data is omitted from the output rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "response",
        "type",
        "data"
})
public class NetworkResource {

    @JsonProperty("response")
    private String response;
    @JsonProperty("type")
    private String type;
    @JsonProperty("data")
    private NetworkData data;
    // Ignored as a normal property, so its entries appear as top-level keys rather than a nested
    // map; a later key with the same name overwrites an earlier one.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public NetworkResource() {
    }

    public NetworkResource(String response, String type, NetworkData data) {
        this.response = response;
        this.type = type;
        this.data = data;
    }

    @JsonProperty("data")
    public NetworkData getData() {
        return data;
    }

    @JsonProperty("response")
    public String getResponse() {
        return response;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("data")
    public void setData(NetworkData data) {
        this.data = data;
    }

    @JsonProperty("response")
    public void setResponse(String response) {
        this.response = response;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
