/*
 * Models a device described by a 15-character serial code. Fixed character positions are decoded
 * into a company name, product name, model name and model type, manufacture date and a numeric
 * serial, which sit alongside certification state, firmware version, an update flag and a download
 * URL. All three constructors route the serial through parseSericalInfo, which slices it and calls
 * one parser per slice; parseModel also sets mModelType, and parseCompany can mark the device
 * unknown. toJSONObject writes only the raw serial and status fields under the Key names, and the
 * JSON constructor reads those same names and decodes everything else again from the serial.
 */
package com.talvatia.lite.base;

import android.text.TextUtils;

import com.talvatia.lite.utils.Log;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {
	/**
	 * toJSONObject and the JSON constructor both use these names, so renaming one changes what is
	 * written and what is read alike.
	 */
	public class Key {
		public static final String SERAIL = "Serial";
		public static final String CERTIFICATION = "Cer";
		public static final String VERSION = "Ver";
		public static final String NEED_UPDATE = "Update";
		public static final String DOWNURL = "DownURL";
	}

	/**
	 * Values for mCertificationState; the field's default of -1 equals Unknown.
	 */
	public class CertificationState {
		public static final int Unknown = -1;
		public static final int CertificationFailed = 0;
		public static final int CertificationComplete = 1;
	}
	private String mCompany = null;
	private String mProduct = null;
	private String mModel = null;
	private Date mProductDate = null;
	/**
	 * Stays -1 when no serial was decoded or when the serial slice fails the digit checks in
	 * parseSerialNumber.
	 */
	private int mSerial = -1;
	private String mCheckStr = null;
	private int mCertificationState = -1;
	/**
	 * This is the same 15-zero string that parseSericalInfo substitutes for an empty or
	 * INVALID_INDEX serial.
	 */
	private String mOrgSerialNumber = "000000000000000";
	private int mVersion = -1; // 펌웨어 버전
	private boolean mIsNeedUpdate = false;
	private String mDownloadURL = null;
	private boolean mIsUnknownDevice = false;
	/**
	 * Overwritten by parseModel on every decode; it stays FULL when no serial is ever parsed.
	 */
	private ModelType mModelType = ModelType.FULL;
	private boolean mIsUseSkin = false;
	private boolean mIsUseHair2 = false;
	private boolean mIsUseHair3 = false;
	
	/**
	 * Derived from the fourth serial character, and from the tenth as well when the fourth is 9.
	 */
	public ModelType getModelType() {
        return mModelType;
    }


    /**
     * An empty serial or one shorter than 15 characters leaves every field at its default;
     * certification state and version are applied only when the serial is decoded, so they are
     * dropped too.
     */
    public DeviceInfo(String serial, int certificationState, int version) {
		if (TextUtils.isEmpty(serial) == false && serial.length() >= 15) {
			parseSericalInfo(serial);
			setCertificationState(certificationState);
			setVersion(version);
		}
	}

	/**
	 * Any exception (a missing Serial key, a non-numeric value, or a serial too short for the
	 * substring positions) is caught and printed, and fields already set before the failure are
	 * kept.
	 */
	public DeviceInfo(JSONObject jobj) {
		if (jobj == null)
			return;
		
		try {
			String serial = jobj.getString(Key.SERAIL);
			if (serial == null)
				return;
			
			parseSericalInfo(serial);
			
			// Each optional key is applied only when present, so an absent one keeps its default
			// (-1, -1, false or null).
			if (jobj.has(Key.CERTIFICATION))
				setCertificationState(jobj.getInt(Key.CERTIFICATION));
			if (jobj.has(Key.VERSION))
				setVersion(jobj.getInt(Key.VERSION));
			if (jobj.has(Key.NEED_UPDATE))
				setNeedUpdate(jobj.getBoolean(Key.NEED_UPDATE));
			if (jobj.has(Key.DOWNURL))
				setDownloadURL(jobj.getString(Key.DOWNURL));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DeviceInfo(String serial) {
		// Passes version 0, so a serial-only instance reports version 0 when the serial is decoded
		// and the field default -1 when it is not.
		this(serial, CertificationState.Unknown, 0);
	}

	/**
	 * Expects at least 14 characters laid out as: 0–1 company, 2 product, 3 model, 4–8 date and
	 * 9–13 serial number, with character 9 also read by parseModel; later characters are never
	 * read.
	 */
	private void parseSericalInfo(String serial) {
	      // An empty or INVALID_INDEX serial becomes all zeros, which decodes as company UNKNOWN,
	      // product UNKNOWN, model AIE-MAIN (FULL) and serial number 0.
	      if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("INVALID_INDEX") ) 
	      {
	          setUnknownDevice(true);
	          serial = "000000000000000";
	      }
	      else
	      {
	          // The flag has to be cleared here, before parseCompany runs, because company code 00
	          // sets it back to true; reversing the order would lose that.
	          setUnknownDevice(false);
	      }

		// Stored before decoding, so toJSONObject writes back the raw serial, or the zero
		// replacement, rather than anything decoded from it.
		setOrgSerialNumber(serial);

		mCompany = parseCompany(serial.substring(0, 2));
		mProduct = parseProductName(serial.substring(2, 3));
		// The tenth character is passed along because model code 9 chooses its subtype from it.
		mModel = parseModel(serial.substring(3, 4), serial.substring(9, 10));
		mProductDate = parseProductDate(serial.substring(4, 9));
		mSerial = parseSerialNumber(serial.substring(9, 14));
		// Logs each decoded value next to its source slice at verbose level.
		Log.v("PARSE", "mCompany : " + mCompany + ", str : " +serial.substring(0, 2));
		Log.v("PARSE", "mProduct : " + mProduct + ", str : " +serial.substring(2, 3));
		Log.v("PARSE", "mModel : " + mModel + ", str : " +serial.substring(3, 4));
		Log.v("PARSE", "mProductDate : " + mProductDate + ", str : " +serial.substring(4, 9));
		Log.v("PARSE", "mSerial : " + mSerial + ", str : " +serial.substring(9, 14));
	}

	/**
	 * Returns null only for empty or shorter-than-two input, which cannot happen from
	 * parseSericalInfo because its slice is always two characters; an unrecognised code yields an
	 * empty string.
	 */
	private String parseCompany(String str) {
	    
	    if (!TextUtils.isEmpty(str) && str.length() >= 2 ) 
	    {
	        // 대소문자 구분 없이 비교한다
	        switch (str.toUpperCase(Locale.ROOT)) 
	        {
    	        case "C1" :
    	            return "Client Alpha";
    	        case "D1" :
    	            return "Client Bravo";
    	        case "E1" :
    	            return "Client Charlie";
    	        case "B1" :
    	            return "Client Delta";
    	        case "A1" :
    	            return "Acme(International)";
    	        case "F1" :
    	            return "Client Echo";
    	        case "G1" :
    	            return "Client Foxtrot";
    	        case "H1" : 	
    	            return "Client Golf";
    	        case "I1" :
    	            return "Client Hotel";
    	        case "C2" :
    	            return "Client India";
    	        case "B2" :
    	            return "Client Juliet";
    	        case "A2" :
                    return "Acme(Domestic)";
    	        case "CM" :
                    return "Client Kilo";
    	        case "G2" :
    	            return "Client Lima";
    	        case "D2":
    	            return "Client Mike";
    	        case "E2" :
    	            return "Client November";
    	        case "F2" :
    	            return "Client Oscar";
    	        case "Z1" :
    	            return "해외영업팀-영업용샘플";
    	        case "Z2" :
                    return "국내영업팀-영업용샘플";
    	        case "J1" :
                    return "Client Papa";
    	        case "K1" :
                    return "Client Quebec";
    	        case "EO" :
                    return "Client Romeo";
    	        case "LM" :
                    return "Client Sierra";
    	        case "KY" :
                    return "Client Tango";
    	        case "YJ" :
                    return "Client Uniform";
    	        case "AK" :
                    return "Client Victor";
    	        case "TS" :
                    return "test";
    	        case "P1" :
    	            return "Client Whiskey";
    	        case "PB" :
    	            return "Client Xray";
    	        case "DT" :
    	            return "Client Yankee";
    	        case "AP" :
    	            return "Client Zulu";
    	        case "LC" :
                    return "Client Amber";
    	        case "KC" :
                    return "Client Birch";
    	        case "EC" :
                    return "Client Cedar";
    	        case "LP" :
                    return "Client Dune";
    	        case "HS" : 
                    return "Client Ember";	    	        
    	        case "GI" :
    	            return "Client Fern";
    	        case "L1" :
    	            return "Client Grove";    
    	        case "NC" :
    	            return "Client Harbor";
    	        case "LT" :
    	            return "Client Iris";
    	        case "FL" :
                    return "Client Jade";	        	                       
    	        case "H2" :
    	            return "Client Kestrel";
    	        case "ZZ":
    	            return "개발테스트";
    	        case "JC":
    	            return "Client Linden";
    	        case "I2":
    	            return "Client Maple";
    	        case "DB" :
    	            return "Client Nova";
    	        case "Z3":
    	            return "Client Orchid";
    	        case "NS":
    	            return "Client Pine";
    	        case "LS":
    	            return "Client Quartz";    	           
    	        // This is the only company code that changes state: it sets the unknown flag even
    	        // when the serial string itself was supplied.
    	        case ("00"):
    	            setUnknownDevice(true);
                    return "UNKNOWN"; 
    	        default:
    	            return "";
	        }
	    }    
		return null;
	}

	/**
	 * Letters A–T are matched in both cases, one case label each; any other single character,
	 * digits included, yields UNKNOWN, and null is returned only for empty input.
	 */
	private String parseProductName(String str) {
	    if (TextUtils.isEmpty(str))
            return null;

	    switch (str) 
	    {
    	    case ("A") :
            case ("a") :
                return "APM";
    	    case ("B") :
            case ("b") :
                return "ASNII";
    	    case ("C") :
            case ("c") :
                return "APSII";
    	    case ("D") :
            case ("d") :
                return "ASL";
    	    case ("E") :
            case ("e") :
                return "ASI";
    	    case ("F") :
            case ("f") :
                return "API";
    	    case ("G") :
            case ("g") :
                return "ASW";
    	    case ("H") :
            case ("h") :
                return "ASG";
    	    case ("I") :
            case ("i") :
                return "AMC";
    	    case ("J") :
            case ("j") :
                return "ARH";
    	    case ("K") :
            case ("k") :
                return "ACM";
    	    case ("L") :
            case ("l") :
                return "ASM";
            case ("M") :
            case ("m") :
                return "APMPro";
            case ("N") :
            case ("n") :
                return "AWM";
            case "O" :
            case "o" :  
                return "API-DIRECT";
            case "P" :   
            case "p" :
                return "AIE"; 
    	    case "Q" :
    	    case "q" :
    	        return "ASL5M";
    	    case "R" :   
    	    case "r" :
    	        return "AVS";
    	    case "S" :    
    	    case "s" :
    	        return "API5M";
    	    case "T" :
    	    case "t" :
    	        return "ASC";
    	            
    	    default:
    	        return "UNKNOWN";
	    }	  
	}

	/**
	 * Returns the model name and sets mModelType as a side effect. The reset to FULL comes first
	 * so that codes which assign nothing (D, which gives 201) end up FULL instead of keeping a
	 * previous type. Empty input returns null before the reset, leaving the type untouched.
	 */
	private String parseModel(String str,String str9) {
	    if (TextUtils.isEmpty(str))
            return null;
      mModelType = DeviceInfo.ModelType.FULL;
	    switch (str) 
	    {
    	    case ("A") : 
    	    case ("a") :
    	        mModelType = DeviceInfo.ModelType.SKIN;
                return "100"; 
    	    case ("B") :
    	    case ("b") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "200";
    	    case ("C") :
    	    case ("c") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "200F";
    	    case ("D") : 
    	    case ("d") :
    	        return "201";    	        
    	    case ("E") : 
    	    case ("e") :
    	        mModelType = DeviceInfo.ModelType.HAIR2; 
    	        return "202";    	        
            case ("F") :
            case ("f") :
                mModelType = DeviceInfo.ModelType.HAIR3;
                return "203";
    	    case ("G") : 
    	    case ("g") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "204";    	        
    	    case ("H") : 
    	    case ("h") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "223";    	        
    	    case ("I") : 
    	    case ("i") :
    	        mModelType = DeviceInfo.ModelType.HAIR2; 
    	        return "224";
            case ("J") :
            case ("j") :
                mModelType = DeviceInfo.ModelType.HAIR3; 
                return "234";                

    	    case ("K") : 
    	    case ("k") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "300";    	        
    	    case ("L") : 
    	    case ("l") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "300F";    	        
    	    case ("M") : 
    	    case ("m") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "400F";    	        
    	    case ("N") : 
    	    case ("n") :
    	        mModelType = DeviceInfo.ModelType.SKIN;
    	        return "ST(SkinTone)";    	        
    	    case ("O") : 
    	    case ("o") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "HT(HairTone)";    	        
    	    case ("P") : 
    	    case ("p") :
    	        mModelType = DeviceInfo.ModelType.SKIN;
    	        return "SHT(SkinHairTone)"; 
    	    case ("Q") : 
    	    case ("q") :
    	        mModelType = DeviceInfo.ModelType.SKIN;
    	        return "100ST";	 
    	    case ("R") : 
    	    case ("r") :
    	        mModelType = DeviceInfo.ModelType.HAIR;
    	        return "200HT";
    	    case ("S") : 
    	    case ("s") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "300SHT";
    	        
    	    case ("Y") :
    	    case ("y") :
    	        mModelType = DeviceInfo.ModelType.FULL; 
    	        return "Wifi Module-PINK";  
    	        
    	    case ("Z") : 
    	    case ("z") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "Wifi Module-GRAY";  
    	        
    	    case ("X") : 
    	    case ("x") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "Wifi Module-GREEN"; 
    	        
    	    case ("T") : 
    	    case ("t") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "AIE-FRONT";
    	        
    	    case ("U") : 
    	    case ("u") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "AIE-SIDE";    
    	    case ("V") : 
    	    case ("v") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "500F";  
    	        
    	    case ("W") : 
    	    case ("w") :
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "AVS"; 
    	        
    	    // Digit codes have no case twins; the digits 3, 5 and 8 fall through to the default
    	    // and give UNKNOWN.
    	    case ("0") : 
    	        mModelType = DeviceInfo.ModelType.FULL;
                return "AIE-MAIN"; 

    	    case ("1") : 
    	        mModelType = DeviceInfo.ModelType.FULL;
                return "ASC";      
    	        
    	    case ("6") : 
                  mModelType = DeviceInfo.ModelType.FULL;
                return "ARH-E,T,H";  
            case ("4") : 
                mModelType = DeviceInfo.ModelType.FULL;
                return "Ellapiel Conneect"; 
    	    case ("2") : 
                mModelType = DeviceInfo.ModelType.FULL;
                return "303";
    	    case ("7") : 
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "ECWCube";
    	        
    	    // Detail letter a sets SKIN and leaves the if-chain to return 100ST below. Letters b–f
    	    // return their own names directly, and anything else, a digit included, gives UNKNOWN
    	    // with FULL.
    	    case ("9") : 
    	        // 시리얼 10번째 문자로 세부 모델을 구분한다
    	        if( "a".equalsIgnoreCase(str9))
    	            mModelType = DeviceInfo.ModelType.SKIN;
    	        else if( "b".equalsIgnoreCase(str9))
    	        {
    	            mModelType = DeviceInfo.ModelType.SKIN;
    	            return "100SHT";     
    	        }
                else if( "c".equalsIgnoreCase(str9))
                {
                    mModelType = DeviceInfo.ModelType.HAIR;
                    return "200ST";     
                }
                else if( "d".equalsIgnoreCase(str9))
                {
                    mModelType = DeviceInfo.ModelType.HAIR;
                    return "200SHT";     
                }
                else if( "e".equalsIgnoreCase(str9))
                {
                    mModelType = DeviceInfo.ModelType.FULL;
                    return "300ST";     
                }
                else if( "f".equalsIgnoreCase(str9))
                {
                    mModelType = DeviceInfo.ModelType.FULL;
                    return "300HT";     
                }
    	        else
    	        {
    	            mModelType = DeviceInfo.ModelType.FULL;
    	            return "UNKNOWN";
    	        }
    	        // Reached only from the a branch.
    	        return "100ST";

    	        
    	    default: 
    	        mModelType = DeviceInfo.ModelType.FULL;
    	        return "UNKNOWN";                 
	    }
	}

	/**
	 * The five letters stand for decade, year unit, month, day tens and day units. Starting from
	 * new Date() means the time of day is the current time. Example: BCDAE gives year 2000+20+3 =
	 * 2023, month index 3 (April), and day 10+5 = 15.
	 */
	private Date parseProductDate(String str) {
		if (TextUtils.isEmpty(str) == false && str.length() >= 5) {
			Date d = new Date();

			int year = 2000;
			String tmpStr = str.substring(0, 1);
			
			if (("A").equalsIgnoreCase(tmpStr) || "K".equalsIgnoreCase(tmpStr)) {
				year += 10;
			} else if ("B".equalsIgnoreCase(tmpStr) || "L".equalsIgnoreCase(tmpStr)) {
				year += 20;
			} else if ("C".equalsIgnoreCase(tmpStr) || "M".equalsIgnoreCase(tmpStr)) {
				year += 30;
			} else if ("D".equalsIgnoreCase(tmpStr) || "N".equalsIgnoreCase(tmpStr)) {
				year += 40;
			} else if ("E".equalsIgnoreCase(tmpStr) || "O".equalsIgnoreCase(tmpStr)) {
				year += 50;
			} else if ("F".equalsIgnoreCase(tmpStr) || "P".equalsIgnoreCase(tmpStr)) {
				year += 60;
			} else if ("G".equalsIgnoreCase(tmpStr) || "Q".equalsIgnoreCase(tmpStr)) {
				year += 70;
			} else if ("H".equalsIgnoreCase(tmpStr) || "R".equalsIgnoreCase(tmpStr)) {
				year += 80;
			} else if ("I".equalsIgnoreCase(tmpStr) || "S".equalsIgnoreCase(tmpStr)) {
				year += 90;
			}
			
			tmpStr = str.substring(1, 2);
			
			if ("A".equalsIgnoreCase(tmpStr) || "K".equalsIgnoreCase(tmpStr)) {
				year += 1;
			} else if ("B".equalsIgnoreCase(tmpStr) || "L".equalsIgnoreCase(tmpStr)) {
				year += 2;
			} else if ("C".equalsIgnoreCase(tmpStr) || "M".equalsIgnoreCase(tmpStr)) {
				year += 3;
			} else if ("D".equalsIgnoreCase(tmpStr) || "N".equalsIgnoreCase(tmpStr)) {
				year += 4;
			} else if ("E".equalsIgnoreCase(tmpStr) || "O".equalsIgnoreCase(tmpStr)) {
				year += 5;
			} else if ("F".equalsIgnoreCase(tmpStr) || "P".equalsIgnoreCase(tmpStr)) {
				year += 6;
			} else if ("G".equalsIgnoreCase(tmpStr) || "Q".equalsIgnoreCase(tmpStr)) {
				year += 7;
			} else if ("H".equalsIgnoreCase(tmpStr) || "R".equalsIgnoreCase(tmpStr)) {
				year += 8;
			} else if ("I".equalsIgnoreCase(tmpStr) || "S".equalsIgnoreCase(tmpStr)) {
				year += 9;
			}

			// The day is set to 1 before the year and month, so that a current day such as the
			// 31st cannot roll into the following month when the target month is shorter.
			d.setDate(1);
			// The deprecated setYear takes years since 1900.
			d.setYear(year - 1900);

			tmpStr = str.substring(2, 3);

			// An unmatched month letter keeps the current month.
			if ("A".equalsIgnoreCase(tmpStr))
				d.setMonth(0);
			else if ("B".equalsIgnoreCase(tmpStr))
				d.setMonth(1);
			else if ("C".equalsIgnoreCase(tmpStr))
				d.setMonth(2);
			else if ("D".equalsIgnoreCase(tmpStr))
				d.setMonth(3);
			else if ("E".equalsIgnoreCase(tmpStr))
				d.setMonth(4);
			else if ("F".equalsIgnoreCase(tmpStr))
				d.setMonth(5);
			else if ("G".equalsIgnoreCase(tmpStr))
				d.setMonth(6);
			else if ("H".equalsIgnoreCase(tmpStr))
				d.setMonth(7);
			else if ("I".equalsIgnoreCase(tmpStr))
				d.setMonth(8);
			else if ("J".equalsIgnoreCase(tmpStr))
				d.setMonth(9);
			else if ("K".equalsIgnoreCase(tmpStr))
				d.setMonth(10);
			else if ("L".equalsIgnoreCase(tmpStr))
				d.setMonth(11);
			
			tmpStr = str.substring(3, 4);
			
			// Day tens A, B and C give 10, 20 and 30; any other character gives 0.
			int date = 0;
			
			if ("A".equalsIgnoreCase(tmpStr))
				date = 10;
			else if ("B".equalsIgnoreCase(tmpStr)) {
				date = 20;
			} else if ("C".equalsIgnoreCase(tmpStr)) {
				date = 30;
			}
			
			tmpStr = str.substring(4, 5);
			
			if ("A".equalsIgnoreCase(tmpStr)) {
				date += 1;
			} else if ("B".equalsIgnoreCase(tmpStr)) {
				date += 2;
			} else if ("C".equalsIgnoreCase(tmpStr)) {
				date += 3;
			} else if ("D".equalsIgnoreCase(tmpStr)) {
				date += 4;
			} else if ("E".equalsIgnoreCase(tmpStr)) {
				date += 5;
			} else if ("F".equalsIgnoreCase(tmpStr)) {
				date += 6;
			} else if ("G".equalsIgnoreCase(tmpStr)) {
				date += 7;
			} else if ("H".equalsIgnoreCase(tmpStr)) {
				date += 8;
			} else if ("I".equalsIgnoreCase(tmpStr)) {
				date += 9;
			}

			// Date is lenient here: a total of 0 (no matching letters) rolls back to the last day
			// of the previous month, and a value past the month's length, such as C plus I = 39,
			// rolls forward.
			d.setDate(date);

			return d;
		} else
			return null;
	}

	/**
	 * Takes the five-character slice at positions 9–13. When it starts with 0, all five must be
	 * digits, so 01234 gives 1234. Otherwise the first character is dropped, whether it is a
	 * letter or a digit, and the remaining four must be digits: a5678 and 15678 both give 5678. A
	 * failed check returns -1.
	 */
	private int parseSerialNumber(String str) {
		int serial = -1;

		if (str.startsWith("0")) {
			if (TextUtils.isEmpty(str) == false && TextUtils.isDigitsOnly(str) == true && str.length() >= 5) {
				serial = Integer.parseInt(str);
			}
		} else {
			str = str.substring(1);

			if (TextUtils.isEmpty(str) == false && TextUtils.isDigitsOnly(str) == true && str.length() >= 4) {
				serial = Integer.parseInt(str);
			}
		}
		return serial;
	}

	/**
	 * Checks only for a non-empty string, not length or decodability, and does not touch this
	 * instance.
	 */
	public boolean checkValidSerialNumber(String serial) {
		if(TextUtils.isEmpty(serial)) return false;
		
		return true;
	}

	@Override
	public String toString() {
		// The text is the JSON form, so it holds only the raw serial and status fields.
		return toJSONObject().toString();
	}
	
	/**
	 * Writes only the raw serial and status fields; a reader rebuilds the decoded fields from the
	 * serial. With org.json, putting a null download URL removes the key, so the JSON constructor
	 * skips it on read. An exception is printed and whatever was put so far is returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put(Key.SERAIL, getOrgSerialNumber());
			jobj.put(Key.CERTIFICATION, getCertificationState());
			jobj.put(Key.VERSION, getVersion());
			jobj.put(Key.NEED_UPDATE, isNeedUpdate());
			jobj.put(Key.DOWNURL, getDownloadURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jobj;
	}

	//
	// -----------------------------------------------------------------------------
	// getter-setter
	// -----------------------------------------------------------------------------
	//
	
	public String getCompany() {
		return mCompany;
	}

	public String getProduct() {
		return mProduct;
	}

	public String getModel() {
		return mModel;
	}

	public Date getProductDate() {
		// Null only when no serial was decoded, because parseSericalInfo always passes a
		// five-character slice.
		return mProductDate;
	}

	public int getSerial() {
		return mSerial;
	}

	public String getCheckStr() {
		return mCheckStr;
	}

	public int getCertificationState() {
		return mCertificationState;
	}

	public void setCertificationState(int certificationState) {
		this.mCertificationState = certificationState;
	}

	public String getOrgSerialNumber() {
		return mOrgSerialNumber;
	}

	/**
	 * Only replaces the stored string; company, product, model, date and serial number are not
	 * decoded again.
	 */
	public void setOrgSerialNumber(String orgSerialNumber) {
		this.mOrgSerialNumber = orgSerialNumber;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}

	public boolean isUnknownDevice() {
		return mIsUnknownDevice;
	}

	/**
	 * Also set by parseSericalInfo and parseCompany, so a value set here is overwritten by the
	 * next decode.
	 */
	public void setUnknownDevice(boolean isUnknownDevice) {
		this.mIsUnknownDevice = isUnknownDevice;
	}

	public boolean isNeedUpdate() {
		return mIsNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.mIsNeedUpdate = isNeedUpdate;
	}

	public String getDownloadURL() {
		return mDownloadURL;
	}

	public void setDownloadURL(String mDownloadURL) {
		this.mDownloadURL = mDownloadURL;
	}

	/**
	 * Chosen by parseModel from the model character; FULL is both the default and the fallback for
	 * unknown codes.
	 */
	public enum ModelType
	{
	    SKIN, HAIR, HAIR2, HAIR3, FULL
	    
	}
}
