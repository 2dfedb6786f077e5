package fensatec.android.shop;

import fensatec.android.view.LayoutFragment;

/**
 * The newsstand as rows of name, issue and price; the toolbar's view icon switches to it from the
 * covers of LayoutFragment.
 */
public class OrderActivity extends LayoutFragment {

    @Override
    protected boolean isHangDong() {
        return true;
    }
}
