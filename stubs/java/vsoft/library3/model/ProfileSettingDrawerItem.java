/*
 * Replacement for the maker's own navigation-drawer library (not served): an action row of the
 * account header.
 */
package vsoft.library3.model;

import android.graphics.drawable.Drawable;

public class ProfileSettingDrawerItem extends BaseDrawerItem {
    public ProfileSettingDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public ProfileSettingDrawerItem withIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public ProfileSettingDrawerItem withIdentifier(int identifier) {
        this.identifier = identifier;
        return this;
    }
}
