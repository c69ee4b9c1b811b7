/*
 * Declares the column names and content URIs that Android ContentResolver queries use to reach a
 * set of tables under the authority "com.dortemex.guardiancloud.healthdb.settings". Each nested
 * holder class stands for one table and pairs three things: its column-name strings, a CONTENT_URI
 * whose last path segment names the table, and a query-columns array that lists every column
 * constant of that class. The holders share no state and need no call order. Their strings are
 * compile-time constants, and each Uri is parsed once, when its nested class is first initialized.
 * Several column strings repeat across tables, but equal Java constant names do not always map to
 * equal strings, so always refer to columns through the owning class.
 */
package com.dortemex.guardiancloud.healthdb;

import android.net.Uri;

/**
 * Column names and content URIs for every table behind the content authority
 * "com.dortemex.guardiancloud.healthdb.settings". Each string is a stored column name, so renaming a
 * value changes the schema that queries expect, while renaming only the Java constant is harmless.
 */
public class HealthSettings {

	    /**
	     * Holds the step-count table. Unlike most holders here it has no SID ("id") column, so
	     * "_id" is the only identifier column this class names. Its URI segment "stepcount" is the
	     * same string that Daily.PE_STEP uses as a column name in the daily table.
	     */
	    public static final class StepCount {

	        /**
	         * The string "_id" appears in every holder, so code that handles rows from different
	         * tables can read the row key under one name.
	         */
	        public static final String _ID = "_id";

	        /**
	         * The Java name COUNT maps to the stored name "stepcount". A ContentValues key or
	         * selection clause must use this constant's value, not the constant's name.
	         */
	        public static final String COUNT = "stepcount";

	        public static final String HOURSTEP = "hourstep";
	        
	        public static final String DAYSTEP = "daystep";
	        
	        public static final String DISTANCE = "distance";
	        
	        public static final String CALORIES = "calories";
	        
	        /**
	         * DATETIME ("datetime") and SAVETIME ("savetime") appear together in most holders
	         * here. They are two separate columns, so writing one never fills the other.
	         */
	        public static final String DATETIME = "datetime";

	        public static final String SAVETIME = "savetime";

	        public static final String DID = "did";

	        public static final String DESC = "discrible";

	        /**
	         * Every CONTENT_URI here shares the same scheme and authority. Only the final path
	         * segment tells the tables apart, so changing that segment moves the class to a
	         * different table.
	         */
	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/stepcount");

	        /**
	         * Lists every column constant of this class in declaration order. When the array is
	         * passed as a query projection, the cursor's column indexes follow this order: "_id"
	         * is 0, "stepcount" is 1, and "discrible" is 9.
	         */
	        public static final String[] STEPCOUNT_QUERY_COLUMNS = {
	            _ID, COUNT, HOURSTEP, DAYSTEP, DISTANCE, CALORIES, DATETIME, SAVETIME, DID, DESC
	        };

	    }
	    
	    /**
	     * Holds heartbeat readings. Alongside each single value (HRVALUE) it keeps hourly, daily
	     * and monthly figures in separate columns, and it has WARNING and REMARK text columns like
	     * the temperature and glucose holders.
	     */
	    public static final class Heartbeat{
	    	
	    	public static final String _ID = "_id";

			/** SID ("id") is a separate column from _ID ("_id"). */
			public static final String SID="id";
	    	
	    	public static final String HRVALUE = "hrvalue";
	    	
	    	public static final String HRTYPE = "hrtype";
	    	
	    	public static final String WARNING = "warning";
	    	
	    	public static final String REMARK = "remark";

	    	/**
	    	 * AVRHOUR, AVRDAY and AVRMONTH are three independent columns. Nothing in this class
	    	 * links them to HRVALUE, so a writer has to fill each of them itself.
	    	 */
	    	public static final String AVRHOUR = "avrhour";
	    	
	    	public static final String AVRDAY = "avrday";
	    	
	    	public static final String AVRMONTH = "avrmonth";
	    	
	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/heartbeat");

	        /**
	         * SID is placed last here, at index 12, while the temperature, glucose and other
	         * holders put it at index 1. Code that reads a cursor by a fixed index must not assume
	         * SID sits in the same place across tables. Looking it up by name with getColumnIndex
	         * avoids this.
	         */
	        public static final String[] HEARTBEAT_QUERY_COLUMNS = {
	        	_ID, HRVALUE, HRTYPE, WARNING, REMARK, AVRHOUR, AVRDAY, AVRMONTH, DATETIME, SAVETIME, DID, DESC, SID
	        };
	    	
	    }

	    /**
	     * Holds temperature readings. Its column layout mirrors Heartbeat with temp-prefixed value
	     * and type columns, but its URI segment is "thermometer", not the class name.
	     */
	    public static final class Temperature{
	    	
	    	public static final String _ID = "_id";

	    	public static final String SID="id";
	    	
	    	public static final String TEMPVALUE = "tempvalue";
	    	
	    	public static final String TEMPTYPE = "temptype";
	    	
	    	public static final String WARNING = "warning";
	    	
	    	public static final String REMARK = "remark";

	    	public static final String AVRHOUR = "avrhour";
	    	
	    	public static final String AVRDAY = "avrday";
	    	
	    	public static final String AVRMONTH = "avrmonth";
	    	
	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/thermometer");

	        /**
	         * SID comes second here, right after "_id", so "id" is at index 1 and "tempvalue" is
	         * at index 2 in a cursor built from this projection.
	         */
	        public static final String[] TEMP_QUERY_COLUMNS = {
	        	_ID, SID,TEMPVALUE, TEMPTYPE, WARNING, REMARK, AVRHOUR, AVRDAY, AVRMONTH, DATETIME, SAVETIME, DID, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds blood-glucose readings. Besides the value and type columns it has a third glucose
	     * column, BLOODG, and a separate TYPE column.
	     */
	    public static final class BloodGlucose{
	    	
	    	public static final String _ID = "_id";

	    	public static final String SID="id";
	    	
	    	/**
	    	 * BLOODG ("glu") and BLOODGVALUE ("gluvalue") are two distinct columns. A value
	    	 * written under one cannot be read back under the other.
	    	 */
	    	public static final String BLOODG = "glu";

	    	public static final String BLOODGVALUE = "gluvalue";
	    	
	    	public static final String BLOODGTYPE = "glutype";
	    	
	    	public static final String WARNING = "warning";
	    	
	    	public static final String REMARK = "remark";

	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	/**
	    	 * TYPE ("type") is a different column from BLOODGTYPE ("glutype"). In the projection
	    	 * TYPE sits at index 9, after "savetime" and before "did".
	    	 */
	    	public static final String TYPE = "type";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/blood_glucose");

	        public static final String[] BLOODG_QUERY_COLUMNS = {
	        	_ID, SID, BLOODG,BLOODGVALUE,BLOODGTYPE, WARNING, REMARK, DATETIME, SAVETIME,TYPE, DID, DESC
	        };
	    	
	    }

	    /**
	     * Holds oxygen readings: SPO2, PI and PULSE next to the shared time, device and DESC
	     * columns. Unlike the heart, temperature and glucose holders, it defines no WARNING or
	     * REMARK column.
	     */
	    public static final class Oxygen{
	    	
	    	public static final String _ID = "_id";

	    	public static final String SID="id";
	    	
	    	public static final String SPO2 = "spo2";
	    	
	    	public static final String PI = "pi";
	    	
	    	public static final String PULSE = "pulse";

	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/oxygen");

	        public static final String[] OXYGEN_QUERY_COLUMNS = {
	            _ID,SID,SPO2,PI,PULSE,DATETIME, SAVETIME,  DID, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds body-composition readings, one column per measure. WEIGHT ("weight") and AGE
	     * ("age") use the same strings as the matching Members columns, but they belong to a
	     * different table.
	     */
	    public static final class BodyWth{
	    	
	    	public static final String _ID = "_id";

	    	public static final String SID="id";
	    	
	    	public static final String WEIGHT = "weight";
	    	
	    	public static final String FAT = "fat";
	    	
	    	public static final String WATER = "water";
	    	
	    	public static final String MUSCLE = "muscle";
	    	
	    	public static final String BONE = "bone";
	    	
	    	public static final String BMR = "bmr";
	    	
	    	public static final String ENTRALIS = "entralis";
	    	
	    	public static final String AGE = "age";


	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/body_wth");

	        /**
	         * Follows declaration order, so "weight" is at index 2 and "age" is at index 9. The
	         * time, device and DESC columns fill indexes 10 to 13.
	         */
	        public static final String[] BODY_WTH_QUERY_COLUMNS = {
	            _ID,SID,WEIGHT,FAT,WATER,MUSCLE,BONE,BMR,ENTRALIS,AGE,DATETIME, SAVETIME, DID, DESC
	        };
	    	
	    }

	    /**
	     * Holds sleep records. Each row has START and END columns plus a separate DURATION column,
	     * and this class does not tie DURATION to the other two. Minimum, maximum and average
	     * heart-rate columns are stored with each record.
	     */
	    public static final class Sleep{
	    	
	    	public static final String _ID = "_id";

			public static final String SID="id";
	    	
			public static final String DEEP = "deep";
			
			public static final String QUIET = "quiet";
			
			public static final String TYPE = "type";
			
			public static final String START = "start";
			
			/**
			 * END maps to the column name "end", which is also an SQL keyword. Any hand-written
			 * selection that names this column has to quote it; passing it only inside a
			 * projection array relies on the provider to handle the name.
			 */
			public static final String END = "end";
			
			public static final String DURATION = "duration";
			
			/**
			 * "sleepData" is the only mixed-case column name in this holder. Code that compares
			 * column names as plain strings must match this exact spelling.
			 */
			public static final String SLEEPDATA = "sleepData";
			
			public static final String MINHR = "minhr";
			public static final String MAXHR = "maxhr";

			public static final String AVEHR = "avehr";

	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/sleep");

	        public static final String[] SLEEP_QUERY_COLUMNS = {
	            _ID,SID,DEEP,QUIET,TYPE,START,END,DURATION,SLEEPDATA,MINHR,MAXHR,AVEHR,DATETIME, SAVETIME, DID, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds blood-pressure readings, with a SUBUSER column next to the device id DID. Its
	     * value columns are systolic, diastolic and the derived DP, HR and MAP fields, each stored
	     * as its own column.
	     */
	    public static final class Bloodp{
	    	
	    	public static final String _ID = "_id";

			public static final String SID="id";
			
			public static final String SUBUSER="subuser";
			
			/**
			 * The Java name SDP maps to "sbp", while Daily.BP_BLOOD_SDP maps to "sdp" and Settings
			 * uses "sbp_up". Copying a value between these tables needs each class's own constant;
			 * reusing one spelling for all three does not work.
			 */
			public static final String SDP="sbp";
			
			public static final String DBP="dbp";
			
			public static final String DP="dp";
			
			public static final String HR="hr";
			
			public static final String MAP="map";
			
			/**
			 * BLOODPTYPE is "blood_type". Members keeps a differently named "bloodgroup" column
			 * under BLOODTYPE, so the two constants point to different column strings.
			 */
			public static final String BLOODPTYPE="blood_type";
			
			public static final String WARNING="warning";
			
			public static final String REMARK="remark";

	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/bloodp");

	        public static final String[] BLOODP_QUERY_COLUMNS = {
	        	_ID, SID, SUBUSER, SDP, DBP, DP, HR, MAP, BLOODPTYPE, WARNING, REMARK, DATETIME, SAVETIME, DID, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds location fixes: type, coordinate type, direction, speed, satellite count, a
	     * MULTILBS column, a LOCATION column, and separate LATITUDE and LONGITUDE columns.
	     */
	    public static final class Locations{
	    	
	    	public static final String _ID = "_id";

			public static final String SID="id";
	    	
	    	public static final String TYPE = "type";
	    	
	    	public static final String COORDTYPE = "coordtype";
	    	
	    	public static final String DIRECT = "direct";
	    	
	    	public static final String SPEED = "speed";
	    	
	    	public static final String SATELLITES = "satellites";
	    	
	    	public static final String WARNING = "warning";
	    	
	    	public static final String MULTILBS = "multilbs";
	    	
	    	public static final String LOCATION = "location";
	    	
	    	/**
	    	 * LATITUDE and LONGITUDE use the full words, while Members stores its own position as
	    	 * "lat" and "lng". Code moving coordinates between the two tables has to map the
	    	 * names.
	    	 */
	    	public static final String LATITUDE = "latitude";
	    	
	    	public static final String LONGITUDE = "longitude";
	    	
	    	public static final String DATETIME = "datetime";
	    	
	    	public static final String SAVETIME = "savetime";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/locations");

	        public static final String[] LOCATIONS_QUERY_COLUMNS = {
	        	_ID, SID, TYPE, COORDTYPE, DIRECT,SPEED, SATELLITES, WARNING,MULTILBS, LOCATION,LATITUDE,LONGITUDE,DATETIME, SAVETIME, DID, DESC
	        };
	    	
	    }

	    /**
	     * Holds to-do or alarm entries, with hour, minute, weekday, date, enabled and vibrate
	     * columns. It is one of the holders with neither SID nor DESC, and it adds SERVER_ID
	     * ("server_id") and AMR_PATH columns.
	     */
	    public static final class Todo{
	    	
	    	public static final String _ID = "_id";
	    	
	    	public static final String HOUR = "hour";
	    	
	    	public static final String MINUTES = "minutes";
	    	
	    	public static final String DAYSOFWEEK = "daysofweek";
	    	
	    	public static final String DATE = "date";
	    	
	    	public static final String ENABLED = "enabled";
	    	
	    	public static final String VIBRATE = "vibrate";
	    	
	    	public static final String MESSAGE = "message";
	    	
	    	public static final String ALERT = "alert";
	    	
	    	public static final String AMR_PATH = "amr_path";
	    	
	    	public static final String SERVER_ID = "server_id";
	    	
	    	public static final String DID = "did";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/todolist");

	        /**
	         * Moves DID to index 1, directly after "_id", so the projection order differs from
	         * declaration order. "hour" is at index 2 and "server_id" is last at index 11.
	         */
	        public static final String[] TODO_QUERY_COLUMNS = {
	        	_ID,DID,HOUR,MINUTES,DAYSOFWEEK,DATE,ENABLED,VIBRATE,MESSAGE,ALERT,AMR_PATH,SERVER_ID
	        };
	    	
	    }
	    
	    /**
	     * Holds one summary row per day. Each measure (heart, steps, temperature, glucose, blood
	     * pressure, sleep, location) has a value column plus an INFO column and a CONTENT column,
	     * and one row-level STATUS column sits beside them.
	     */
	    public static final class Daily{
	    	
	    	public static final String _ID = "_id";

	    	public static final String DAY = "day";
	    	
	    	public static final String DATETIME = "datetime";

	    	public static final String HR_HEART = "hraverage";
	    	
	    	public static final String HR_INFO = "hrinfo";
	    	
	    	public static final String HR_CONTENT = "hrcontet";

	    	/**
	    	 * PE_STEP stores its value under "stepcount", the same string that StepCount.COUNT
	    	 * uses. The two still refer to columns in different tables.
	    	 */
	    	public static final String PE_STEP = "stepcount";
	    	
	    	public static final String PE_INFO = "scinfo";
	    	
	    	public static final String PE_CONTENT = "sccontet";

	    	public static final String TE_DETAIL = "temperture";
	    	
	    	public static final String TE_INFO = "teinfo";
	    	
	    	public static final String TE_CONTENT = "tecontet";

	    	public static final String BG_DETAIL = "bloodsugar";
	    	
	    	public static final String BG_INFO = "bginfo";
	    	
	    	public static final String BG_CONTENT = "bgcontet";

	    	/**
	    	 * Blood pressure takes two value columns here, "sdp" and "dbp", where the other
	    	 * measures in this class have one. The "dbp" string matches Bloodp.DBP.
	    	 */
	    	public static final String BP_BLOOD_SDP = "sdp";
	    	
	    	public static final String BP_BLOOD_DBP = "dbp";
	    	
	    	public static final String BP_INFO = "bloodinfo";
	    	
	    	public static final String BP_CONTENT = "bloodcontet";

	    	public static final String SL_SLEEP = "sleep";
	    	
	    	public static final String SL_INFO = "sleepinfo";
	    	
	    	public static final String SL_CONTENT = "sleepcontet";

	    	public static final String POS_LOCATION = "location";
	    	
	    	public static final String POS_INFO = "locationinfo";
	    	
	    	public static final String POS_CONTENT = "locationcontet";

	    	public static final String STATUS = "status";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/daily");

	        /**
	         * Puts DID at index 1 and DAY at index 2, although DID is declared near the end.
	         * STATUS is at index 26 and DESC is last at index 27. Code reading these columns by
	         * fixed index must follow this array, not the declaration order.
	         */
	        public static final String[] DAILY_QUERY_COLUMNS = {
	        	_ID,DID,DAY, DATETIME, HR_HEART, HR_INFO, HR_CONTENT, PE_STEP, PE_INFO, PE_CONTENT, 
	        	TE_DETAIL, TE_INFO, TE_CONTENT, BG_DETAIL, BG_INFO, BG_CONTENT, BP_BLOOD_SDP, BP_BLOOD_DBP, BP_INFO, BP_CONTENT, 
	        	SL_SLEEP, SL_INFO, SL_CONTENT, POS_LOCATION, POS_INFO,POS_CONTENT, STATUS, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds weekly entries with only a time, a URI column, the device id and DESC.
	     */
	    public static final class Weekly{
	    	
	    	public static final String _ID = "_id";

	    	public static final String DATETIME = "datetime";

	    	/**
	    	 * URI is a stored text column named "uri". It is unrelated to this class's
	    	 * CONTENT_URI, which addresses the table itself.
	    	 */
	    	public static final String URI = "uri";
	    	
	    	public static final String DID = "did";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/weekly");

	        public static final String[] WEEKLY_QUERY_COLUMNS = {
	        	_ID,DID,DATETIME, URI, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds push-message records. The up and come command, body and time columns are stored in
	     * pairs, with a sequence number, sub-command, title, body and status around them. The
	     * paired names are mixed case, such as "upCmd" and "comeTime".
	     */
	    public static final class PushMsgBody{
	    	
	    	public static final String _ID = "_id";

	    	public static final String DID = "did";

	    	/**
	    	 * SEQNUM ("seqnum") is a plain column, separate from "_id". This class itself does not
	    	 * make it unique.
	    	 */
	    	public static final String SEQNUM = "seqnum";
	    	
	    	public static final String SUBCMD = "subcmd";
	    	
	    	public static final String UPCMD = "upCmd";
	    	
	    	public static final String COMECMD = "comeCmd";
	    	
	    	public static final String UPBODY = "upBody";
	    	
	    	public static final String COMEBODY = "comeBody";

	    	public static final String TITLE = "title";
	    	
	    	public static final String BODY = "body";
	    	
	    	public static final String UPTIME = "upTime";
	    	
	    	public static final String COMETIME = "comeTime";
	    	
	    	public static final String STATUS = "status";
	    	
	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/push_msg");

	        public static final String[] PUSHMSG_QUERY_COLUMNS = {
	        	_ID,DID,SEQNUM, SUBCMD, UPCMD, COMECMD, UPBODY, COMEBODY, 
	        	TITLE, BODY, UPTIME, COMETIME, STATUS, DESC
	        };
	    	
	    }
	    
	    /**
	     * Holds one column per device setting, grouped by prefix: alarm flags, heart-rate,
	     * blood-pressure, glucose and temperature limits, step and location schedules, sleep and
	     * SED windows, SOS and SD numbers, and four head-image and nickname slots.
	     */
	    public static final class Settings{
	    	
	    	public static final String _ID = "_id";

	    	public static final String DID = "did";

	    	public static final String DAILY_ALARM = "daily_alarm";
	    	
	    	public static final String WEEKLY_ALARM = "weekly_alarm";
	    	
	    	public static final String HR_START = "hr_start";
	    	
	    	public static final String HR_END = "hr_end";
	    	
	    	public static final String HR_SPAN = "hr_span";

	    	public static final String HR_UP = "hr_up";
	    	
	    	public static final String HR_LOW = "hr_low";
	    	
	    	public static final String HR_ALARM = "hr_alarm";

	    	/**
	    	 * Blood-pressure limits use "sbp_up"/"sbp_low" and "dbp_up"/"dbp_low". The Java names
	    	 * say SYS and DISA, so search by the stored strings when matching these columns to
	    	 * other tables.
	    	 */
	    	public static final String BP_SYS_UP = "sbp_up";
	    	
	    	public static final String BP_SYS_LOW = "sbp_low";
	    	
	    	public static final String BP_DISA_UP = "dbp_up";
	    	
	    	public static final String BP_DISA_LOW = "dbp_low";
	    	
	    	public static final String BP_ALARM = "bp_alarm";
	    	
	    	public static final String BG_UP = "bg_up";
	    	
	    	public static final String BG_LOW = "bg_low";
	    	
	    	public static final String BG_ALARM = "bg_alarm";

	    	public static final String TE_UP = "te_up";
	    	
	    	public static final String TE_LOW = "te_low";
	    	
	    	public static final String TE_ALARM = "te_alarm";

	    	public static final String PE_START = "pe_start";
	    	
	    	public static final String PE_END = "pe_end";
	    	
	    	public static final String PE_SPAN = "pe_span";
	    	
	    	public static final String PE_GOAL = "pe_goal";

	    	public static final String LOCATE_START = "locate_start";
	    	
	    	public static final String LOCATE_END = "locate_end";
	    	
	    	public static final String LOCATE_SPAN = "locate_span";
	    	
	    	public static final String LOCATE_MODE = "locate_mode";

	    	public static final String SLEEP_START = "sleep_start";
	    	
	    	public static final String SLEEP_END = "sleep_end";
	    	
	    	public static final String SLEEP_ENABLE = "sleep_enable";

	    	/**
	    	 * SOS numbers occupy three numbered columns, while the SD numbers, head images and
	    	 * nicknames each occupy four. Adding another slot needs a new constant and a new entry
	    	 * in the query array.
	    	 */
	    	public static final String SOS_NUM_1 = "sos1";
	    	
	    	public static final String SOS_NUM_2 = "sos2";
	    	
	    	public static final String SOS_NUM_3 = "sos3";
	    	
	    	//sos call by sms
	    	public static final String SOS_SMS = "sos_sms";

	    	public static final String SD_NUM_1 = "sdnum1";
	    	
	    	public static final String SD_NUM_2 = "sdnum2";
	    	
	    	public static final String SD_NUM_3 = "sdnum3";
	    
	    	public static final String SD_NUM_4 = "sdnum4";

	    	public static final String SED_START = "sed_start";
	    	
	    	public static final String SED_END = "sed_end";
	    	
	    	public static final String SED_ENABLE = "sed_enable";

	        public static final String DESC = "discrible";
	        
	        public static final String HEAD1 = "headimg1";
	        
	        public static final String HEAD2 = "headimg2";
	        
	        public static final String HEAD3 = "headimg3";
	        
	        public static final String HEAD4 = "headimg4";
	        
	        public static final String NICK_NAME1 = "nickname1";
	        
	        public static final String NICK_NAME2 = "nickname2";
	        
	        public static final String NICK_NAME3 = "nickname3";
	        
	        public static final String NICK_NAME4 = "nickname4";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/settings");

	        /**
	         * Lists every constant of this class in declaration order, so "_id" is at index 0,
	         * "did" at 1, and the last nickname column at the end. Inserting a constant in the
	         * middle shifts the index of every column after it.
	         */
	        public static final String[] SETTINGS_QUERY_COLUMNS = {
	        	_ID,DID,DAILY_ALARM,WEEKLY_ALARM,HR_START,HR_END,HR_SPAN,HR_UP,HR_LOW,HR_ALARM,
	        	BP_SYS_UP,BP_SYS_LOW,BP_DISA_UP,BP_DISA_LOW,BP_ALARM,BG_UP,BG_LOW,BG_ALARM,
	        	TE_UP,TE_LOW,TE_ALARM,PE_START,PE_END,PE_SPAN,PE_GOAL,LOCATE_START,LOCATE_END,LOCATE_SPAN,LOCATE_MODE,
	        	SLEEP_START,SLEEP_END,SLEEP_ENABLE,SOS_NUM_1,SOS_NUM_2,SOS_NUM_3,SOS_SMS,SD_NUM_1,SD_NUM_2,SD_NUM_3,SD_NUM_4,
	        	SED_START,SED_END,SED_ENABLE,DESC,HEAD1,HEAD2,HEAD3,HEAD4,NICK_NAME1,NICK_NAME2,NICK_NAME3,NICK_NAME4
	        };
	    	
	    }
	    
	  /**
	   * Holds member profiles: admin flag, display name, phone, body measures, head image, device
	   * ids, identity fields, address, coordinates, two generically named ONE and TWO columns, and
	   * a device type.
	   */
	  public static final class Members{
	    	
	    	public static final String _ID = "_id";

	    	public static final String ADMIN = "admin";
	    	
	    	public static final String NAME = "name";
	    	
	    	public static final String PHONE = "phone";

	    	public static final String AGE = "age";
	    	
	    	public static final String HEIGHT = "height";
	    	
	    	public static final String STEP = "step";

	    	public static final String WEIGHT = "weight";
	    	
	    	public static final String SEX = "sex";
	    	
	    	public static final String HEAD = "head";

	    	/**
	    	 * DEVICEID ("deviceId") and DID ("did") are two separate columns in this table, so
	    	 * filling one leaves the other unset.
	    	 */
	    	public static final String DEVICEID = "deviceId";
	    	
	    	public static final String DID = "did";
	    	
	    	public static final String IDNUMBER = "idnumber";
	    	
	    	/**
	    	 * The Java name REALNAME maps to "fullname" here but to "realname" in UserInfo. A
	    	 * value copied between the two tables must go through each class's own constant.
	    	 */
	    	public static final String REALNAME = "fullname";
	    	
	    	public static final String BIRTHDATE = "birthdate";
	    	
	    	public static final String BLOODTYPE = "bloodgroup";

	    	public static final String PROFESSION = "profession";
	    	
	    	public static final String ADDRESS = "address";
	    	
	    	public static final String LAT = "lat";
	    	
	    	public static final String LNG = "lng";
	    	
	    	public static final String ONE = "one";
	    	
	    	public static final String TWO = "two";
	    	
	    	public static final String DEVTYPE = "devType";

	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/members");

	        /**
	         * DESC sits at index 12, between DID at 11 and IDNUMBER at 13, instead of last. The
	         * columns from IDNUMBER through DEVTYPE therefore fill indexes 13 to 23.
	         */
	        public static final String[] MEMBERS_QUERY_COLUMNS = {
	        	_ID,ADMIN,NAME,PHONE,AGE,HEIGHT,STEP,WEIGHT,SEX,HEAD,DEVICEID,DID,DESC,IDNUMBER
	        	,REALNAME,BIRTHDATE,BLOODTYPE,PROFESSION,ADDRESS,LAT,LNG,ONE,TWO,DEVTYPE
	        };
	    	
	    }

	  /**
	   * Holds account entries keyed by username, user id UID and device id DID, plus type, name,
	   * sex, head image and identity fields, with the DESC column last.
	   */
	  public static final class UserInfo{
	    	
	    	public static final String _ID = "_id";

	    	public static final String USERNAME = "username";
	    	
	    	public static final String DID = "did";
	    	
	    	public static final String UID = "uid";
	    	
	    	public static final String TYPE = "type";
	    	
	    	public static final String NAME = "name";

	    	public static final String SEX = "sex";
	    	
	    	public static final String HEAD = "head";
	    	
	    	public static final String REALNAME = "realname";
	    	
	    	public static final String IDNUMBER = "idnumber";
	    	
	    	public static final String BIRTHDATE = "birthdate";
	    	
	        public static final String DESC = "discrible";

	        public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/userinfo");

	        public static final String[] USERINFO_QUERY_COLUMNS = {
	        	_ID,USERNAME,DID,UID,TYPE,NAME,SEX,HEAD,REALNAME,IDNUMBER,BIRTHDATE,DESC
	        };
	    	
	    }
	  
	  /**
	   * Holds chat messages with a local message id, a server id, sender user id and type, device
	   * id, send and save dates, message type and content, audio length, a URL, and separate send,
	   * read and listen state columns.
	   */
	  public static final class ChatMsg{
		  
		  public static final String _ID= "_id";
		  
		  public static final String MSGUID = "msgUid";
		  
		  public static final String SERVERID = "serverId";

		  public static final String USERUID= "userUid";
		  
		  public static final String USERTYPE= "userType";
		  
		  public static final String DID= "did";
		  
		  public static final String SENDDATE= "sendDate";
		  
		  public static final String SAVEDATE = "saveDate";
		  
		  public static final String MSGTYPE = "msgType";
		  
		  public static final String MSGCONTENT = "msgContent";

		  /**
		   * AUDIOLEN ("audiolen") is lower case, while the other multi-word columns in this class
		   * are mixed case, such as "msgUrl". Code matching names as plain strings must use these
		   * exact spellings.
		   */
		  public static final String AUDIOLEN= "audiolen";
		  
		  public static final String MSGURL = "msgUrl";
		  
		  public static final String SENDSTATE= "sendState";
		  
		  public static final String READSTATE= "readState";
		  
		  public static final String LISTENSTATE = "listenState";
		  
		  public static final String DESC = "discrible";

		  public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/chatmsg");

		  /**
		   * Keeps declaration order: "msgUid" is at index 1, "msgContent" is at index 9, and
		   * "discrible" is last at index 15.
		   */
		  public static final String[] CHATMSG_QUERY_COLUMNS = {
			  _ID,MSGUID,SERVERID,USERUID, USERTYPE, DID, SENDDATE,SAVEDATE,MSGTYPE,MSGCONTENT,
			  AUDIOLEN,MSGURL,SENDSTATE,READSTATE,LISTENSTATE,DESC
	        };
	  }
	  
  /**
   * Declares the same column strings, in the same order, as ChatMsg, and only its CONTENT_URI
   * segment ("chat_leave_msg") differs. The two tables therefore take identical projections and
   * ContentValues keys.
   */
  public static final class ChatLeaveMsg{
		  
		  public static final String _ID= "_id";
		  
		  public static final String MSGUID = "msgUid";
		  
		  public static final String SERVERID = "serverId";
		  
		  public static final String USERUID= "userUid";
		  
		  public static final String USERTYPE= "userType";
		  
		  public static final String DID= "did";
		  
		  public static final String SENDDATE= "sendDate";
		  
		  public static final String SAVEDATE = "saveDate";
		  
		  public static final String MSGTYPE = "msgType";
		  
		  public static final String MSGCONTENT = "msgContent";

		  public static final String AUDIOLEN= "audiolen";
		  
		  public static final String MSGURL = "msgUrl";
		  
		  public static final String SENDSTATE= "sendState";
		  
		  public static final String READSTATE= "readState";
		  
		  public static final String LISTENSTATE = "listenState";
		  
		  public static final String DESC = "discrible";

		  public static final Uri CONTENT_URI = Uri.parse("content://com.dortemex.guardiancloud.healthdb.settings/chat_leave_msg");

		  /**
		   * Shares the name CHATMSG_QUERY_COLUMNS with ChatMsg. An unqualified static import of
		   * both would clash, so refer to it through ChatLeaveMsg.
		   */
		  public static final String[] CHATMSG_QUERY_COLUMNS = {
			  _ID,MSGUID,SERVERID,USERUID, USERTYPE, DID, SENDDATE,SAVEDATE,MSGTYPE,MSGCONTENT,
			  AUDIOLEN,MSGURL,SENDSTATE,READSTATE,LISTENSTATE,DESC
	        };
	  }
}
