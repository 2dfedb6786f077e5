/*
 * Replacement for the maker's own navigation-drawer library (not served): a navigation drawer on
 * the support library's DrawerLayout, the account header above the list of items, opened by the
 * toolbar's toggle. Building it again replaces the drawer that the activity already has.
 */
package vsoft.library3;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import vsoft.library3.accountswitcher.AccountHeader;
import vsoft.library3.model.BaseDrawerItem;
import vsoft.library3.model.interfaces.IDrawerItem;

public class Drawer {
    private static final String BUNDLE_SELECTION = "drawer_selection";
    private Activity activity;
    private Toolbar toolbar;
    private AccountHeader.Result header;
    private final ArrayList<IDrawerItem> items = new ArrayList<>();
    private OnDrawerItemClickListener listener;

    public interface OnDrawerItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem);
    }

    public Drawer withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Drawer withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public Drawer withAccountHeader(AccountHeader.Result header) {
        this.header = header;
        return this;
    }

    public Drawer addDrawerItems(IDrawerItem... items) {
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    public Drawer withOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Result build() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View first = content.getChildAt(0);
        DrawerLayout layout;
        if (first instanceof DrawerLayout) {
            layout = (DrawerLayout) first;
            layout.removeViewAt(1);
        } else {
            content.removeView(first);
            layout = new DrawerLayout(activity);
            layout.addView(first, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.addView(layout);
        }
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setClickable(true);
        if (header != null) {
            panel.addView(header.getView());
        }
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return items.get(position).getIdentifier();
            }

            @Override
            public boolean isEnabled(int position) {
                return !((BaseDrawerItem) items.get(position)).isLine();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ((BaseDrawerItem) items.get(position)).createView(activity, 0xFF212121);
            }
        });
        panel.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams((int) (280 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;
        layout.addView(panel, lp);
        final Result result = new Result(layout, list, items);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                result.closeDrawer();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id, items.get(position));
                }
            }
        });
        if (toolbar != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, layout, toolbar, 0, 0);
            layout.setDrawerListener(toggle);
            toggle.syncState();
        }
        return result;
    }

    public static class Result {
        private final DrawerLayout layout;
        private final ListView list;
        private final ArrayList<IDrawerItem> items;

        Result(DrawerLayout layout, ListView list, ArrayList<IDrawerItem> items) {
            this.layout = layout;
            this.list = list;
            this.items = items;
        }

        public void setSelectionByIdentifier(int identifier, boolean fireOnClick) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getIdentifier() == identifier) {
                    if (((BaseDrawerItem) items.get(i)).isCheckable()) {
                        list.setItemChecked(i, true);
                    }
                    if (fireOnClick) {
                        list.performItemClick(null, i, identifier);
                    }
                    return;
                }
            }
        }

        public boolean isDrawerOpen() {
            return layout.isDrawerOpen(GravityCompat.START);
        }

        public void closeDrawer() {
            layout.closeDrawer(GravityCompat.START);
        }

        public Bundle saveInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                savedInstanceState.putInt(BUNDLE_SELECTION, list.getCheckedItemPosition());
            }
            return savedInstanceState;
        }
    }
}
