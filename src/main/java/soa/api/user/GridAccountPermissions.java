/*
 * Groups several AccountPermissions records under one resource id inherited from ResourceId,
 * building the list lazily.
 */
package soa.api.user;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

public class GridAccountPermissions extends ResourceId {

    private List<AccountPermissions> permissionsList = null;

    /**
     * The list is created on the first call; entries are appended in call order, and null or
     * repeated entries are not filtered.
     */
    public void addPermission (AccountPermissions permissions) {
        if (permissionsList == null) {
            permissionsList = new ArrayList<>();
        }
        permissionsList.add(permissions);
    }

    public List<AccountPermissions> getPermissionsList() {
        return permissionsList;
    }

    public void setPermissionsList(List<AccountPermissions> permissionsList) {
        this.permissionsList = permissionsList;
    }
}
