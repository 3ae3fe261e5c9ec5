/*
 * Wraps the app's local SQLite database: a nested SQLiteOpenHelper creates nine tables on first
 * use and, when the schema version rises, drops the old tables and recreates them empty. Callers
 * build the adapter and call open() to get the writable connection. They then use the save
 * methods, which copy fields from data objects into ContentValues and insert-or-replace by _id,
 * the query methods, which return Cursors ordered by descending _id, and the update and delete
 * helpers. Every data method uses the db field directly, so calling one before open() throws
 * NullPointerException.
 */
package com.pelrotro.wfpshop.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelrotro.wfpshop.storage.DataObjects;

import java.util.ArrayList;

public class DatabaseAdapter {

    private static final String TAG = "DatabaseAdapter";

    /**
     * NOTE: The method of keeping your database up to date in application releases is by
     * increasing the Database version number. When you modify the 'onUpgrade' method in the
     * 'DatabaseHelper' class, remember to increase the 'DATABASE_VERSION' number
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "WFPShop";
    private static ArrayList<String> RESTORATION_TABLES = new ArrayList<>();

    /**
     * Connection set by open(); it stays null until then and is shared by every data method.
     */
    private SQLiteDatabase db;
    /**
     * Owns schema creation and upgrades; it is built in the constructor but touches the file only
     * when open() asks for a database.
     */
    private DatabaseHelper DBHelper;

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    /** CREATE TABLE statements here */
    private static final String DATABASE_CREATE_USERS =
            "CREATE TABLE users"
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "firstName TEXT NOT NULL,"
            + "surName TEXT NOT NULL,"
            + "phoneNumber TEXT NOT NULL,"
            + "email TEXT NOT NULL,"
            + "roleGroupId TEXT NOT NULL,"
            + "image TEXT NOT NULL,"
            + "fcmKey TEXT NOT NULL,"
            + "householdUUID TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_VENDOR =
            "CREATE TABLE vendor"
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "retContractNo TEXT NOT NULL,"
            + "retBizTitle TEXT NOT NULL,"
            + "retRegionId TEXT NOT NULL,"
            + "retDistrictId TEXT NOT NULL,"
            + "retLatitude TEXT NOT NULL,"
            + "retLongitude TEXT NOT NULL,"
            + "retApproved TEXT NOT NULL,"
            + "retDateRegistered TEXT NOT NULL,"
            + "retMerchantId TEXT NOT NULL,"
            + "retContractExpiry TEXT NOT NULL,"
            + "contractExpired TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_WHOLESALER =
            "CREATE TABLE supplier"
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "suppContractNo TEXT NOT NULL,"
            + "suppBizTitle TEXT NOT NULL,"
            + "suppCountryId TEXT NOT NULL,"
            + "suppLatitude TEXT NOT NULL,"
            + "suppLongitude TEXT NOT NULL,"
            + "suppApproved TEXT NOT NULL,"
            + "suppDateRegistered TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_STAFF =
            "CREATE TABLE staff"
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "asUserId TEXT NOT NULL,"
            + "asRetailerId TEXT NOT NULL,"
            + "asType TEXT NOT NULL,"
            + "asRoles TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_ORDERS =
            "CREATE TABLE orders"
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "ordUserId TEXT NOT NULL,"
            + "ordVendorId TEXT NOT NULL,"
            + "ordDetails TEXT NOT NULL,"
            + "ordTotalAmount TEXT NOT NULL,"
            + "ordTimestamp TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_ORDERS_WH =
            "CREATE TABLE orders_wholesale"
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ordSupplierId TEXT NOT NULL,"
                    + "ordRetailerId TEXT NOT NULL,"
                    + "ordDetails TEXT NOT NULL,"
                    + "ordTotalAmount TEXT NOT NULL,"
                    + "ordTimestamp TEXT NOT NULL"
                    + ");";

    /**
     * The three delivery tables keep each record's details in one text column beside _id, so the
     * schema checks nothing about their contents.
     */
    private static final String CREATE_TABLE_DELIVERY_AGENTS =
            "CREATE TABLE delivery_agents"
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "jsonDetails TEXT NOT NULL"
                    + ");";

    private static final String CREATE_TABLE_DELIVERY_MANAGERS =
            "CREATE TABLE delivery_managers"
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "jsonDetails TEXT NOT NULL"
                    + ");";

    private static final String CREATE_TABLE_DELIVERY_REQUESTS =
            "CREATE TABLE delivery_requests"
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "jsonDetails TEXT NOT NULL"
                    + ");";

    /**
     * Constructor
     */
    public DatabaseAdapter(Context context) {
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Reuses the current connection while it is still open and otherwise asks the helper for a
     * writable one. The first such call creates the tables, and a call after a version bump runs
     * the upgrade that empties them. Returns this so calls can be chained, e.g. new
     * DatabaseAdapter(ctx).open().getUsers(0).
     */
    public DatabaseAdapter open() throws SQLException {
        if (db == null || !isOpen()) {
            db = DBHelper.getWritableDatabase();
        }
        return this;
    }

    public void close() {
    }

    /**
     * Reports false before the first open() instead of throwing on the null field.
     */
    public boolean isOpen() {
        return (db != null ? db.isOpen() : false);
    }

    /**
     * Exposes the raw connection for queries the adapter does not offer; it is null until open()
     * has run.
     */
    public SQLiteDatabase getSQLDBRef() { return db; }

    /**
     * SQLiteDatabase.replace runs INSERT OR REPLACE, so a row whose _id matches the object's _id
     * is deleted and rewritten, and a null _id lets AUTOINCREMENT assign one. Every column is NOT
     * NULL, so a missing value makes the row fail; replace then logs the error and returns -1
     * instead of the row id. The other save methods follow the same pattern for their own tables.
     */
    public long saveUser(DataObjects.DataObject_User dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("firstName", dataObject.getValue("firstName"));
        initialValues.put("surName", dataObject.getValue("surName"));
        initialValues.put("phoneNumber", dataObject.getValue("phoneNumber"));
        initialValues.put("email", dataObject.getValue("email"));
        initialValues.put("roleGroupId", dataObject.getValue("roleGroupId"));
        initialValues.put("image", dataObject.getValue("image"));
        initialValues.put("fcmKey", dataObject.getValue("fcmKey"));
        initialValues.put("householdUUID", dataObject.getValue("householdUUID"));
        return db.replace("users", null, initialValues);
    }

    public long saveVendor(DataObjects.DataObject_Retailer dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("retContractNo", dataObject.getValue("retContractNo"));
        initialValues.put("retBizTitle", dataObject.getValue("retBizTitle"));
        initialValues.put("retRegionId", dataObject.getValue("retRegionId"));
        initialValues.put("retDistrictId", dataObject.getValue("retDistrictId"));
        initialValues.put("retLatitude", dataObject.getValue("retLatitude"));
        initialValues.put("retLongitude", dataObject.getValue("retLongitude"));
        initialValues.put("retApproved", dataObject.getValue("retApproved"));
        initialValues.put("retDateRegistered", dataObject.getValue("retDateRegistered"));
        initialValues.put("retMerchantId", dataObject.getValue("retMerchantId"));
        initialValues.put("retContractExpiry", dataObject.getValue("retContractExpiry"));
        initialValues.put("contractExpired", dataObject.getValue("contractExpired"));

        return db.replace("vendor", null, initialValues);
    }

    public long saveSupplier(DataObjects.DataObject_Supplier dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("suppContractNo", dataObject.getValue("suppContractNo"));
        initialValues.put("suppBizTitle", dataObject.getValue("suppBizTitle"));
        initialValues.put("suppCountryId", dataObject.getValue("suppCountryId"));
        initialValues.put("suppLatitude", dataObject.getValue("suppLatitude"));
        initialValues.put("suppLongitude", dataObject.getValue("suppLongitude"));
        initialValues.put("suppApproved", dataObject.getValue("suppApproved"));
        initialValues.put("suppDateRegistered", dataObject.getValue("suppDateRegistered"));

        return db.replace("supplier", null, initialValues);
    }

    public long saveStaff(DataObjects.DataObject_Staff dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("asUserId", dataObject.getValue("asUserId"));
        initialValues.put("asRetailerId", dataObject.getValue("asRetailerId"));
        initialValues.put("asType", dataObject.getValue("asType"));
        initialValues.put("asRoles", dataObject.getValue("asRoles"));

        return db.replace("staff", null, initialValues);
    }

    /**
     * The three delivery save methods differ only in their target table; each stores the object's
     * _id and jsonDetails values.
     */
    public long saveDeliveryAgent(DataObjects.DataObject_Generic dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("jsonDetails", dataObject.getValue("jsonDetails"));

        return db.replace("delivery_agents", null, initialValues);
    }

    public long saveDeliveryManager(DataObjects.DataObject_Generic dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("jsonDetails", dataObject.getValue("jsonDetails"));

        return db.replace("delivery_managers", null, initialValues);
    }

    public long saveDeliveryRequest(DataObjects.DataObject_Generic dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("jsonDetails", dataObject.getValue("jsonDetails"));

        return db.replace("delivery_requests", null, initialValues);
    }

    public long saveOrder(DataObjects.DataObject_Order dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("ordUserId", dataObject.getValue("ordUserId"));
        initialValues.put("ordVendorId", dataObject.getValue("ordVendorId"));
        initialValues.put("ordDetails", dataObject.getValue("ordDetails"));
        initialValues.put("ordTotalAmount", dataObject.getValue("ordTotalAmount"));
        initialValues.put("ordTimestamp", dataObject.getValue("ordTimestamp"));

        return db.replace("orders", null, initialValues);
    }

    public long saveWholesaleOrder(DataObjects.DataObject_Order_Wh dataObject) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", dataObject.getValue("_id"));
        initialValues.put("ordSupplierId", dataObject.getValue("ordSupplierId"));
        initialValues.put("ordRetailerId", dataObject.getValue("ordRetailerId"));
        initialValues.put("ordDetails", dataObject.getValue("ordDetails"));
        initialValues.put("ordTotalAmount", dataObject.getValue("ordTotalAmount"));
        initialValues.put("ordTimestamp", dataObject.getValue("ordTimestamp"));

        return db.replace("orders_wholesale", null, initialValues);
    }

    /**
     * An id of 0 means all rows: getUsers(7) runs WHERE _id = 7 and returns at most one row, while
     * getUsers(0) returns every user, highest _id first. A row stored with _id 0 can therefore
     * only be reached through the all-rows result.
     */
    public Cursor getUsers(long id) {
        String nId = String.valueOf(id);
        if (id != 0) {
            return db.query("users", null,
                    "_id = "+nId, null, null, null, "_id DESC");
        } else {
            return db.query("users", null, null, null,
                    null, null, "_id DESC");
        }
    }

    public Cursor getRetailers() {
        return db.query("vendor", null, null, null,
                null, null, "_id DESC");
    }

    public Cursor getSuppliers() {
        return db.query("supplier", null, null, null,
                null, null, "_id DESC");
    }

    /**
     * Filters by user id through a bound argument; String.valueOf turns a null userId into the
     * text "null" rather than failing.
     */
    public Cursor getStaff(String userId) {
        return db.query("staff", null,
                "asUserId = ?", new String[]{String.valueOf(userId)}, null, null, "_id DESC");
    }

    public Cursor getDeliveryAgent() {
        return db.query("delivery_agents", null, null, null,
                null, null, "_id DESC");
    }

    public Cursor getDeliveryManagers() {
        return db.query("delivery_managers", null, null, null,
                null, null, "_id DESC");
    }

    public Cursor getDeliveryRequests() {
        return db.query("delivery_requests", null, null, null,
                null, null, "_id DESC");
    }

    /**
     * Same id rule as getUsers: 0 returns all retail orders, newest _id first, and any other value
     * selects that single order.
     */
    public Cursor getOrders(long id) {
        String nId = String.valueOf(id);
        if (id != 0) {
            return db.query("orders", null,
                    "_id = "+nId, null, null, null, "_id DESC");
        } else {
            return db.query("orders", null, null, null,
                    null, null, "_id DESC");
        }
    }

    /**
     * Wholesale counterpart of getOrders, with the same 0-means-all rule.
     */
    public Cursor getWholesaleOrders(long id) {
        String nId = String.valueOf(id);
        if (id != 0) {
            return db.query("orders_wholesale", null,
                    "_id = "+nId, null, null, null, "_id DESC");
        } else {
            return db.query("orders_wholesale", null, null, null,
                    null, null, "_id DESC");
        }
    }

    /**
     * Sets one column, named by fieldName, on the user whose _id equals UserID. The name goes into
     * ContentValues as given, so an unknown column makes update throw. The result is true only
     * when at least one row changed, e.g. false for an id with no row.
     */
    public boolean updateUser(String fieldName, String UserID, String newValue) {
        ContentValues args = new ContentValues();
        args.put(fieldName, newValue);

        return db.update("users", args, "_id = ?", new String[]{String.valueOf(UserID)}) > 0;
    }

    /**
     * Deletes one row by key from the named table and reports whether anything was removed. Each
     * listed table uses _id as its key. A name outside the switch leaves the field empty, so the
     * clause becomes "=?" and the delete throws. The catch turns that, like any other database
     * error here, into false.
     */
    public boolean deleteItem(String DbName, String itemId) {
        String FieldName = "";
        boolean toReturn = false;
        try {

            switch (DbName) {
                case "users":
                    FieldName = "_id";
                    break;
                case "supplier":
                    FieldName = "_id";
                    break;
                case "vendor":
                    FieldName = "_id";
                    break;
                case "orders":
                    FieldName = "_id";
                    break;
                case "orders_wholesale":
                    FieldName = "_id";
                    break;
                case "staff":
                    FieldName = "_id";
                    break;
                case "delivery_agents":
                    FieldName = "_id";
                    break;
                case "delivery_requests":
                    FieldName = "_id";
                    break;
                case "delivery_managers":
                    FieldName = "_id";
                    break;
            }

            // itemId is bound as an argument, so deleteItem("orders", "12") deletes the orders row
            // whose _id is 12 and returns true when that row existed.
            if (db.delete(DbName, FieldName + "=?", new String[]{String.valueOf(itemId)}) > 0) {
                toReturn = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Clears every row of the given table without checking the name. The count of deleted rows is
     * discarded, and database errors reach the caller.
     */
    public void deleteAll(String DbName) {
        // delete all Rows in the table
        db.delete(DbName, null, null);
    }

    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema version yet and onUpgrade when
     * the stored version is lower than DATABASE_VERSION. It then calls onOpen each time a
     * connection opens.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates all nine tables in one pass. None of the statements uses IF NOT EXISTS, so each
         * table must be absent when this runs, and the upgrade path relies on that.
         */
        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL(DATABASE_CREATE_USERS);
            db.execSQL(DATABASE_CREATE_VENDOR);
            db.execSQL(DATABASE_CREATE_WHOLESALER);
            db.execSQL(DATABASE_CREATE_ORDERS);
            db.execSQL(DATABASE_CREATE_ORDERS_WH);
            db.execSQL(DATABASE_CREATE_STAFF);
            db.execSQL(CREATE_TABLE_DELIVERY_AGENTS);
            db.execSQL(CREATE_TABLE_DELIVERY_MANAGERS);
            db.execSQL(CREATE_TABLE_DELIVERY_REQUESTS);
        }

        /**
         * This allows to pass the custom upgrade rules for particular database tables
         * @param sqLiteDatabase database reference instance
         * @param versionNumber old version of database
         */
        private void properDatabaseUpgrade(SQLiteDatabase sqLiteDatabase, int versionNumber) {

            //main body of the db upgrade per version number of the database

            sqLiteDatabase.execSQL(
                    "DROP TABLE IF EXISTS users"
            );
            // Like the users drop above, this drop and the next two run for every old version; IF
            // EXISTS keeps a missing table from failing the upgrade.
            sqLiteDatabase.execSQL(
                    "DROP TABLE IF EXISTS vendor"
            );
            sqLiteDatabase.execSQL(
                    "DROP TABLE IF EXISTS orders"
            );
            sqLiteDatabase.execSQL(
                    "DROP TABLE IF EXISTS staff"
            );

            // Tables are dropped in tiers keyed on the old version. onCreate afterwards recreates
            // all nine without IF NOT EXISTS, so any table that a database at that version already
            // holds must be dropped here first. For example, an old version of 7 drops the first
            // six tables plus delivery_agents and delivery_requests but leaves delivery_managers,
            // which onCreate then creates. From version 8 on, delivery_managers is dropped too.
            if (versionNumber >= 4) {

                sqLiteDatabase.execSQL(
                        "DROP TABLE IF EXISTS supplier"
                );
                sqLiteDatabase.execSQL(
                        "DROP TABLE IF EXISTS orders_wholesale"
                );
            }

            if (versionNumber >= 7) {

                sqLiteDatabase.execSQL(
                        "DROP TABLE IF EXISTS delivery_agents"
                );
                sqLiteDatabase.execSQL(
                        "DROP TABLE IF EXISTS delivery_requests"
                );
            }

            if (versionNumber >= 8) {

                sqLiteDatabase.execSQL(
                        "DROP TABLE IF EXISTS delivery_managers"
                );
            }

            // Recreation runs after all the drops, so an upgraded database ends with the full
            // current schema and no rows.
            onCreate(sqLiteDatabase);
        }

        /**
         * Only oldVersion steers the drops; newVersion appears just in the log line, so every
         * upgrade ends with empty tables whatever the version gap.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(DatabaseAdapter.class.getName(), "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");

            properDatabaseUpgrade(db, oldVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=1;");
            }
        }
    }
}
