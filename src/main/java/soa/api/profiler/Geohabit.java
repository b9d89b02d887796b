/*
 * Holds one geohabit as a plain data bean: a name, a description, tags, and lists of Pattern and
 * Rule objects, each with a getter and setter that do no checks. Every field starts null, and the
 * JsonInclude NON_NULL setting leaves any unset field out of the serialized JSON.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * This class contains the information of a geohabit
 * Represents the Geohabit. It has name, description patterns and rules
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Geohabit extends ResourceId {

	private String name = null;
	private String description = null;
	private List<Pattern> patterns = null;
	private List<String> tags = null;
	/**
	 * Rules of this geohabit; each Rule carries its own level, timing and event criteria.
	 */
	private List<Rule> rules = null;
	
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public List<Pattern> getPatterns() {
		return patterns;
	}
	public List<Rule> getRules() {
		return rules;
	}
	public List<String> getTags() {
		return tags;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}
	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
