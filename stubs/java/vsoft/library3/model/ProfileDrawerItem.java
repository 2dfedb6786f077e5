/*
 * Replacement for the maker's own navigation-drawer library (not served): the account shown in
 * the header, by name and email.
 */
package vsoft.library3.model;

public class ProfileDrawerItem extends BaseDrawerItem {
    public ProfileDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public ProfileDrawerItem withEmail(String email) {
        this.email = email;
        return this;
    }
}
