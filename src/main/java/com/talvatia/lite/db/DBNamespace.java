/*
 * Table and column name constants for the customer database's four tables, plus one extra column
 * name for export. Each nested class groups one table's names; user_id names a column in the
 * customer, diagnosis and image tables alike, and group_id one in both the customer and group
 * tables. The nested classes are not static, but their fields are compile-time constants, so they
 * are read as DBNamespace.Group.COLUMN_NAME_GROUP_NAME without any instance.
 */
package com.talvatia.lite.db;

public class DBNamespace {

	/**
	 * Names for the userInfo table; it shares its simple name with the data class CustomerInfo in
	 * this package, so code using both must qualify one of them.
	 */
	public class CustomerInfo {

		public CustomerInfo() {
		}

		public static final String TABLE_NAME = "userInfo";
		public static final String COLUMN_NAME_ID = "user_id";
		public static final String COLUMN_NAME_PROFILE_IMAGE_PATH = "profile_image_path";
		public static final String COLUMN_NAME_FIRST_NAME = "first_name";
		public static final String COLUMN_NAME_LAST_NAME = "last_name";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_AGE = "age";
		public static final String COLUMN_NAME_GENDER = "gender";
		public static final String COLUMN_NAME_EMAIL = "email";
		public static final String COLUMN_NAME_REG_DATE = "registered_date";
		public static final String COLUMN_NAME_MEMO = "memo";
		public static final String COLUMN_NAME_LAST_DIAGNOSIS_DATE = "last_diagnosis_date";
		public static final String COLUMN_NAME_LAST_HAIR_DIAGNOSIS_DATE = "last_hair_diagnosis_date";
		public static final String COLUMN_NAME_LAST_HAIR3_DIAGNOSIS_DATE = "last_hair3_diagnosis_date";
		public static final String COLUMN_NAME_GROUP_ID = "group_id";
		public static final String COLUMN_NAME_CUSTOMER_DIR_PATH = "customer_dir_path";
		public static final String COLUMN_NAME_SKIN_TYPE = "skin_type";

	}

	/**
	 * A diagnosis row keeps its data in diagnosis_data and a type code in diagnosis_type, keyed by
	 * diagnosis_id and linked to a customer by user_id.
	 */
	public class DiagnosisInfo {

		public DiagnosisInfo() {
		}

		public static final String TABLE_NAME = "diagnosisData";
		public static final String COLUMN_NAME_DIAG_ID = "diagnosis_id";
		public static final String COLUMN_NAME_USER_ID = "user_id";
		public static final String COLUMN_NAME_DIAG_DATA = "diagnosis_data";
		public static final String COLUMN_NAME_DIAG_TYPE = "diagnosis_type";
		public static final String COLUMN_NAME_DATETIME = "diagnosis_date";
	}

	public class Group {

		public Group() {
		}

		public static final String TABLE_NAME = "groupInfo";
		public static final String COLUMN_NAME_GROUP_ID = "group_id";
		public static final String COLUMN_NAME_GROUP_NAME = "group_name";
		public static final String COLUMN_NAME_CUSTOMER_COUNT = "customer_count";
	}

	/**
	 * Its diagnosis_type column has the same name as the diagnosis table's type column.
	 */
	public class ImageManagement {
		public static final String TABLE_NAME = "imageManagement";
		public static final String COLUMN_NAME_IMAGE_MANAGEMENT_ID = "imagemanagement_id";
		public static final String COLUMN_NAME_USER_ID = "user_id";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_MODE_NAME = "mode_name";
		public static final String COLUMN_NAME_IMAGE = "image";
		public static final String COLUMN_NAME_IMAGE_PATH = "image_path";
		public static final String COLUMN_NAME_DIAGNOSIS_TYPE = "diagnosis_type";

		public ImageManagement() {
		}

	}
	
	/**
	 * Holds only diag_id, a name distinct from the diagnosis table's diagnosis_id.
	 */
	public class ExportDB {
		public static final String COLUMN_NAME_DIAG_ID = "diag_id";

		public ExportDB() {
		}
	}
}
