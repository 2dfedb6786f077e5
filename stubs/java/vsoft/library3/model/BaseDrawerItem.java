/*
 * Replacement for the maker's own navigation-drawer library (not served): what the drawer's and
 * the header's items share, and the row that shows one.
 */
package vsoft.library3.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vsoft.library3.model.interfaces.IDrawerItem;
import vsoft.library3.model.interfaces.IProfile;

public abstract class BaseDrawerItem implements IDrawerItem, IProfile {
    String name;
    int nameRes;
    String email;
    int iconRes;
    Drawable icon;
    int identifier = -1;
    boolean checkable = true;
    boolean line;

    @Override
    public int getIdentifier() {
        return identifier;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /** A separator line takes no tap. */
    public boolean isLine() {
        return line;
    }

    public View createView(Context context, int textColor) {
        float dp = context.getResources().getDisplayMetrics().density;
        if (line) {
            View v = new View(context);
            v.setBackgroundColor(0xFFBDBDBD);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) dp));
            return v;
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        if (icon != null || iconRes != 0) {
            ImageView image = new ImageView(context);
            if (icon != null) {
                image.setImageDrawable(icon);
            } else {
                image.setImageResource(iconRes);
            }
            row.addView(image, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        }
        TextView text = new TextView(context);
        text.setTextColor(textColor);
        text.setTextSize(16);
        text.setPadding((int) (16 * dp), 0, 0, 0);
        String s = nameRes != 0 ? context.getString(nameRes) : name;
        if (email != null) {
            s = (s == null || s.isEmpty()) ? email : s + "\n" + email;
        }
        text.setText(s);
        row.addView(text);
        return row;
    }
}
