/*
 * Maps a network configuration object to and from JSON with Jackson, and checks whether a device
 * has moved beyond a configured distance. Known keys bind to the annotated fields in the declared
 * order. Any other key is kept in additionalProperties and written back on serialization, so
 * unknown data survives a read and write round trip.
 */
package soa.api.user;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "isActive",
        "resource",
        "ping",
        "bufferInMeters",
        "maxNumberOfMeasurementsPerDay"
})
public class NetworkData {

    @JsonProperty("isActive")
    private Boolean isActive;
    @JsonProperty("resource")
    private String resource;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    @JsonProperty("ping")
    private String ping;
    // Primitive ints are never null, so both are always written, as 0 when absent from the input;
    // Jackson fills them through the field annotations because they have no setters.
    @JsonProperty("bufferInMeters")
    private int bufferInMeters;
    @JsonProperty("maxNumberOfMeasurementsPerDay")
    private int maxNumberOfMeasurementsPerDay;

    public NetworkData() {
    }

    public NetworkData(Boolean isActive, String resource) {
        this.isActive = isActive;
        this.resource = resource;
    }

    public Boolean getActive() {
        return isActive;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public int getBufferInMeters() {
        return bufferInMeters;
    }

    @JsonProperty("isActive")
    public Boolean getIsActive() {
        return isActive;
    }

    public int getMaxNumberOfMeasurementsPerDay () {
        return maxNumberOfMeasurementsPerDay;
    }

    public String getPing () {
        return ping;
    }

    @JsonProperty("resource")
    public String getResource() {
        return resource;
    }

    // Returns true only when Android's distanceTo, in meters, is strictly greater than the buffer:
    // with a buffer of 50, a distance of 50.0 gives false and 50.5 gives true. A null current
    // location gives false; prevLocation must be non-null whenever currentLocation is.
    public boolean isOutOfBuffer (Location currentLocation, Location prevLocation) {
        if (currentLocation != null) {
            float distance = prevLocation.distanceTo(currentLocation);
            if (distance > getBufferInMeters()) {
                return true;
            }
        }
        return false;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("isActive")
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    @JsonProperty("resource")
    public void setResource(String resource) {
        this.resource = resource;
    }
}
