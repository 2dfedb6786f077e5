/*
 * Replacement for the maker's own navigation-drawer library (not served): an item of the drawer
 * or of the account header, known by its identifier.
 */
package vsoft.library3.model.interfaces;

public interface IDrawerItem {
    int getIdentifier();
}
