/*
 * Holds a list's id and name. toString returns only the name, so a UserList shown in an adapter or
 * printed appears as that name.
 */
package DTO;

public class UserList {
    private long listID;
    private String listName;

    public UserList() {
    }

    public long getListID() {
        return listID;
    }

    public void setListID(long listID) {
        this.listID = listID;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    @Override
    public String toString() {
        return listName;
    }
}
