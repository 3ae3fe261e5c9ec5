/*
 * Holds the app's shared constants as public static final fields, plus two helpers that turn a
 * relative path into a full URL. A caller passes an ENDPOINT_ path to getApiUrl, or an asset name
 * to getAssetsUrl, and each helper appends it to a fixed base. Going by the file's own section
 * comments, the REQUEST_ names are keys for outgoing parameters and the RESPONSE_ names are keys
 * read from JSON replies. The remaining fields are request codes, intent, broadcast and bundle
 * keys, ids, colours and language codes. Every field is final and neither method stores anything,
 * so calls need no set order and nothing changes while the app runs.
 */
package com.pelrotro.wfpshop.communication;

// Set requests and responses codes and other constant values
public class Constants {

    /**
     * The five request codes (124 to 127 for permissions, 31 for SELECT_FILE_PROF_IMAGE) are all
     * different, so a result callback that switches on the code can tell the requests apart. A new
     * code must avoid all five values. The numbers do not follow the order of the names: storage
     * is 124 and location is 125. If a code goes through the AndroidX permission helpers it must
     * fit in the low 16 bits, and each of these does.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 125;
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 124;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 126;
    public static final int PHONE_STATE_PERMISSION_REQUEST_CODE = 127;
    public static final int SELECT_FILE_PROF_IMAGE = 31;

    // Endpoints
    public static final String apiURL = "https://marketplace.example/api/v2/";
    /**
     * Like apiURL, this base ends in a slash, so the helpers below can append a relative name
     * without adding a separator. Both bases are compile-time constants, so javac copies their
     * text into every class that reads them directly. After changing one, recompile those classes
     * as well as this one.
     */
    public static final String assetsURL = "https://marketplace.example/res/";

    /**
     * Builds the URL by plain string concatenation, with no slash added or trimmed and no
     * encoding. Passing ENDPOINT_USER_LOGIN, for example, gives apiURL directly followed by
     * Users/login. An argument that starts with a slash leaves two slashes after the base. An
     * empty argument returns the base alone. A null argument does not throw: Java's concatenation
     * rules turn it into the four letters null.
     */
    public static String getApiUrl(String urlPlus) {
        return apiURL + urlPlus;
    }
    /**
     * Works the same way against assetsURL: the relative asset name is appended verbatim. Spaces
     * and other characters are not percent-encoded here, so a name that needs encoding must be
     * encoded before it is passed in.
     */
    public static String getAssetsUrl(String urlPlus) {
        return assetsURL + urlPlus;
    }

    /**
     * Every endpoint path is relative, with no leading slash, to match the trailing slash on
     * apiURL in getApiUrl. The paths keep mixed casing, such as Users/ and Orders/ next to
     * delivery/ and payments/. URL paths can be case-sensitive on the server, so copy them exactly
     * rather than normalising their case.
     */
    public static final String ENDPOINT_USER_REGISTER = "Users/register";
    public static final String ENDPOINT_USER_LOGIN = "Users/login";
    public static final String ENDPOINT_RESET_PASSWORD = "Users/password_reset";
    public static final String ENDPOINT_CUSTOMERS_FETCH = "Customers/fetch";
    public static final String ENDPOINT_SUPPLIERS_FETCH = "Suppliers/fetch";
    public static final String ENDPOINT_RETAILER_FETCH = "Retailers/fetch";
    public static final String ENDPOINT_UPDATE_PROFILE = "Users/update";
    public static final String ENDPOINT_SEND_FEEDBACK = "Users/feedback";
    public static final String ENDPOINT_UPDATE_FCM = "Users/update_fcm";
    public static final String ENDPOINT_PLACE_ORDER = "Orders/add";
    /**
     * The _WH endpoints differ from their plain partners only in the first segment: Orders/add
     * becomes Orders_WH/add here and Orders/update becomes Orders_WH/update below. Products and
     * reviews follow the same pattern. A caller handling both kinds must pick the matching path
     * from each pair.
     */
    public static final String ENDPOINT_PLACE_ORDER_WH = "Orders_WH/add";
    public static final String ENDPOINT_ALTER_ORDER = "Orders/update";
    public static final String ENDPOINT_ALTER_ORDER_WH = "Orders_WH/update";
    public static final String ENDPOINT_UPDATE_RETAILER = "Retailers/update";
    public static final String ENDPOINT_UPDATE_SUPPLIER = "Suppliers/update";
    public static final String ENDPOINT_PRESCRIPTIONS_FETCH = "Prescriptions/fetch";
    public static final String ENDPOINT_PRESCRIPTIONS_ORDER = "Prescription_orders/add";
    public static final String ENDPOINT_PRESCRIPTIONS_ORDER_UPDATE = "Prescription_orders/update";
    public static final String ENDPOINT_QUERY_GENERAL = "Query/general";
    public static final String ENDPOINT_CUSTOMERS_UPDATE = "Customers/update";
    public static final String ENDPOINT_DELIVERY_MANAGERS_FETCH = "delivery/staff_fetch";
    public static final String ENDPOINT_DELIVERY_MANAGERS_UPDATE = "delivery/staff_update";
    public static final String ENDPOINT_STAFF_FETCH = "Retailers/staff_fetch";
    public static final String ENDPOINT_STAFF_UPDATE = "Retailers/staff_update";
    public static final String ENDPOINT_DELIVERY_ADD = "delivery/add";
    public static final String ENDPOINT_DELIVERY_UPDATE_BUSINESS = "delivery/update_business";
    public static final String ENDPOINT_DELIVERY_UPDATE_SERVICE = "delivery/update_service";
    public static final String ENDPOINT_DELIVERY_FETCH_BY_ORDER = "delivery/fetch_by_order";
    public static final String ENDPOINT_PRODUCTS_FETCH = "Products/fetch";
    public static final String ENDPOINT_PRODUCTS_UPDATE = "Products/update";
    public static final String ENDPOINT_WH_STOCK_FETCH = "Products_WH/fetch";
    public static final String ENDPOINT_WH_STOCK_UPDATE = "Products_WH/update";
    /**
     * These two in-kind paths share their second segment with delivery/update_service and
     * delivery/fetch_by_order but use DeliveryInKind as the first. A URL built from one group
     * therefore never reaches the other's handler.
     */
    public static final String ENDPOINT_DELIVERY_IN_KIND_UPDATE_SERVICE = "DeliveryInKind/update_service";
    public static final String ENDPOINT_DELIVERY_IN_KIND_FETCH_BY_ORDER = "DeliveryInKind/fetch_by_order";
    public static final String ENDPOINT_PAYMENTS_TRIGGER = "payments/trigger";
    public static final String ENDPOINT_PAYMENTS_STATUS_CHECK = "payments/status_check";
    public static final String ENDPOINT_FETCH_REVIEWS_WH = "Reviews_WH/fetch";
    public static final String ENDPOINT_ADD_REVIEW_WH = "Reviews_WH/add";
    public static final String ENDPOINT_FETCH_REVIEWS = "Reviews/fetch";
    public static final String ENDPOINT_ADD_REVIEW = "Reviews/add";

    // Pay type IDs
    public static final String LOCAL_TRANSACTION_TYPE_C2B = "C2B"; // Customer-to-business
    public static final String LOCAL_TRANSACTION_TYPE_B2B = "B2B"; // Business-to-business
    /**
     * IN-KIND has a hyphen and the other two are three upper-case letters. Under String.equals,
     * in-kind or IN_KIND would not match, so compare pay types against these constants rather than
     * retyped text.
     */
    public static final String LOCAL_TRANSACTION_TYPE_IN_KIND = "IN-KIND"; // In-Kind

    // Intent extras
    public static final String LOCAL_RETAILER_REVIEWS_EXTRA = "retailerReviewsExtra";
    /**
     * The two extra keys differ only in their first word, retailer or supplier. Code that puts one
     * and reads the other gets nothing back, because Intent getters return null or the supplied
     * default when a key is absent.
     */
    public static final String LOCAL_SUPPLIER_REVIEWS_EXTRA = "supplierReviewsExtra";

    // Customer type
    public static final String CUSTOMER_TYPE_ID_SCHOOL = "2";

    // User role groups
    public static final String USER_ROLE_GROUP_RETAILER = "3";
    /**
     * Role group ids are digit strings and must be matched exactly. A prefix test would confuse
     * them, since "10".startsWith("1") is true and 10 and 12 share a first digit. The values skip
     * numbers (3, 4, 6, 8, 9, 10, 12), so they cannot serve as consecutive array indexes or loop
     * bounds.
     */
    public static final String USER_ROLE_GROUP_CUSTOMER = "4";
    public static final String USER_ROLE_GROUP_SUPPLIER = "6";
    public static final String USER_ROLE_GROUP_RETAIL_STAFF = "8";
    public static final String USER_ROLE_GROUP_DELIVERY_AGENT = "9";
    public static final String USER_ROLE_GROUP_SCHOOL_MANAGER = "10";
    public static final String USER_ROLE_GROUP_DELIVERY_MANAGER = "12";

    // Filter tags
    public static final String FILTER_SHOW_OR_HIDE_TABS = "showOrHideTabs";
    public static final String FILTER_REFRESH_PROFILE = "refreshProfile";
    public static final String FILTER_MANAGE_DRAWER = "manageDrawer";
    public static final String FILTER_REFRESH_CART_ITEM = "refreshCartMenuItem";
    public static final String FILTER_REFRESH_SHOP_DETAIL = "refreshShopDetails";
    public static final String FILTER_REFRESH_REQUESTS = "refreshRequestsList";
    public static final String FILTER_REFRESH_ORDERS = "refreshOrdersList";
    /**
     * FILTER_REFRESH_CART_ITEM (refreshCartMenuItem) is a prefix of this value
     * (refreshCartMenuItemCartOnly). Compare filters with equals: a startsWith or contains test
     * for the general tag would also fire for the cart-only one.
     */
    public static final String FILTER_REFRESH_CART_ITEM_CART_CLASS = "refreshCartMenuItemCartOnly";
    public static final String TAG_FILTER = "filter";
    public static final String TAG_FILTER_BOOLEAN = "filterBoolean";
    public static final String TAG_DATA_TYPE = "dataTypeToProcess";

    // Broadcast receiver actions
    public static final String BROADCAST_SHOP_ACTION = "shopAction";
    /**
     * All five action strings are distinct. An IntentFilter matches an action by exact string, so
     * sender and receiver must both use the same constant for a broadcast to arrive.
     */
    public static final String BROADCAST_ORDER_ACTION = "orderAction";
    public static final String BROADCAST_DASHBOARD_ACTION = "dashboardMgtAction";
    public static final String BROADCAST_REQUESTS_ACTION = "requestsAction";
    public static final String BROADCAST_ORDERS_LIST_ACTION = "ordersListAction";

    // Data acquisition sources
    public static final String SOURCE_LOGIN = "userLogin";
    /**
     * The twelve SOURCE_ labels, counting SOURCE_LOGIN above, are all distinct. That lets one
     * label mark which call produced a result, and a switch over them reaches exactly one case.
     */
    public static final String SOURCE_REGISTER = "userRegister";
    public static final String SOURCE_UPDATE_PROFILE = "updateProfile";
    public static final String SOURCE_UPDATE_SHOP = "updateShop";
    public static final String SOURCE_PLACE_ORDER = "placeOrder";
    public static final String SOURCE_SEND_FEEDBACK = "sendFeedback";
    public static final String SOURCE_UPDATE_FCM = "updateFCM";
    public static final String SOURCE_PASSWORD_RESET = "passwordReset";
    public static final String SOURCE_UPDATE_STAFF = "updateStaff";
    public static final String SOURCE_UPDATE_DELIVERY = "updateDelivery";
    public static final String SOURCE_DATA_QUERY = "dataQuery";
    public static final String SOURCE_COPY_STOCK = "copyStockDetails";

    // Data targets
    public static final String TAG_DATA_TARGET = "noticeDataTarget";
    /**
     * These are key names. TAG_TOTAL_COST_ITEMS below holds totalCostOfITems, with capital T in
     * ITems. Keys match exactly, so writer and reader should both use the constant instead of
     * retyping the text.
     */
    public static final String TAG_ITEM_OBJECT = "itemObject";
    public static final String TAG_ITEM_POSITION = "itemPosition";
    public static final String TAG_TOTAL_COST_ITEMS = "totalCostOfITems";
    public static final String TAG_CHANGE_LIST_ITEM_SELECTION = "changeListItemSelection";
    public static final String TAG_TOTAL_COUNT = "totalCount";

    // Query values
    public static final String QUERY_VALUE_CATEGORIES = "Categories";
    public static final String QUERY_VALUE_BRANDS = "Brands";
    public static final String QUERY_VALUE_SUPP_CATEGORIES = "SupplierCategories";
    /**
     * QUERY_VALUE_ORDERS (Orders) is a prefix of QUERY_VALUE_ORDERS_WHOLESALE (Orders_wholesale).
     * The values also mix PascalCase with snake_case. Use them verbatim and compare with equals,
     * never by prefix or with case folded.
     */
    public static final String QUERY_VALUE_ORDERS = "Orders";
    public static final String QUERY_VALUE_ORDERS_WHOLESALE = "Orders_wholesale";
    public static final String QUERY_VALUE_SETTINGS = "Settings";
    public static final String QUERY_VALUE_COUNTRIES = "Countries";
    public static final String QUERY_VALUE_REGIONS = "Regions";
    public static final String QUERY_VALUE_DISTRICTS = "Districts";
    public static final String QUERY_VALUE_VILLAGES = "Villages";
    public static final String QUERY_VALUE_PRESCRIPTION_ORDERS = "Prescription_orders";
    /**
     * Three query values are the same strings as response keys further down: delivery_requests
     * (RESPONSE_TRANSPORTER_SERVICES), delivery_requests_in_kind
     * (RESPONSE_TRANSPORTER_SERVICES_IN_KIND) and storage_facilities
     * (RESPONSE_STORAGE_FACILITIES). They are separate constants, so editing one leaves its twin
     * as it was.
     */
    public static final String QUERY_VALUE_TRANSPORT_SERVICES = "delivery_requests";
    public static final String QUERY_VALUE_TRANSPORT_SERVICES_IN_KIND = "delivery_requests_in_kind";
    public static final String QUERY_VALUE_STORAGE_FACILITIES = "storage_facilities";

    // Response status
    public static final String RESPONSE_STATUS_00 = "00";

    // Request params
    public static final String REQUEST_QUERY_TYPE = "queryType";

    // Endpoint params
    // For query
    public static final String REQUEST_COUNTRY_ID = "countryId";
    public static final String REQUEST_REGION_ID = "regionId";
    public static final String REQUEST_SUPP_CATEGORY_ID = "suppCategoryId";
    public static final String REQUEST_DISTRICT_ID = "districtId";
    public static final String REQUEST_ORDER_ID = "orderId";
    public static final String REQUEST_SERVICE_ID = "servId";
    public static final String REQUEST_TR_ID = "trId";
    public static final String REQUEST_STOCK_VILLAGE = "stockVillage";
    public static final String REQUEST_SCOPE_TOKEN_NUMBER = "scopeTokenNumber";
    public static final String REQUEST_MERCHANT_ID = "merchantId";
    public static final String REQUEST_REVIEWEE_ID = "revieweeId";
    /**
     * This key, REQUEST_RET_ID below and RESPONSE_RET_ID all hold retId, so they name one key. The
     * same goes for REQUEST_SERVICE_ID (servId) with RESPONSE_TRANSPORTER_SERVICE_ID, and
     * REQUEST_TR_ID (trId) with RESPONSE_TRANSPORTER_ID.
     */
    public static final String REQUEST_REVIEWEE_RETAILER_ID = "retId";
    public static final String REQUEST_REVIEWEE_MULTIPLE_RETAILER_IDS = "multipleRetIds";
    public static final String REQUEST_REVIEWEE_MULTIPLE_SUPP_IDS = "multipleSuppIds";
    public static final String REQUEST_CONTRACT_NO = "contractNo";
    public static final String REQUEST_DELIVERY_CODE = "deliveryCode";
    /**
     * LANG_SOMALI and LANG_ENGLISH at the end of the class are the only two language codes this
     * class defines.
     */
    public static final String REQUEST_LANGUAGE = "appLanguage";

    // For request
    public static final String REQUEST_LOCATION_ID = "locationId";
    /**
     * suppId is also the value of RESPONSE_SUPP_ID, so the request parameter and the response
     * field share one name.
     */
    public static final String REQUEST_SUPP_ID = "suppId";
    /**
     * userId matches RESPONSE_USER_ID. REQUEST_USER_IMAGE and REQUEST_PHONE_NUMBER likewise hold
     * the same text as RESPONSE_USER_IMAGE and RESPONSE_PHONE_NUMBER.
     */
    public static final String REQUEST_USER_ID = "userId";
    public static final String REQUEST_USER_PASSWORD = "userPassword";
    public static final String REQUEST_REG_USER_TYPE = "regUserType";
    public static final String REQUEST_REG_SUPP_TYPE = "regSuppType";
    public static final String REQUEST_REG_CUST_TYPE = "regCustType";
    public static final String REQUEST_USER_IMAGE = "userImage";
    public static final String REQUEST_BUSINESS_STOCK = "stockItems";
    public static final String REQUEST_STOCK_COPY = "stockCopy";
    /**
     * Three similar retailer keys stay separate: orderRetailerId here, retUserId next (equal to
     * RESPONSE_RET_USER_ID), then retId. Each is sent under its own name, so they cannot stand in
     * for one another.
     */
    public static final String REQUEST_ORDER_RET_ID = "orderRetailerId";
    public static final String REQUEST_RET_USER_ID = "retUserId";
    public static final String REQUEST_RET_ID = "retId";
    public static final String REQUEST_ORDER_CUST_USER_ID = "orderCustomerUserId";
    public static final String REQUEST_ORDER_ITEMS = "orderItems";
    public static final String REQUEST_ORDER_BUYER_COORDS = "orderBuyerCoords";
    public static final String REQUEST_ORDER_PAYMENT_CASH = "orderPayCash";
    public static final String REQUEST_ORDER_CANCEL_REASON = "cancelReason";
    public static final String REQUEST_NEW_STATUS = "newStatus";
    public static final String REQUEST_STAFF_MEMBERS = "staffMembers";
    public static final String REQUEST_PHONE_NUMBER = "phoneNumber";
    public static final String REQUEST_FIRST_NAME = "firstName";
    public static final String REQUEST_LAST_NAME = "lastName";
    public static final String REQUEST_BUSINESS_TITLE = "bizTitle";
    public static final String REQUEST_SCHOOL_TITLE = "schoolTitle";
    public static final String REQUEST_CATEGORY_ID = "productCategoryId";
    public static final String REQUEST_BRAND_ID = "productBrandId";
    public static final String REQUEST_LATITUDE = "latitude";
    public static final String REQUEST_LONGITUDE = "longitude";
    public static final String REQUEST_ORDER_DELIVERY_DATE = "deliveryDate";
    public static final String REQUEST_ORDER_SUPP_COMMENTS = "supplierComments";
    public static final String REQUEST_ORDER_RETAILER_COMMENTS = "retailerComments";
    public static final String REQUEST_ORDER_DISCOUNT = "orderDiscount";
    /**
     * The value is fcMKey, with mixed case, while the response key RESPONSE_FCM_KEY is userFCMKey.
     * Parameter and JSON keys are case-sensitive, so neither spelling can be swapped for the
     * other.
     */
    public static final String REQUEST_FCM_KEY = "fcMKey";
    public static final String REQUEST_FEEDBACK_MESSAGE = "message";
    public static final String REQUEST_FEEDBACK_FROM = "from";
    public static final String REQUEST_FEEDBACK_NAME = "name";
    public static final String REQUEST_APP_VERSION = "appVersion";
    public static final String REQUEST_EMAIL_ADDRESS = "emailAddress";
    public static final String REQUEST_REG_BIZ_TITLE = "regBizTitle";
    /**
     * One key, emailOrPhone, carries either an email address or a phone number. Its name differs
     * from REQUEST_EMAIL_ADDRESS (emailAddress) and REQUEST_PHONE_NUMBER (phoneNumber).
     */
    public static final String REQUEST_EMAIL_ADDRESS_PHONE = "emailOrPhone";
    public static final String REQUEST_REVIEW_RATE = "reviewRate";
    public static final String REQUEST_REVIEW_TEXT = "reviewText";
    public static final String REQUEST_REVIEWER_ID = "reviewerId";
    public static final String REQUEST_BASKET_ITEMS = "basketItems";
    public static final String REQUEST_ACCESS_SOURCE = "accessSource";
    public static final String REQUEST_PRESCRIPTION_ID = "prescriptionId";
    public static final String REQUEST_DELIVERY_COMMENTS = "deliveryComments";
    public static final String REQUEST_TRANSACTION_TYPE = "transactionType";
    /**
     * itemDelivered is also RESPONSE_PRESCRIPTION_ITEM_DELIVERED, so the same field name is
     * written and read.
     */
    public static final String REQUEST_PRESCRIPTION_ITEM_DELIVERED = "itemDelivered";
    public static final String REQUEST_COLLECTION_CODE = "collectionCode";
    public static final String REQUEST_START_TIME = "startTime";
    public static final String REQUEST_END_TIME = "endTime";

    // Response tags - for JSON processing on Java code
    public static final String RESPONSE_STATUS = "status";
    /**
     * message is also REQUEST_FEEDBACK_MESSAGE. The status value RESPONSE_STATUS_00 above is the
     * two-character string 00, so a status read as text must be compared with equals: 0 or an int
     * 0 would not match it.
     */
    public static final String RESPONSE_MESSAGE = "message";
    // User data
    public static final String RESPONSE_USERS = "users";
    public static final String RESPONSE_USER_IMAGE = "userImage";
    /**
     * Response name keys carry a user prefix (userFirstName, userLastName), while the request keys
     * are firstName and lastName. The two sets are not interchangeable.
     */
    public static final String RESPONSE_FIRST_NAME = "userFirstName";
    public static final String RESPONSE_LAST_NAME = "userLastName";
    public static final String RESPONSE_USER_ID = "userId";
    public static final String RESPONSE_ROLE_GROUP_ID = "userRoleGroup";
    public static final String RESPONSE_PHONE_NUMBER = "phoneNumber";
    public static final String RESPONSE_EMAIL_ADDRESS = "userEmail";
    public static final String RESPONSE_HOUSEHOLD_UUID = "userHouseholdUUID";
    public static final String RESPONSE_FULL_NAME = "fullName";
    public static final String RESPONSE_FCM_KEY = "userFCMKey";
    // Retailer details & registration
    public static final String RESPONSE_RET_ID = "retId";
    public static final String RESPONSE_RET_BIZ_TITLE = "retTitle";
    public static final String RESPONSE_RET_LATITUDE = "retLatitude";
    public static final String RESPONSE_RET_LONGITUDE = "retLongitude";
    public static final String RESPONSE_RET_REGION_ID = "retRegionId";
    public static final String RESPONSE_RET_DISTRICT_ID = "retDistrictId";
    public static final String RESPONSE_RET_APPROVED = "retApproved";
    public static final String RESPONSE_RET_USER_ID = "retUserId";
    public static final String RESPONSE_RET_DATE_REG = "retDateRegistered";
    public static final String RESPONSE_RET_MERCHANT_ID = "retMerchantId";
    public static final String RESPONSE_RET_CONTRACT_NO = "retContractNo";
    public static final String RESPONSE_RET_CONTRACT_EXPIRY = "retContractExpiry";
    /**
     * Every other retailer response key here begins with ret, but this one is contractExpired. A
     * search of payload keys by the ret prefix would miss it.
     */
    public static final String RESPONSE_RET_CONTRACT_EXPIRED = "contractExpired";
    // Supplier details & registration
    public static final String RESPONSE_SUPP_ID = "suppId";
    /**
     * Supplier keys follow the supp prefix. suppId is shared with REQUEST_SUPP_ID, as noted above.
     */
    public static final String RESPONSE_SUPP_BIZ_TITLE = "suppTitle";
    public static final String RESPONSE_SUPP_LATITUDE = "suppLatitude";
    public static final String RESPONSE_SUPP_LONGITUDE = "suppLongitude";
    public static final String RESPONSE_SUPP_COUNTRY_ID = "suppCountryId";
    public static final String RESPONSE_SUPP_COUNTRY_AO = "suppCountryAO";
    public static final String RESPONSE_SUPP_USER_ID = "suppUserId";
    public static final String RESPONSE_SUPP_DATE_REG = "suppDateRegistered";
    public static final String RESPONSE_SUPP_CONTRACT_NO = "suppContractNo";
    public static final String RESPONSE_SUPP_APPROVED = "suppApproved";
    // Accounts data
    public static final String RESPONSE_ESTIMATE_DISTANCE = "estimateDistance";
    public static final String RESPONSE_CUST_GETS_DISBURSEMENT = "custGetsDisbursement";
    public static final String RESPONSE_CUST_SCOPE_BALANCE = "custScopeBalance";
    public static final String RESPONSE_CUST_ID = "custId";
    public static final String RESPONSE_CUST_TYPE_ID = "custTypeId";
    public static final String RESPONSE_CUST_LOCATION_ID = "custLocationId";
    /**
     * userPhone differs from RESPONSE_PHONE_NUMBER (phoneNumber), so the two keys read different
     * fields.
     */
    public static final String RESPONSE_USER_PHONE = "userPhone";
    // Delivery manager/staff data
    public static final String RESPONSE_DELIVERY_MANAGERS = "delivery_managers";
    /**
     * Delivery manager keys use the delM prefix and the staff keys below use as. Both prefixes are
     * short enough to collide with other fields if typed by hand.
     */
    public static final String RESPONSE_DELIVERY_MANAGER_ID = "delMId";
    public static final String RESPONSE_DELIVERY_MANAGER_SHOP_ID = "delMAgentShopId";
    public static final String RESPONSE_DELIVERY_MANAGER_SHOP_DISTRICTS = "delMShopDistricts";
    public static final String RESPONSE_DELIVERY_MANAGER_DISTRICTS_SERVED = "delMDistrictsServed";
    public static final String RESPONSE_STAFF = "staff";
    public static final String RESPONSE_STAFF_RETAILER_ID = "asRetailerId";
    public static final String RESPONSE_STAFF_ID = "asId";
    public static final String RESPONSE_STAFF_USER_ID = "asUserId";
    public static final String RESPONSE_STAFF_ROLES = "asRoles";
    public static final String RESPONSE_STAFF_TYPE = "asType";
    /**
     * fullName and phoneNumber are the same texts as RESPONSE_FULL_NAME and RESPONSE_PHONE_NUMBER.
     * Reading a staff field through either constant finds the same JSON entry.
     */
    public static final String RESPONSE_STAFF_FULL_NAME = "fullName";
    public static final String RESPONSE_STAFF_PHONE = "phoneNumber";
    // For order data
    public static final String RESPONSE_ORDERS = "orders";
    public static final String RESPONSE_ORDERS_WHOLESALE = "orders_wholesale";
    public static final String RESPONSE_ORDER_ID = "ordId";
    public static final String RESPONSE_ORDER_DETAILS = "ordDetails";
    public static final String RESPONSE_ORDER_RETAILER_ID = "ordRetailerId";
    public static final String RESPONSE_ORDER_USER_ID = "ordUserId";
    /**
     * The name says WH_CUST_ID, but the key is ordCustUserId. Go by the value when matching it
     * against a payload.
     */
    public static final String RESPONSE_ORDER_WH_CUST_ID = "ordCustUserId";
    public static final String RESPONSE_ORDER_SNAPSHOT = "ordSnapshot";
    public static final String RESPONSE_ORDER_BUYER_PHONE = "ordBuyerPhone";
    public static final String RESPONSE_ORDER_BUYER_NAME = "ordBuyerName";
    public static final String RESPONSE_ORDER_BUYER_LOCALITY = "ordBuyerLocality";
    /**
     * These three RESPONSE_ORDER_RETAILER_ names map to ordVendor keys. A search of payloads for
     * ordRetailer finds only RESPONSE_ORDER_RETAILER_ID (ordRetailerId) and
     * RESPONSE_ORDER_RETAILER_COMMENTS maps to ordRetComments.
     */
    public static final String RESPONSE_ORDER_RETAILER_PHONE = "ordVendorPhone";
    public static final String RESPONSE_ORDER_RETAILER_NAME = "ordVendorName";
    public static final String RESPONSE_ORDER_RETAILER_LOCALITY = "ordVendorLocality";
    public static final String RESPONSE_ORDER_TIMESTAMP = "ordTimestamp";
    public static final String RESPONSE_ORDER_STATUS = "ordStatus";
    public static final String RESPONSE_ORDER_PAY_TYPE = "ordPayType";
    public static final String RESPONSE_ORDER_DELIVERY_REPORT = "ordDelReport";
    public static final String RESPONSE_ORDER_DISTANCE = "ordDistance";
    public static final String RESPONSE_ORDER_AMOUNT = "ordAmount";
    public static final String RESPONSE_ORDER_CANCEL_REASON = "ordCancellation";
    public static final String RESPONSE_ORDER_DELIVERY_CODE = "ordDeliveryCode";
    public static final String RESPONSE_ORDER_COLLECTION_CODE = "ordCollectionCode";
    public static final String RESPONSE_ORDER_CAN_CANCEL = "ordCanCancel";
    public static final String RESPONSE_ORDER_DELIVERY_DATE = "ordDeliveryDate";
    public static final String RESPONSE_ORDER_RETAILER_COMMENTS = "ordRetComments";
    public static final String RESPONSE_ORDER_SUPP_COMMENTS = "ordSuppComments";
    public static final String RESPONSE_ORDER_DISCOUNT = "ordDiscount";
    public static final String RESPONSE_ORDER_SUPPLIER_NAME = "ordSupplierName";
    public static final String RESPONSE_ORDER_SUPPLIER_LOCALITY = "ordSupplierLocality";
    public static final String RESPONSE_ORDER_SUPPLIER_PHONE = "ordSupplierPhone";
    public static final String RESPONSE_ORDER_SUPPLIER_ID = "ordSupplierId";
    public static final String RESPONSE_ORDER_REVIEWED = "ordReviewed";
    // Products
    public static final String RESPONSE_PRODUCTS = "products";
    public static final String RESPONSE_PRODUCTS_WH = "products_wh";
    // Customer re-binding
    public static final String RESPONSE_CUSTOMERS = "customers";
    // Product fields
    public static final String RESPONSE_PRODUCT_RET_ID = "prRetailerId";
    /**
     * prId is also the value of RESPONSE_PRESCRIPTION_ID. Product and prescription ids are read
     * under the same key name.
     */
    public static final String RESPONSE_PRODUCT_ID = "prId";
    public static final String RESPONSE_PRODUCT_TITLE = "prTitle";
    public static final String RESPONSE_PRODUCT_PRICE = "prPrice";
    public static final String RESPONSE_PRODUCT_QUANTITY = "prQuantity";
    public static final String RESPONSE_PRODUCT_VILLAGE = "prVillageId";
    public static final String RESPONSE_PRODUCT_CAT_ID = "prCategoryId";
    public static final String RESPONSE_PRODUCT_BR_ID = "prBrandId";
    public static final String RESPONSE_PRODUCT_BR_MS = "prBrandMS";
    // For supplier stock
    public static final String RESPONSE_PR_STOCK_CAT_ID = "stCategoryId";
    public static final String RESPONSE_PR_STOCK_BR_ID = "stBrandId";
    public static final String RESPONSE_PR_STOCK_QUANTITY = "stQuantity";
    public static final String RESPONSE_PR_STOCK_ID = "stId";
    public static final String RESPONSE_PR_STOCK_TITLE = "stTitle";
    /**
     * Stock keys use the st prefix, and the price key is stUnitPrice rather than a stPrice that
     * would mirror prPrice above. Storage facility keys further down begin with stF, for example
     * stFId against stId here.
     */
    public static final String RESPONSE_PR_STOCK_PRICE = "stUnitPrice";
    public static final String RESPONSE_PR_STOCK_BR_MS = "stBrandMS";
    public static final String RESPONSE_PR_STOCK_SUPP_ID = "stSupplierId";
    // Prescription Orders
    public static final String RESPONSE_PRESCRIPTIONS = "prescriptions";
    public static final String RESPONSE_PRESCRIPTION_ORDERS = "prescription_orders";
    public static final String RESPONSE_PRESCRIPTION_DESCRIPTION = "prDescription";
    public static final String RESPONSE_PRESCRIPTION_ID = "prId";
    public static final String RESPONSE_PRESCRIPTION_BASKET_ITEMS = "baskItems";
    public static final String RESPONSE_PRESCRIPTION_BASKET_TITLE = "baskTitle";
    public static final String RESPONSE_PRESCRIPTION_ITEM_TITLE = "itemTitle";
    public static final String RESPONSE_PRESCRIPTION_ITEM_DELIVERED = "itemDelivered";
    public static final String RESPONSE_PRESCRIPTION_ITEM_BATCH_NO = "itemBatchNo";
    public static final String RESPONSE_PRESCRIPTION_ITEM_QUANTITY = "itemQuantity";
    public static final String RESPONSE_PRESCRIPTION_ITEM_UNIT = "itemUnit";
    public static final String RESPONSE_PRESCRIPTION_ITEM_ICON = "itemIcon";
    // For other objects
    public static final String RESPONSE_CATEGORIES = "categories";
    public static final String RESPONSE_BRANDS = "brands";
    public static final String RESPONSE_SUPP_CATEGORIES = "supplier_categories";
    public static final String RESPONSE_REGIONS = "regions";
    public static final String RESPONSE_DISTRICTS = "districts";
    public static final String RESPONSE_SUPPLIERS = "suppliers";
    public static final String RESPONSE_VENDORS = "vendors";
    /**
     * The LOCATION-named response constants hold village keys: villages, vId and vTitle.
     * REQUEST_LOCATION_ID, by contrast, is locationId.
     */
    public static final String RESPONSE_LOCATIONS = "villages";
    public static final String RESPONSE_CATEGORY_ID = "prodCatId";
    public static final String RESPONSE_BRAND_ID = "pbId";
    public static final String RESPONSE_SUPP_CATEGORY_ID = "supCatId";
    public static final String RESPONSE_REGION_ID = "regId";
    public static final String RESPONSE_DISTRICT_ID = "distId";
    public static final String RESPONSE_LOCATION_ID = "vId";
    public static final String RESPONSE_CATEGORY_TITLE = "prodCatTitle";
    public static final String RESPONSE_CATEGORY_TITLE_SO = "prodCatTitleSomali";
    public static final String RESPONSE_CATEGORY_ICON = "prodCatIcon";
    public static final String RESPONSE_BRAND_TITLE = "pbTitle";
    public static final String RESPONSE_SUPP_CATEGORY_TITLE = "supCatTitle";
    public static final String RESPONSE_REGION_TITLE = "regTitle";
    public static final String RESPONSE_DISTRICT_TITLE = "distTitle";
    public static final String RESPONSE_LOCATION_TITLE = "vTitle";
    public static final String RESPONSE_BRAND_ICON = "pbIcon";
    public static final String RESPONSE_BRAND_CAT_ID = "pbCategoryId";
    public static final String RESPONSE_DISTRICT_REG_ID = "distRegId";
    // For BRAND details
    public static final String RESPONSE_BRAND_DETAILS_ARR = "pbDetailsArray";
    /**
     * The name says TOP_PRICE, but the key is msTotalPrice.
     */
    public static final String RESPONSE_BRAND_DETAILS_MS_TOP_PRICE = "msTotalPrice";
    public static final String RESPONSE_BRAND_DETAILS_MS_UNIT = "msUnit";
    // For COUNTRIES
    public static final String RESPONSE_COUNTRIES = "countries";
    public static final String RESPONSE_COUNTRY_TITLE = "coTitle";
    public static final String RESPONSE_COUNTRY_ID = "coId";
    public static final String RESPONSE_COUNTRY_CAPITAL = "coCapital";
    // App Settings
    public static final String RESPONSE_SETTINGS = "settings";
    public static final String RESPONSE_SETTING_ID = "constId";
    public static final String RESPONSE_SETTING_TITLE = "constTitle";
    public static final String RESPONSE_SETTING_VALUE = "constValue";
    public static final String RESPONSE_SETTING_LAST_EDIT = "constLastEdit";
    /**
     * Setting ids are digit strings compared by equals. "11".startsWith("1") is true, so prefix
     * tests would confuse SELF_REG with SELF_REG_WH. Some values equal ids from other groups: 10
     * is also USER_ROLE_GROUP_SCHOOL_MANAGER and 2 is also CUSTOMER_TYPE_ID_SCHOOL. The value
     * alone does not say which group it came from.
     */
    public static final String RESPONSE_SETTING_SELF_REG = "1";
    public static final String RESPONSE_SETTING_SELF_REG_RET = "2";
    public static final String RESPONSE_SETTING_SELF_REG_CUST = "3";
    public static final String RESPONSE_SETTING_SELF_REG_WH = "11";
    public static final String RESPONSE_SETTING_APP_VERSION = "7";
    public static final String RESPONSE_SETTING_APP_EXPIRY_DAYS = "10";
    public static final String RESPONSE_SETTING_YOUTUBE = "13";
    public static final String RESPONSE_SETTING_YOUTUBE_SOMALI = "14";
    public static final String RESPONSE_SETTING_PRIVACY_POLICY = "29";
    public static final String RESPONSE_SETTING_DEFAULT_PASS = "28";
    // For transport services
    public static final String RESPONSE_TRANSPORTERS = "transporters";
    public static final String RESPONSE_TRANSPORTER_ID = "trId";
    public static final String RESPONSE_TRANSPORTER_TITLE = "trTitle";
    public static final String RESPONSE_TRANSPORTER_DISTRICTS = "trDistrictsServed";
    public static final String RESPONSE_TRANSPORTER_CONTRACT_NO = "trContractNo";
    public static final String RESPONSE_TRANSPORTER_EMAIL = "trEmail";
    public static final String RESPONSE_TRANSPORTER_SERVICES = "delivery_requests";
    public static final String RESPONSE_TRANSPORTER_SERVICE_ID = "servId";
    public static final String RESPONSE_TRANSPORTER_SERVICE_CUST_DIST_ID = "servCustomerDistrictId";
    public static final String RESPONSE_TRANSPORTER_SERVICE_DATE_TIME = "servDateTime";
    public static final String RESPONSE_TRANSPORTER_SERVICE_COST = "servCost";
    public static final String RESPONSE_TRANSPORTER_SERVICE_STATUS = "servStatus";
    public static final String RESPONSE_TRANSPORTER_SERVICE_TR_TITLE = "servTransporterTitle";
    public static final String RESPONSE_TRANSPORTER_SERVICE_TR_ID = "servTransporterId";
    public static final String RESPONSE_TRANSPORTER_SERVICE_TR_PHONE = "servTransporterPhone";
    public static final String RESPONSE_TRANSPORTER_SERVICE_ORDER_ID = "servOrderId";
    public static final String RESPONSE_TRANSPORTER_SERVICE_ORD_DESC = "ordDescription";
    public static final String RESPONSE_TRANSPORTER_SERVICE_SELLER_DETAIL = "sellerDetail";
    public static final String RESPONSE_TRANSPORTER_SERVICE_BUYER_DETAIL = "buyerDetail";
    public static final String RESPONSE_TRANSPORTER_SERVICE_ORD_DETAIL = "orderDetail";
    // For transport services in kind
    public static final String RESPONSE_TRANSPORTER_SERVICES_IN_KIND = "delivery_requests_in_kind";
    /**
     * pickUp and dropOff lack the serv prefix that the surrounding in-kind service keys carry, so
     * they must be read by their exact names.
     */
    public static final String RESPONSE_TRANSPORTER_SERVICE_PICK_UP = "pickUp";
    public static final String RESPONSE_TRANSPORTER_SERVICE_DROP_OFF = "dropOff";
    public static final String RESPONSE_TRANSPORTER_SERVICE_DATE_TIME_DELIVERED = "servDateTimeDelivered";
    public static final String RESPONSE_TRANSPORTER_SERVICE_WEIGHT = "servTotalWeight";
    public static final String RESPONSE_TRANSPORTER_SERVICE_DELIVERY_CODE = "servDeliveryCode";
    public static final String RESPONSE_TRANSPORTER_SERVICE_WAREHOUSE_ID = "servWarehouseId";
    // For storage facilities
    public static final String RESPONSE_STORAGE_FACILITIES = "storage_facilities";
    public static final String RESPONSE_STORAGE_FACILITY_ID = "stFId";
    public static final String RESPONSE_STORAGE_FACILITY_TITLE = "stFTitle";
    public static final String RESPONSE_STORAGE_FACILITY_ADDRESS = "stFPhyAddress";
    public static final String RESPONSE_STORAGE_FACILITY_LOCATION_ID = "stFLocationId";
    public static final String RESPONSE_STORAGE_FACILITY_PHONE = "stFPhone";
    // Review details
    public static final String RESPONSE_AVERAGE_RATING = "averageRating";
    public static final String RESPONSE_COMBINED_REVIEWS = "combinedReviews";
    // Request WH Order
    public static final String RESPONSE_PRODUCT_TITLE_FULL = "productTitle";
    public static final String RESPONSE_PRODUCT_UNIT_PRICE_FULL = "productUnitPrice";
    public static final String RESPONSE_PRODUCT_QUANTITY_FULL = "productQuantity";
    public static final String RESPONSE_FULL_LOCATION = "fullLocation";
    public static final String RESPONSE_WAREHOUSE_LOCATION = "warehouseLocation";
    public static final String RESPONSE_WAREHOUSE_TITLE = "warehouseTitle";
    public static final String RESPONSE_PRODUCT_EXTRA_VILLAGES = "prExtraVillages";
    // Payments data
    public static final String RESPONSE_CASH_PAYMENTS = "cash_payments";
    /**
     * Cash payment keys share the cp prefix. cpOrderId is distinct from REQUEST_ORDER_ID (orderId)
     * and RESPONSE_ORDER_ID (ordId).
     */
    public static final String RESPONSE_CASH_PAYMENTS_ID = "cpId";
    public static final String RESPONSE_CASH_PAYMENTS_ORDER_ID = "cpOrderId";
    public static final String RESPONSE_CASH_PAYMENTS_STATUS = "cpStatus";
    public static final String RESPONSE_CASH_PAYMENTS_EXTRA_DESCRIPTION = "cpExtraDescription";
    public static final String RESPONSE_CASH_PAYMENTS_TIMESTAMP = "cpTimestamp";

    // Values
    // Statuses
    public static final String COLOR_CODE_PENDING = "#6B8ACB";
    /**
     * Each status colour is a six-digit #RRGGBB hex string, a form
     * android.graphics.Color.parseColor accepts. That parser ignores the case of hex digits, so
     * the lower-case b9b400 parses like the others. It also accepts eight-digit #AARRGGBB, but not
     * three-digit shorthand.
     */
    public static final String COLOR_CODE_ENROUTE = "#E88713";
    public static final String COLOR_CODE_DELIVERED = "#089929";
    public static final String COLOR_CODE_CANCELLED = "#ED3333";
    public static final String COLOR_CODE_DELIVERED_PARTLY = "#b9b400";

    // Staff specific role Ids
    public static final String STAFF_ROLE_SHOP_VIEW = "7";
    /**
     * Staff role ids are digit strings with gaps, matched only by equals. If several ids were ever
     * held in one string, a contains check for 5 would also hit 15 or 50. Split such a list and
     * compare each id.
     */
    public static final String STAFF_ROLE_SHOP_UPDATE = "16";
    public static final String STAFF_ROLE_STOCK_VIEW = "39";
    public static final String STAFF_ROLE_STOCK_UPDATE = "41";
    public static final String STAFF_ROLE_ORDERS_VIEW = "5";
    public static final String STAFF_ROLE_ORDERS_UPDATE = "14";

    // Supplier page
    public static final String STOCK_ITEM_ID = "stockItemId";
    /**
     * These local keys differ from the server stock keys, for example stockItemQuantity against
     * stQuantity. Values must be copied across explicitly and cannot be read under the other name.
     */
    public static final String STOCK_ITEM_QUANTITY = "stockItemQuantity";
    public static final String STOCK_ITEM_COST = "stockItemCost";
    public static final String STOCK_ITEM_CATEGORY_ID = "stockItemCategoryId";
    public static final String STOCK_ITEM_BRAND_ID = "stockItemBrandId";
    public static final String STOCK_ITEM_BRAND_MS = "stockItemBrandMs";
    public static final String STOCK_ITEM_VILLAGE = "stockItemVillage";
    public static final String STOCK_ITEM_EXTRA_VILLAGES = "stockItemExtraVillageIds";

    // Cart items
    public static final String CART_ITEM_PROD_ID = "cartItemProductId";
    public static final String CART_ITEM_PROD_PRICE = "cartItemProductPrice";
    public static final String CART_ITEM_QTY = "cartItemQuantity";
    public static final String CART_ITEM_PROD_TITLE = "cartItemProductTitle";
    public static final String CART_ITEM_PROD_OBJ = "cartItemProductObj";
    /**
     * The name ends in CAT_ID, but the value is cartItemProductCategory, with no Id.
     */
    public static final String CART_ITEM_PROD_CAT_ID = "cartItemProductCategory";

    // Staff data
    public static final String STAFF_ID = "staffId";
    /**
     * Local staff keys differ from the RESPONSE_STAFF_ ones, for example staffName here against
     * fullName.
     */
    public static final String STAFF_USER_ID = "staffUserId";
    public static final String STAFF_FULL_NAME = "staffName";
    public static final String STAFF_PHONE = "staffPhone";
    public static final String STAFF_TYPE = "staffType";
    public static final String STAFF_ROLES = "staffRoles";

    /**
     * HTTP method names are case-sensitive, so this must stay upper-case POST.
     */
    public static final String COMM_METHOD_POST = "POST";
    public static final String COMM_REQUESTDATA = "requestData";
    public static final String COMM_RETURN_JSON = "returnJSON";
    public static final String COMM_RETURN_STRING = "returnString";

    /**
     * Two-letter ISO 639-1 language codes, so java.util.Locale accepts them directly, for example
     * new Locale(LANG_SOMALI).
     */
    public static final String LANG_SOMALI = "so";
    public static final String LANG_ENGLISH = "en";

}
