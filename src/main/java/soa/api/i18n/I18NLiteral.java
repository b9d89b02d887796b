package soa.api.i18n;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * Jackson leaves out null fields, so an unset name, type or literal list is absent from the JSON
 * rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class I18NLiteral extends ResourceId {
    private String name = null;
    private String type = null;
    private List< I18NTranslation > literals = null;

    public List< I18NTranslation > getLiterals() {
        return literals;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setLiterals(List< I18NTranslation > literals) {
        this.literals = literals;
    }

    /** 
     * set the name of the literal
     * @param name name of the literal
     **/
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * set the type of the literal
     * @param type type of the literal
     **/
    public void setType(String type) {
        this.type = type;
    }
}
