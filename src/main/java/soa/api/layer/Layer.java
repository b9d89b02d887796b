/*
 * Holds a resource's name, description, URL, icon, optional extras and a total-places string, with
 * id handling inherited from ResourceId. Under Jackson's NON_NULL rule, any field still null is
 * left out when the bean is serialized.
 */
package soa.api.layer;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * Bean to receive output data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Layer extends ResourceId
{
	private String name = null;
	private String description = null;
	private String url = null;
	private String icon = null;
	private List <Extra> extra = null;
    private String totalPlaces = null;

	public Layer()
	{	
	}

    /**
     * Leaves extra and totalPlaces null, so both stay out of the JSON until they are set.
     */
    public Layer(String id, String name, String description, String icon, String url)
    {
        setResourceId(id);
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.url = url;
    }

	public Layer(String id, String name, String description, String icon, String url, List <Extra> extra)
	{
		setResourceId(id);
		this.name = name;
		this.description = description;
		this.icon = icon;
        this.url = url;
		// Keeps the caller's list itself, so a later addExtra appends to that same list.
		this.extra = extra;
	}

    public void addExtra(Extra extra)
    {
        // The list is created only on the first add, so a bean that never gets an extra keeps
        // extra null and out of the JSON; for example, two calls on a fresh bean give a
        // two-element list.
        if (getExtra() == null)
            this.extra = new ArrayList <>();
        this.extra.add(extra);
    }
	public String getDescription()
	{
		return this.description;
	}

	public List <Extra> getExtra()
	{
		return this.extra;
	}
	
	public String getIcon()
	{
		return this.icon;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getTotalPlaces()
	{
		return this.totalPlaces;
	}

    public String getUrl()
    {
        return this.url;
    }

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setExtra(List <Extra> extra)
	{
		this.extra = extra;
	}
	
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setTotalPlaces(String totalPlaces)
	{
		this.totalPlaces = totalPlaces;
	}

    public void setUrl(String url)
    {
        this.url = url;
    }
}
