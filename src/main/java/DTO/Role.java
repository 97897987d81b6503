/*
 * Holds a role's id and name. The id can be set but has no getter, so only the name can be read
 * back.
 */
package DTO;

public class Role {
    private long roleID;
    private String roleName;

    public Role() {
    }

    public void setRoleID(long roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
