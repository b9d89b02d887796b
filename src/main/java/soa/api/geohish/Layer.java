/*
 * Holds a layer's descriptive data returned in HTTP responses, as plain strings and string lists
 * with no behaviour beyond accessors. Because of NON_NULL inclusion, Jackson writes only the
 * fields that have been given a value.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/*
 * Define información que será devuelta dentro de las respuestas generadas por 
 * métodos HTTP relacionados con los layer guardados en GeoHish
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Layer extends ResourceId{
    
	private String name = null;
    private String description = null;
    private String geohabitId = null;
    private String tag = null;
    /**
     * Kept as text rather than a number, so whatever string is supplied is emitted unchanged.
     */
    private String placesSize = null;
    private String placesSizeExtension = null;
    private List<String> countries = null;
    /**
     * Plain strings here, unlike the Extra list that places and proximity results carry.
     */
    private List<String> metadata = null;
    
    /**
     * Jackson can create instances only through this no-argument constructor, since the other one
     * carries no creator annotations.
     */
    public Layer() {
	}
    
    /**
     * Sets five fields and leaves tag, countries and metadata null, so those stay out of the JSON
     * until their setters are called. No argument is parsed or checked.
     */
    public Layer(String name, String description, String geohabitId, String placesSize, String placesSizeExtension) {
    	
    	this.name = name;
    	this.description = description;
    	this.geohabitId = geohabitId;
    	this.placesSize = placesSize;
    	this.placesSizeExtension = placesSizeExtension;
    }
    
	public List<String> getCountries() {
		return countries;
	}

	public String getDescription() {
		return description;
	}
	
	public String getGeohabitId() {
		return geohabitId;
	}
	
    public List<String> getMetadata() {
		return metadata;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPlacesSize() {
		return placesSize;
	}
	
	public String getPlacesSizeExtension() {
		return placesSizeExtension;
	}

	public String getTag() {
		return tag;
	}

	public void setCountries(List<String> countries) {
		this.countries = countries;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGeohabitId(String geohabitId) {
		this.geohabitId = geohabitId;
	}
	
	public void setMetadata(List<String> metadata) {
		this.metadata = metadata;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlacesSize(String placesSize) {
		this.placesSize = placesSize;
	}

	public void setPlacesSizeExtension(String placesSizeExtension) {
		this.placesSizeExtension = placesSizeExtension;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
    
}
