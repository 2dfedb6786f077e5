/*
 * Replacement for the maker's own navigation-drawer library (not served): the drawer's header,
 * its rows the profiles on the header background; a tap on a row calls the listener with it.
 */
package vsoft.library3.accountswitcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import vsoft.library3.model.BaseDrawerItem;
import vsoft.library3.model.interfaces.IProfile;

public class AccountHeader {
    private Activity activity;
    private int headerBackground;
    private final ArrayList<IProfile> profiles = new ArrayList<>();
    private OnAccountHeaderListener listener;

    public interface OnAccountHeaderListener {
        void onProfileChanged(View view, IProfile profile);
    }

    public AccountHeader withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AccountHeader withHeaderBackground(int headerBackground) {
        this.headerBackground = headerBackground;
        return this;
    }

    public AccountHeader addProfiles(IProfile... profiles) {
        this.profiles.addAll(Arrays.asList(profiles));
        return this;
    }

    public AccountHeader withOnAccountHeaderListener(OnAccountHeaderListener listener) {
        this.listener = listener;
        return this;
    }

    public Result build() {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(headerBackground);
        float dp = activity.getResources().getDisplayMetrics().density;
        view.setPadding(0, (int) (48 * dp), 0, (int) (8 * dp));
        for (final IProfile profile : profiles) {
            View row = ((BaseDrawerItem) profile).createView(activity, 0xFFFFFFFF);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileChanged(v, profile);
                    }
                }
            });
            view.addView(row);
        }
        return new Result(view, profiles);
    }

    public static class Result {
        private final View view;
        private final ArrayList<IProfile> profiles;

        Result(View view, ArrayList<IProfile> profiles) {
            this.view = view;
            this.profiles = profiles;
        }

        public View getView() {
            return view;
        }

        public ArrayList<IProfile> getProfiles() {
            return profiles;
        }

        public Bundle saveInstanceState(Bundle savedInstanceState) {
            return savedInstanceState;
        }
    }
}
