/*
 * Replacement for the maker's own navigation-drawer library (not served): a row of the account
 * header.
 */
package vsoft.library3.model.interfaces;

public interface IProfile {
}
