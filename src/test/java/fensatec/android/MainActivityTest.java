package fensatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sapbao.android.golf.R;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTitleNewsstandAndLoggedOutDrawer() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Sạp Báo", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        final GridView grid = (GridView) a.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        DrawerLayout drawer = find(a.getWindow().getDecorView(), DrawerLayout.class);
        ListView items = find(drawer.getChildAt(1), ListView.class);
        assertEquals(3, items.getAdapter().getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
