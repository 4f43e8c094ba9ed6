/*
 * Holds the app's shared string and integer constants: broadcast action names, the category labels
 * a payload can carry and, in nested classes, database table and column names plus a preferences
 * key. Nothing here is computed; every value is a compile-time constant.
 */
package net.ixlalor.odm.common;

public class GlobalConstant {
    public static final String APP_NAME = "DeviceManager";
    public static final String RECEIVER_ACTION_LOCATION = "#ODM_RECEIVE_LOCATE_JOB#";
    public static final String RECEIVER_ACTION_ENABLE_ODM = "#ODM_ENABLE_SERVICE#";

    /**
     * Payload category for OS
     */
    public static final String PAYLOAD_CATEGORY_OS = "os";

    /**
     * Payload category for APP
     */
    public static final String PAYLOAD_CATEGORY_APP = "app";

    /**
     * Payload category for third party App
     */
    public static final String PAYLOAD_CATEGORY_THIRD_PARTY_APP = "third_party_app";

   /**
    * Payload category for custom data
    */
    public static final String PAYLOAD_CATEGORY_CUSTOM_DATA = "custom_data";


    /**
     * Inner class used only as a namespace; its members are compile-time constants, so they are
     * read as GlobalConstant.DB.NAME without creating any instance.
     */
    public class DB {
        public static final int DB_VERSION = 1;

        public static final String DB_PAYLOAD_PROVIDER_URI = "net.ixlalor.odm.provider.PayloadProvider";

        public static final String DB_PAYLOAD_UPLOAD_TABLE = "OP_payload_upload_table";
        public static final String DB_URGENT_PAYLOAD_UPLOAD_TABLE = "OP_urgent_payload_upload_table";

        public static final String DB_PAYLOAD = "OP_payload";
        public static final String DB_PAYLOAD_ID = "OP_payload_id";
        public static final String DB_PAYLOAD_TIMESTAMP = "OP_payload_timestamp";
        public static final String DB_PAYLOAD_CATEGORY = "OP_payload_category";

        /**
         * Device-info rows get their own table and column names, separate from the payload columns
         * above.
         */
        public static final String DB_DEVICEINFO_PAYLOAD_UPLOAD_TABLE = "OP_deviceinfo_payload_upload_table";
        public static final String DB_DEVICEINFO_PAYLOAD = "OP_deviceinfo_payload";
        public static final String DB_DEVICEINFO_PAYLOAD_ID = "OP_deviceinfo_payload_id";
        public static final String DB_DEVICEINFO_PAYLOAD_TIMESTAMP = "OP_deviceinfo_payload_timestamp";
    }

    /**
     * Same namespace pattern as DB, for keys in stored preferences.
     */
    public class Preference  {
        public static final String OP_DB_PAYLOAD_ID_COUNT = "OP_db_payload_id_count";
    }


}
