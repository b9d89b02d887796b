/*
 * Holds a relation's name with the parent and child type names as mutable strings; every field
 * starts null and each getter returns what its setter last stored.
 */
package soa.api.data;

public class Relation {
	
	private String parentType = null;
	private String childType = null;
    private String relationName = null;
    
    
    public String getChildType() {
		return childType;
	}
	
	public String getParentType() {
		return parentType;
	}
	
    public String getRelationName() {
		return relationName;
	}
	
    public void setChildType(String childType) {
		this.childType = childType;
	}
	
    public void setParentType(String parentType) {
		this.parentType = parentType;
	}
	
    public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	
}
