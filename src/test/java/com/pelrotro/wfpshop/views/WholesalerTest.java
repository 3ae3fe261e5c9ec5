package com.pelrotro.wfpshop.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WholesalerTest extends AppTest {

    private Common common;
    private Activity_Dashboard activity;

    @Before
    public void signIn() throws Exception {
        common = (Common) RuntimeEnvironment.getApplication();
        JSONObject u = server.find("users", "userId", "5");
        common.getDB().open().saveUser(new DataObjects.DataObject_User(u.getString("userId"), u.getString("userFirstName"),
                u.getString("userLastName"), u.getString("userPhone"), u.getString("userEmail"), u.getString("userRoleGroup"), "", "", ""));
        JSONObject s = server.find("suppliers", "suppId", "1");
        common.getDB().open().saveSupplier(new DataObjects.DataObject_Supplier(
                s.getString("suppId"), s.getString("suppContractNo"), s.getString("suppTitle"), s.getString("suppCountryId"),
                s.getString("suppLatitude"), s.getString("suppLongitude"), s.getString("suppApproved"), s.getString("suppDateRegistered")));
        common.setCountriesArray(server.table("countries"));
        common.setLocationsArray(server.table("villages"));
        common.setCategoriesArray(server.table("categories"));
        common.setBrandsArray(server.table("brands"));
        activity = Robolectric.buildActivity(Activity_Dashboard.class).setup().get();
    }

    private View open(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void pick(AutoCompleteTextView field, String typed, String title) {
        field.setText(typed);
        ListAdapter adapter = field.getAdapter();
        waitFor(title + " among the suggestions", () -> adapter.getCount() == 1 && adapter.getItem(0).toString().equals(title));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(View row, int id, String title) {
        Spinner spinner = row.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString().equals(title)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JSONObject row(String table, String field, String value) {
        try {
            return server.find(table, field, value);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void details() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        View screen = open(Fragment_Shop_Manage_Wholesaler.newInstance("1"));
        View progress = screen.findViewById(R.id.progressWrapper);
        waitFor("the details", () -> progress.getVisibility() == View.GONE);
        assertEquals("Abdi Wholesale", text(screen, R.id.businessTitle));
        assertEquals("Somalia", text(screen, R.id.bizCountry));
        System.out.println("STORED " + common.fetchSupplierDetails().size());

        type(screen, R.id.contractNo, "");
        click(screen, 1);
        assertEquals("Please enter", ((TextView) screen.findViewById(R.id.contractNo)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(screen, R.id.businessTitle, "Abdi Trading");
        type(screen, R.id.contractNo, "SC-0101");
        pick(screen.findViewById(R.id.bizCountry), "Ken", "Kenya (Nairobi)");
        click(screen, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirmShop).performClick();
        waitFor("the saved shop", () -> "SC-0101".equals(row("suppliers", "suppId", "1").optString("suppContractNo")));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SERVER " + server.find("suppliers", "suppId", "1"));
        for (DataObjects.DataObject_Supplier s : common.fetchSupplierDetails()) System.out.println("LOCAL " + s.getValue("_id") + " " + s.getValue("suppBizTitle") + " " + s.getValue("suppContractNo") + " " + s.getValue("suppCountryId"));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("SHOWN " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void stock() throws Exception {
        View screen = open(Fragment_Stock_Manage_Wholesaler.newInstance("1"));
        RecyclerView list = screen.findViewById(R.id.dynamicItemsList);
        waitFor("the stock", () -> list.getChildCount() == 2);
        System.out.println("ROW0 " + text(list.getChildAt(0), R.id.qtyField) + " ROW1 " + text(list.getChildAt(1), R.id.qtyField));
        list.getChildAt(0).findViewById(R.id.removeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after remove " + list.getChildCount() + " " + text(list.getChildAt(0), R.id.qtyField));
        click(screen, 2);
        System.out.println("after add " + list.getChildCount());
        View row = list.getChildAt(1);
        choose(row, R.id.categoriesChooser, "Cooking oil");
        choose(row, R.id.brandsChooser, "Palm Gold Oil");
        choose(row, R.id.measuresChooser, "3 litres");
        type(row, R.id.qtyField, "30");
        type(row, R.id.costField, "9.50");
        click(screen, 1);
        waitFor("the saved stock", () -> row("products_wh", "stId", "3") != null && common.getWholesalerStockArray().length() == 2);
        System.out.println("SERVER " + server.table("products_wh"));
    }
}
