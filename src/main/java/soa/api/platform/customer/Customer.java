/*
 * Customer is a JSON-mapped record whose null fields are left out of the output, with a resource
 * id inherited from ResourceId. formatHeader and formatToRecord produce matching rows of text for
 * tabular export, and the application list is flattened into one cell of names.
 */
package soa.api.platform.customer;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.platform.core.AppInfo;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Customer extends ResourceId {

    private String name = null;
    private String taxCode = null;
    private List<Extra> extra = null;
    private List<AppInfo> appList = null;
    private String creationDate = null;
    private String enabled = null;

    public Customer() {
    }

    /**
     * Sets the id through the inherited setResourceId. Leaves appList, creationDate and enabled
     * null until their setters are called.
     */
    public Customer(String id, String name, String taxCode, List<Extra> extras) {
        this.setResourceId(id);
        this.name = name;
        this.taxCode = taxCode;
        this.extra = extras;
    }

    /**
     * Joins each application name followed by "; ", so apps named A and B give "A; B; ", and an
     * empty list gives "". Callers must check getAppList() for null first, because the iterator is
     * taken without a check.
     */
    private String formatAppList() {
        String n = "";
        Iterator<AppInfo> iter = this.getAppList().iterator();
        while (iter.hasNext()) {
            AppInfo a = iter.next();
            n += a.getName() + "; ";
        }
        return n;
    }

    /**
     * These column names are in the same order as the values in formatToRecord, so a change to one
     * must be made to the other. The extra list has no column.
     */
    public static String[] formatHeader() {
        String fields[] = {"id", "name", "TaxCode", "CreationDate", "Enabled", "AppList"};
        return fields;
    }

    @Override
    public String[] formatToRecord() {
        // Each null value becomes "" so the row always has six cells aligned with the header. For
        // example, a customer with only an id and a name gives [id, name, "", "", "", ""].
        List<String> rec = new ArrayList<String>();
        rec.add(getResourceId() == null ? "" : getResourceId());
        rec.add(getName() == null ? "" : getName());
        rec.add(getTaxCode() == null ? "" : getTaxCode());
        rec.add(getCreationDate() == null ? "" : getCreationDate());
        rec.add(getEnabled() == null ? "" : getEnabled());
        // The null test here is what lets formatAppList skip its own check.
        rec.add(getAppList() == null ? "" : formatAppList());
        String[] out = new String[rec.size()];
        out = rec.toArray(out);
        return out;
    }

    /**
     * @return the appList
     */
    public List<AppInfo> getAppList() {
        return appList;
    }

    /**
     * @return the creationDate
     */
    public String getCreationDate() {
        return creationDate;
    }

    /**
     * @return the enabled
     */
    public String getEnabled() {
        return enabled;
    }

    /**
     * @return the extra
     */
    public List<Extra> getExtra() {
        return extra;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the taxCode
     */
    public String getTaxCode() {
        return taxCode;
    }

    /**
     * @param appList the appList to set
     */
    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }

    /**
     * @param creationDate the creationDate to set
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    /**
     * @param extra the extra to set
     */
    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param taxCode the taxCode to set
     */
    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

}
