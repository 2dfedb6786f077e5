package fensatec.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fensatec.android.AppTest;

public class WebServicesTest extends AppTest {

    @After
    public void restore() {
        WebServices.sPassword = "fensatec";
    }

    @Test
    public void aRefusedCallGivesEachMethodsFailureValue() throws Exception {
        int userID = Integer.parseInt(soap("KiemTraDangNhap", "Email", newAccount("secret1"), "Password", "secret1"));
        WebServices services = new WebServices(RuntimeEnvironment.getApplication());
        assertEquals(0, services.getAccountBalance(userID));
        assertEquals(1.09, services.convertVND2USD(25000), 0.001);

        WebServices.sPassword = "wrong";
        assertEquals(-1, services.getAccountBalance(userID));
        assertEquals(0, services.getAppVersion());
        assertTrue(services.getAnPhamMoi().isEmpty());
        assertEquals("", services.getPayPalUrl(1));
        assertFalse(services.addToLibrary(userID, 101));
    }
}
