/*
 * Replacement for the maker's own navigation-drawer library (not served): an item of the drawer,
 * or with setEnabledLine(true) a separator line.
 */
package vsoft.library3.model;

public class PrimaryDrawerItem extends BaseDrawerItem {
    public PrimaryDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public PrimaryDrawerItem withName(int nameRes) {
        this.nameRes = nameRes;
        return this;
    }

    public PrimaryDrawerItem withIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(int identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryDrawerItem withCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public PrimaryDrawerItem setEnabledLine(boolean line) {
        this.line = line;
        return this;
    }
}
