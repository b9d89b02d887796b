/*
 * Collects name/value permission entries for an account and records the time of the last one
 * added.
 */
package soa.api.user;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Extra;

public class AccountPermissions {

    private long update;

    private List<Extra> permissions = null;

    /**
     * Creates the list on first use and appends without checking for an existing name, so
     * duplicates are kept; update always takes the latest time passed.
     */
    public void addPermissions (String name, String value, long time) {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        permissions.add(new Extra(name, value));
        this.update = time;
    }

    public List<Extra> getPermissions() {
        return permissions;
    }

    public long getUpdate() {
        return update;
    }

    public void setPermissions(List<Extra> permissions) {
        this.permissions = permissions;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

}
