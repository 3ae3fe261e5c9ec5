/*
 * Holds the table and column names of a local database, together with one value holder per row
 * kind. Each holder keeps every column as a String set once in its constructor, and its getValue
 * maps a column-name constant back to the field, returning "" for any name it does not know. Only
 * DataObject_User writes anything: saveValue updates one column through the database that Common
 * exposes and returns a freshly fetched user. Several constants share text: every id key is "_id",
 * and both order kinds use "ordDetails", "ordTotalAmount" and "ordTimestamp", so a key from one
 * group also works on another holder that uses the same text.
 */
package com.pelrotro.wfpshop.storage;

import android.util.Log;

import com.pelrotro.wfpshop.controllers.Common;

public class DataObjects {
    /**
     * Log tag for the messages written by saveValue.
     */
    private static final String TAG = "DataObjects";

    public static final String DATABASE_NAME = "WFPShop";

    /**
     * The retailer table is named "vendor", which is why retail orders refer to the retailer
     * through KEY_ORD_VENDOR_ID.
     */
    public static final String DATABASE_RETAILER = "vendor";

    public static final String DATABASE_SUPPLIER = "supplier";

    public static final String DATABASE_STAFF = "staff";

    public static final String DATABASE_DELIVERY_MANAGERS = "delivery_managers";

    public static final String DATABASE_DELIVERY_AGENTS = "delivery_agents";

    public static final String DATABASE_DELIVERY_REQUESTS = "delivery_requests";

    public static final String DATABASE_USERS = "users";

    public static final String DATABASE_ORDERS = "orders";
    public static final String DATABASE_ORDERS_WHOLESALE = "orders_wholesale";

    public static final int DATABASE_VERSION = 12;

    /**
     * User column names. Like every key group below, these serve as case labels in a getValue
     * switch, so they must stay compile-time constant strings.
     */
    public static final String KEY_USERID = "_id";
    public static final String KEY_USERFIRSTNAME = "firstName";
    public static final String KEY_USERLASTNAME = "surName";
    public static final String KEY_USERPHONE = "phoneNumber";
    public static final String KEY_USEREMAIL = "email";
    public static final String KEY_USERIMAGE = "image";
    public static final String KEY_USER_FCM_KEY = "fcmKey";
    public static final String KEY_USER_ROLE_GROUP_ID = "roleGroupId";
    public static final String KEY_USER_HOUSEHOLD_UUID = "householdUUID";

    /**
     * Supplier columns carry a "supp" prefix, except the id, which is "_id" as in every table.
     */
    public static final String KEY_SUPP_ID = "_id";
    public static final String KEY_SUPP_CONTRACT_NO = "suppContractNo";
    public static final String KEY_SUPP_BIZ_TITLE = "suppBizTitle";
    public static final String KEY_SUPP_COUNTRY_ID = "suppCountryId";
    public static final String KEY_SUPP_DATE_REG = "suppDateRegistered";
    public static final String KEY_SUPP_LATITUDE = "suppLatitude";
    public static final String KEY_SUPP_LONGITUDE = "suppLongitude";
    public static final String KEY_SUPP_APPROVED = "suppApproved";

    /**
     * Retailer columns carry a "ret" prefix, except the id and KEY_RET_CONTRACT_EXPIRED.
     */
    public static final String KEY_RET_ID = "_id";
    public static final String KEY_RET_CONTRACT_NO = "retContractNo";
    public static final String KEY_RET_BIZ_TITLE = "retBizTitle";
    public static final String KEY_RET_REGION_ID = "retRegionId";
    public static final String KEY_RET_DISTRICT_ID = "retDistrictId";
    public static final String KEY_RET_DATE_REG = "retDateRegistered";
    public static final String KEY_RET_LATITUDE = "retLatitude";
    public static final String KEY_RET_LONGITUDE = "retLongitude";
    public static final String KEY_RET_MERCHANT_ID = "retMerchantId";
    public static final String KEY_RET_APPROVED = "retApproved";
    public static final String KEY_RET_CONTRACT_EXPIRY = "retContractExpiry";
    public static final String KEY_RET_CONTRACT_EXPIRED = "contractExpired";

    /**
     * Staff link rows tie a user id to a retailer id.
     */
    public static final String KEY_STAFF_ID = "_id";
    public static final String KEY_STAFF_USER_ID = "asUserId";
    public static final String KEY_STAFF_RETAILER_ID = "asRetailerId";
    public static final String KEY_STAFF_TYPE = "asType";
    public static final String KEY_STAFF_ROLES = "asRoles";

    /**
     * Keys for rows that hold only an id and a JSON text, read through DataObject_Generic.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_JSON_DETAILS = "jsonDetails";

    /**
     * Retail order columns, linking a user to a vendor.
     */
    public static final String KEY_ORD_ID = "_id";
    public static final String KEY_ORD_USER_ID = "ordUserId";
    public static final String KEY_ORD_VENDOR_ID = "ordVendorId";
    public static final String KEY_ORD_DETAILS = "ordDetails";
    public static final String KEY_ORD_AMOUNT = "ordTotalAmount";
    public static final String KEY_ORD_TIMESTAMP = "ordTimestamp";

    /**
     * Wholesale orders share every column name with retail orders except the two party ids, which
     * name a supplier and a retailer.
     */
    public static final String KEY_ORD_WH_ID = "_id";
    public static final String KEY_ORD_WH_SUPP_ID = "ordSupplierId";
    public static final String KEY_ORD_WH_RET_ID = "ordRetailerId";
    public static final String KEY_ORD_WH_DETAILS = "ordDetails";
    public static final String KEY_ORD_WH_AMOUNT = "ordTotalAmount";
    public static final String KEY_ORD_WH_TIMESTAMP = "ordTimestamp";

    /**
     * Row holder for a user, with every column kept as a String. There are no setters, so
     * saveValue leaves this instance unchanged and hands back a newly fetched object.
     */
    public static class DataObject_User {
        private String idText;
        private String firstNameText;
        private String lastNameText;
        private String phoneText;
        private String emailText;
        private String roleGroupIdText;
        private String imageText;
        private String fcmText;
        private String householdIdText;

        public DataObject_User (String id, String firstName, String lastName, String phone,
                                String email, String roleGroup, String image,
                                String fcm, String householdId) {
            this.idText = id;
            this.firstNameText = firstName;
            this.lastNameText = lastName;
            this.phoneText = phone;
            this.emailText = email;
            this.roleGroupIdText = roleGroup;
            this.imageText = image;
            this.fcmText = fcm;
            this.householdIdText = householdId;
        }

        /**
         * Switching on a String throws NullPointerException when type is null; an unknown name
         * returns "". A known name can still return null if the constructor got null.
         */
        public String getValue(String type) {
            switch (type) {
                case KEY_USERID:
                    return idText;
                case KEY_USERFIRSTNAME:
                    return firstNameText;
                case KEY_USERLASTNAME:
                    return lastNameText;
                case KEY_USERPHONE:
                    return phoneText;
                case KEY_USEREMAIL:
                    return emailText;
                case KEY_USER_FCM_KEY:
                    return fcmText;
                case KEY_USER_ROLE_GROUP_ID:
                    return roleGroupIdText;
                case KEY_USER_HOUSEHOLD_UUID:
                    return householdIdText;
                case KEY_USERIMAGE:
                    return imageText;
                default:
                    return "";
            }
        }

        /**
         * Writes value into the column name for this user's row, then returns
         * common.fetchCurrentUser() on success. It returns null if updateUser reports false or if
         * anything throws before the fetch, because exceptions are only printed and never
         * rethrown.
         */
        public DataObject_User saveValue(String name, String value, Common common) {
            Log.d(TAG, "start of saveValue method");
            DataObject_User result = null;
            try {
                // The connection is opened before the update and closed only after the fetch
                // below.
                common.getDB().open();
                // Same value as idText, taken through the key lookup.
                String userid = this.getValue(KEY_USERID);
                Log.d(TAG, "To update user data of VALUE: " + value + " using ID: " + userid +
                        " into the COLUMN: " + name);
                // Arguments go in the order column, row id, new value, and the boolean result
                // decides whether to fetch.
                if (common.getDB().updateUser(name, userid, value)) {
                    // The fetch runs before close, while the connection opened here is still open.
                    result = common.fetchCurrentUser();
                } else {
                    Log.e(TAG, "Error saving!");
                }
                common.getDB().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Holder for an id plus a JSON text, matching KEY_ID and KEY_JSON_DETAILS.
     */
    public static class DataObject_Generic {
        private String idText;
        private String jsonDetailsText;

        public DataObject_Generic (String id, String jsonDetails) {
            this.idText = id;
            this.jsonDetailsText = jsonDetails;
        }

        public String getValue(String type) {
            switch (type) {
                case KEY_ID:
                    return idText;
                case KEY_JSON_DETAILS:
                    return jsonDetailsText;
                default:
                    return "";
            }
        }
    }

    /**
     * Row holder for a retailer, with every column kept as a String, including coordinates, the
     * approval flag and dates.
     */
    public static class DataObject_Retailer {
        private String idText;
        private String contractNoText;
        private String bizTitleText;
        private String regionIdText;
        private String districtIdText;
        private String latitudeText;
        private String longitudeText;
        private String approvedText;
        private String dateRegText;
        private String merchantIdText;
        private String contractExpiryText;
        /**
         * Holds the KEY_RET_CONTRACT_EXPIRED column; unlike its neighbours, the name has no Text
         * suffix.
         */
        private String contractExpired;

        /**
         * The parameter order is not the order of the key constants: approved and dateReg come
         * after longitude, then merchantId, contractExpiry and contractExpired, so callers must
         * pass them in this order.
         */
        public DataObject_Retailer(String id, String contractNo, String bizTitle,
                                   String regionId, String districtId, String latitude,
                                   String longitude, String approved, String dateReg,
                                   String merchantId, String contractExpiry, String contractExpired) {
            this.idText = id;
            this.contractNoText = contractNo;
            this.bizTitleText = bizTitle;
            this.regionIdText = regionId;
            this.districtIdText = districtId;
            this.latitudeText = latitude;
            this.longitudeText = longitude;
            this.approvedText = approved;
            this.dateRegText = dateReg;
            this.merchantIdText = merchantId;
            this.contractExpiryText = contractExpiry;
            this.contractExpired = contractExpired;
        }

        /**
         * Same lookup contract as the user holder: an unknown name gives "" and a null type
         * throws.
         */
        public String getValue(String type) {
            switch (type) {
                case KEY_RET_ID:
                    return idText;
                case KEY_RET_CONTRACT_NO:
                    return contractNoText;
                case KEY_RET_BIZ_TITLE:
                    return bizTitleText;
                case KEY_RET_REGION_ID:
                    return regionIdText;
                case KEY_RET_DISTRICT_ID:
                    return districtIdText;
                case KEY_RET_LATITUDE:
                    return latitudeText;
                case KEY_RET_LONGITUDE:
                    return longitudeText;
                case KEY_RET_APPROVED:
                    return approvedText;
                case KEY_RET_DATE_REG:
                    return dateRegText;
                case KEY_RET_MERCHANT_ID:
                    return merchantIdText;
                case KEY_RET_CONTRACT_EXPIRY:
                    return contractExpiryText;
                case KEY_RET_CONTRACT_EXPIRED:
                    return contractExpired;
                default:
                    return "";
            }
        }
    }

    /**
     * Row holder for a supplier, located by country rather than by region and district.
     */
    public static class DataObject_Supplier {
        private String idText;
        private String contractNoText;
        private String bizTitleText;
        private String countryIdText;
        private String latitudeText;
        private String longitudeText;
        private String approvedText;
        private String dateRegText;

        /**
         * As with retailers, approved comes before dateReg in the arguments even though the key
         * constants list the date first.
         */
        public DataObject_Supplier(String id, String contractNo, String bizTitle,
                                   String countryId, String latitude, String longitude,
                                   String approved, String dateReg) {
            this.idText = id;
            this.contractNoText = contractNo;
            this.bizTitleText = bizTitle;
            this.countryIdText = countryId;
            this.latitudeText = latitude;
            this.longitudeText = longitude;
            this.approvedText = approved;
            this.dateRegText = dateReg;
        }

        /**
         * Starts from "" and falls through to it for unknown names, which gives the same result as
         * the other holders' direct returns.
         */
        public String getValue(String type) {
            String ret = "";
            switch (type) {
                case KEY_SUPP_ID:
                    ret = idText;
                    break;
                case KEY_SUPP_CONTRACT_NO:
                    ret = contractNoText;
                    break;
                case KEY_SUPP_BIZ_TITLE:
                    ret = bizTitleText;
                    break;
                case KEY_SUPP_COUNTRY_ID:
                    ret = countryIdText;
                    break;
                case KEY_SUPP_LATITUDE:
                    ret = latitudeText;
                    break;
                case KEY_SUPP_LONGITUDE:
                    ret = longitudeText;
                    break;
                case KEY_SUPP_APPROVED:
                    ret = approvedText;
                    break;
                case KEY_SUPP_DATE_REG:
                    ret = dateRegText;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    /**
     * Holder for a staff link row; roles and type are stored as raw text and not parsed here.
     */
    public static class DataObject_Staff {
        private String idText;
        private String userIdText;
        private String retailerIdText;
        private String typeText;
        private String rolesText;

        /**
         * The parameter order is id, userId, retailerId, type, roles, while the switch below
         * checks roles before type.
         */
        public DataObject_Staff(String id, String userId, String retailerId, String type,
                                String roles) {
            this.idText = id;
            this.userIdText = userId;
            this.retailerIdText = retailerId;
            this.typeText = type;
            this.rolesText = roles;
        }

        public String getValue(String type) {
            switch (type) {
                case KEY_STAFF_ID:
                    return idText;
                case KEY_STAFF_USER_ID:
                    return userIdText;
                case KEY_STAFF_RETAILER_ID:
                    return retailerIdText;
                case KEY_STAFF_ROLES:
                    return rolesText;
                case KEY_STAFF_TYPE:
                    return typeText;
                default:
                    return "";
            }
        }
    }

    /**
     * Retail order row; amount and timestamp stay as text and are not parsed or checked here.
     */
    public static class DataObject_Order {
        private String idText;
        private String userIdText;
        private String vendorIdText;
        private String detailsText;
        private String amountText;
        private String timestampText;

        public DataObject_Order(String id, String userId, String vendorId, String details,
                                String amount, String timestamp) {
            this.idText = id;
            this.userIdText = userId;
            this.vendorIdText = vendorId;
            this.detailsText = details;
            this.amountText = amount;
            this.timestampText = timestamp;
        }

        /**
         * Because KEY_ORD_* shares its text with KEY_ORD_WH_*, a wholesale key such as
         * KEY_ORD_WH_DETAILS also returns detailsText here.
         */
        public String getValue(String type) {
            switch (type) {
                case KEY_ORD_ID:
                    return idText;
                case KEY_ORD_USER_ID:
                    return userIdText;
                case KEY_ORD_VENDOR_ID:
                    return vendorIdText;
                case KEY_ORD_DETAILS:
                    return detailsText;
                case KEY_ORD_AMOUNT:
                    return amountText;
                case KEY_ORD_TIMESTAMP:
                    return timestampText;
                default:
                    return "";
            }
        }
    }

    /**
     * Wholesale order row, linking a supplier to a retailer, with the same text-only storage as
     * retail orders.
     */
    public static class DataObject_Order_Wh {
        private String idText;
        private String supplierIdText;
        private String retailerIdText;
        private String detailsText;
        private String amountText;
        private String timestampText;

        /**
         * The arguments go supplier before retailer, which matches KEY_ORD_WH_SUPP_ID and
         * KEY_ORD_WH_RET_ID.
         */
        public DataObject_Order_Wh(String id, String supplierId, String retailerId, String details,
                                String amount, String timestamp) {
            this.idText = id;
            this.supplierIdText = supplierId;
            this.retailerIdText = retailerId;
            this.detailsText = details;
            this.amountText = amount;
            this.timestampText = timestamp;
        }

        /**
         * Only the two party keys differ from the retail order lookup; an unknown name gives ""
         * and a null type throws.
         */
        public String getValue(String type) {
            switch (type) {
                case KEY_ORD_WH_ID:
                    return idText;
                case KEY_ORD_WH_SUPP_ID:
                    return supplierIdText;
                case KEY_ORD_WH_RET_ID:
                    return retailerIdText;
                case KEY_ORD_WH_DETAILS:
                    return detailsText;
                case KEY_ORD_WH_AMOUNT:
                    return amountText;
                case KEY_ORD_WH_TIMESTAMP:
                    return timestampText;
                default:
                    return "";
            }
        }
    }
}
