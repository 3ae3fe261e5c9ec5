/*
 * Hosts the signed-in screens: a navigation drawer whose entries depend on the stored user's role,
 * and one content frame that fragments replace. Its public static fields carry cart, location and
 * role state that other screens write and read, such as Fragment_Location_Scope copying the chosen
 * village and scope-card choice here. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, lets those screens lock the drawer, refresh the user shown, or update the
 * cart count in the options menu. showUser must run before the notification check in onCreate,
 * since that check reads the delivery entry's visibility.
 */
package com.pelrotro.wfpshop.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.communication.Constants;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.views.components.BaseActivity;

/**
 * The main screen after sign in: a drawer, and the content frame that shows the app's screens
 */
public class Activity_Dashboard extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    // The cart and shopping state the screens share
    public static double totalCostOfItems = 0;
    /**
     * totalCartItems is the count in the cart menu title; a cart broadcast without a count falls
     * back to totalProductsAdded.
     */
    public static int totalProductsAdded = 0, totalCartItems = 0;
    /**
     * Written by Fragment_Location_Scope from the customer's account reply when the customer moves
     * on to products; stays 0 until then.
     */
    public static double custScopeBalance = 0;
    /**
     * cartFragmentActive, when true, stops the cart menu item from stacking another cart screen;
     * schoolWholesaleShopping picks the wholesale cart for a school.
     */
    public static boolean custToUseDisbursement = false, cartFragmentActive = false, schoolWholesaleShopping = false;
    /**
     * Recomputed by showUser on each call; a school manager is also a customer, so isSchool true
     * always means isCustomer true.
     */
    public static boolean isSchool = false, isSupplier = false, isCustomer = false;
    /**
     * Set by Fragment_Location_Scope only after a village is picked from its suggestions; null
     * before that.
     */
    public static String chosenLocationId, chosenLocationTitle;

    private Common applicationClass;
    private DataObjects.DataObject_User currentUser;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    /**
     * Handles broadcasts on BROADCAST_DASHBOARD_ACTION, telling them apart by the TAG_FILTER
     * extra; an unknown or missing filter does nothing.
     */
    private final BroadcastReceiver dashboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filter = intent.getStringExtra(Constants.TAG_FILTER);
            if (Constants.FILTER_MANAGE_DRAWER.equals(filter)) {
                // A missing boolean extra counts as enabled, so the drawer is locked only when
                // false is sent; locking also hides the drawer indicator, and then the home button
                // falls through to onBackPressed.
                boolean enabled = intent.getBooleanExtra(Constants.TAG_FILTER_BOOLEAN, true);
                drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(enabled);
            } else if (Constants.FILTER_REFRESH_PROFILE.equals(filter)) {
                showUser();
            } else if (Constants.FILTER_REFRESH_CART_ITEM.equals(filter) || Constants.FILTER_REFRESH_CART_ITEM_CART_CLASS.equals(filter)) {
                // invalidateOptionsMenu makes the menu rebuild through onCreateOptionsMenu, so the
                // new count shows in the cart title.
                totalCartItems = intent.getIntExtra(Constants.TAG_TOTAL_COUNT, totalProductsAdded);
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        applicationClass = (Common) getApplication();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle ties the action bar's home button to the drawer; syncState after adding the
        // listener sets the indicator to match whether the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.details, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getActionBarToolbar() != null) getActionBarToolbar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        // Sets the role flags and drawer entries before the notification check below reads the
        // delivery entry's visibility.
        showUser();
        LocalBroadcastManager.getInstance(this).registerReceiver(dashboardReceiver,
                new IntentFilter(Constants.BROADCAST_DASHBOARD_ACTION));

        // The home screen is the first one shown
        if (savedInstanceState == null) {
            // Only on a fresh start; after a recreation the fragment manager restores the shown
            // screen, and replacing it here would drop it.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_Home()).commit();
        }
        // A notification, handed on by the splash, opens the orders, or a delivery role's requests
        if (!TextUtils.isEmpty(getIntent().getStringExtra(Constants.TAG_DATA_TARGET))) {
            // Delivery agents and managers open their requests tab in place; anyone else gets the
            // orders tab of Activity_User_Access.
            if (navigationView.getMenu().findItem(R.id.delivery).isVisible()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, Fragment_Delivery_Agent.newInstance(1)).commit();
            } else {
                startActivity(new Intent(this, Activity_User_Access.class).putExtra("activeTab", 1));
            }
        }
    }

    /** The cart item shows how many products the cart holds. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Rebuilt on each invalidateOptionsMenu; example: with totalCartItems 2 the title is the
        // cart string followed by (2).
        menu.findItem(R.id.action_cart).setTitle(getString(R.string.cart) + " (" + totalCartItems + ")");
        return true;
    }

    /** Sets the role flags from the stored user, and shows the user and the drawer entries of the role. */
    private void showUser() {
        currentUser = applicationClass.fetchCurrentUser();
        // With no stored user the role is empty, so every role flag is false and the
        // role-dependent entries are hidden.
        String role = currentUser == null ? "" : currentUser.getValue(DataObjects.KEY_USER_ROLE_GROUP_ID);
        isSchool = Constants.USER_ROLE_GROUP_SCHOOL_MANAGER.equals(role);
        isCustomer = Constants.USER_ROLE_GROUP_CUSTOMER.equals(role) || isSchool;
        isSupplier = Constants.USER_ROLE_GROUP_SUPPLIER.equals(role);
        navigationView.getMenu().findItem(R.id.delivery).setVisible(Constants.USER_ROLE_GROUP_DELIVERY_AGENT.equals(role)
                || Constants.USER_ROLE_GROUP_DELIVERY_MANAGER.equals(role));

        TextView userName = navigationView.getHeaderView(0).findViewById(R.id.nav_user_name);
        if (currentUser != null) {
            userName.setText(currentUser.getValue(DataObjects.KEY_USERFIRSTNAME) + " " + currentUser.getValue(DataObjects.KEY_USERLASTNAME));
        }
        // Retailers and their staff see orders and their shop, suppliers see the wholesale shop,
        // and customers, schools included, see orders and prescriptions.
        boolean isRetailer = Constants.USER_ROLE_GROUP_RETAILER.equals(role) || Constants.USER_ROLE_GROUP_RETAIL_STAFF.equals(role);
        navigationView.getMenu().findItem(R.id.nav_orders).setVisible(isCustomer || isRetailer);
        navigationView.getMenu().findItem(R.id.nav_my_shop).setVisible(isRetailer);
        navigationView.getMenu().findItem(R.id.nav_wholesale_shop).setVisible(isSupplier);
        navigationView.getMenu().findItem(R.id.nav_prescriptions).setVisible(isCustomer);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even one this method does not handle.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_profile || item.getItemId() == R.id.nav_orders) {
            // Profile opens tab 0 and orders tab 1 of the same activity.
            startActivity(new Intent(this, Activity_User_Access.class).putExtra("activeTab", item.getItemId() == R.id.nav_orders ? 1 : 0));
        } else if (item.getItemId() == R.id.nav_my_shop) {
            startActivity(new Intent(this, Activity_Shop.class));
        } else if (item.getItemId() == R.id.nav_wholesale_shop) {
            startActivity(new Intent(this, Activity_Shop_Wholesaler.class));
        } else if (item.getItemId() == R.id.nav_about) {
            // Back stacked: Fragment_About's up arrow pops it
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_About()).addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.delivery) {
            // Not back stacked, unlike about and prescriptions, so back does not undo this
            // replacement.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, Fragment_Delivery_Agent.newInstance(0)).commit();
        } else if (item.getItemId() == R.id.nav_prescriptions) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment_Prescriptions())
                    .addToBackStack(null).commit();
        } else {
            // Returning false leaves an unhandled item unmarked as selected in the drawer.
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle takes the home press only while its drawer indicator is enabled, opening or
        // closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_cart) {
            // Wholesale buyers (retailers, schools shopping wholesale) have the wholesale cart
            if (!cartFragmentActive) {
                // Example: a plain customer gets Fragment_Cart; a supplier, whose isCustomer is
                // false, or a school with schoolWholesaleShopping set gets Fragment_Cart_WH.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, !isCustomer || schoolWholesaleShopping ? new Fragment_Cart_WH() : new Fragment_Cart())
                        .addToBackStack(null).commit();
            }
            // Consumed even when a cart is already shown, so nothing else handles the press.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any fragment is popped.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dashboardReceiver);
        super.onDestroy();
    }
}
