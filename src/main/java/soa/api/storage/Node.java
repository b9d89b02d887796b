/*
 * Describes one node of the storage vault, file or folder, as a bean that Jackson serialises
 * without its null fields. A folder can carry its children in contents, each itself a Node, so one
 * object can hold a whole subtree. The full constructor fills the structural fields and leaves
 * description, fileIdentifier, icon, url, counter and properties null. isPublic starts as the
 * string "true", so it is written even when never set.
 */
package soa.api.storage;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * Objet encapsulant les données d'un nœud du coffre fort dans son ensemble
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Node extends ResourceId
{
	private String identifier = null;
	private String fileIdentifier = null;
	private String description = null;
	private String name = null;
	private String tags = null;
	private String icon = null;
	private long size = 0;
	/**
	 * Read by both getIsDir and isDir and written by both setIsDir and setDir, which expose this
	 * one field under two bean property names; keep both pairs in step when changing either.
	 */
	private boolean isDir = false;
	private String path = null;
	private String url = null;
	/**
	 * Children of a folder; null is left out of the JSON while an empty array is written as [], so
	 * the two cases reach a reader differently.
	 */
	private Node[] contents = null;
	private String counter = null;
	private String isPublic = "true";
	private List<Property> properties = null;

	public Node()
	{
	}

	public Node(String identifier,String name,String tags,long size,boolean isDir,String path,Node[] contents)
	{
		this.identifier = identifier;
		this.name = name;
		this.tags = tags;
		this.size = size;
		this.isDir = isDir;
		this.path = path;
		this.contents = contents;
	}

	public Node[] getContents()
	{
		return contents;
	}

	public String getCounter()
	{
		return counter;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFileIdentifier()
	{
		return fileIdentifier;
	}

	public String getIcon()
	{
		return icon;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public boolean getIsDir()
	{
		return isDir;
	}

	public String getIsPublic()
	{
		return isPublic;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public List<Property> getProperties()
	{
		return properties;
	}

	public long getSize()
	{
		return size;
	}

	public String getTags()
	{
		return tags;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isDir()
	{
		return isDir;
	}

	public void setContents(Node[] contents)
	{
		this.contents = contents;
	}

	public void setCounter(String counter)
	{
		this.counter = counter;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setDir(boolean isDir)
	{
		this.isDir = isDir;
	}

	public void setFileIdentifier(String fileIdentifier)
	{
		this.fileIdentifier = fileIdentifier;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public void setIsDir(boolean isDir)
	{
		this.isDir = isDir;
	}

	public void setIsPublic(String isPublic)
	{
		this.isPublic = isPublic;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setProperties(List<Property> properties)
	{
		this.properties = properties;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
