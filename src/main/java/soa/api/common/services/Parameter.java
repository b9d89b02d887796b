/*
 * One named argument to a process, made of a name, a Value, an int type code and a class name
 * string. The TYPE_PRIMITIVE codes 1 to 9 and the TYPE_COMPLEX codes 101 to 104 are the codes
 * defined for type. Nothing here checks that a stored type is one of them or that the value
 * matches it.
 */
package soa.api.common.services;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Parameter implements Serializable {

	public static final int TYPE_COMPLEX_JAVA_SERIALIZED  = 102;
	public static final int TYPE_COMPLEX_LIST = 101;
	public static final int TYPE_COMPLEX_XML = 103;
	public static final int TYPE_COMPLEX_FILE_PATH = 104;
	
	public static final int TYPE_PRIMITIVE_BYTE = 1;	
	public static final int TYPE_PRIMITIVE_SHORT = 2;
	public static final int TYPE_PRIMITIVE_INT = 3;
	public static final int TYPE_PRIMITIVE_LONG = 4;
	public static final int TYPE_PRIMITIVE_FLOAT = 5;
	public static final int TYPE_PRIMITIVE_DOUBLE = 6;
	public static final int TYPE_PRIMITIVE_BOOLEAN = 7;
	public static final int TYPE_PRIMITIVE_CHAR = 8;
	public static final int TYPE_PRIMITIVE_STRING = 9;
	
	private String name = null;
	/**
	 * Stored apart from type; no code here derives either one from the other.
	 */
	private String classType = null;
	private Value value = null;
	/**
	 * Stays 0, which matches none of the TYPE constants, if the no-arg constructor is used and
	 * setType is never called.
	 */
	private int type;
	
	public Parameter() {
	}
	
	public Parameter(String name, Value value, int type, String classType) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.classType = classType;
	}
	
	
	
	public String getClassType() {
		return classType;
	}
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
	public Value getValue() {
		return value;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public void setValue(Value value) {
		this.value = value;
	}
	
	
}
