/*
 * Resolves a phone number to a region name, and optionally a carrier name. Numbers starting with 0
 * are tried against AreaCodeTable first. Numbers of seven or more digits starting with 1 are read
 * from a binary asset chosen by their first three digits, and the next four digits index a 16-bit
 * record in it. Both public lookups share this path.
 */
package phone.location;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhoneLocator {
	public static PhoneLocator instance;


	public AssetManager assets;
	
	public PhoneLocator(Context context) {
		assets = context.getAssets();
	}
	
	public static synchronized PhoneLocator getInstance(Context context){
		if(instance == null)
			instance = new PhoneLocator(context);
		return instance;
	}
	
	@SuppressWarnings("resource")
	public String getLocation(String phoneNumber){
		if(phoneNumber == null || phoneNumber.isEmpty()) return "";
		if(phoneNumber.charAt(0) == '+') phoneNumber = phoneNumber.substring(1);
		// A non-empty area-table match ends the lookup; an empty one falls through to the
		// mobile-number path below.
		if(phoneNumber.charAt(0) == '0'){
			String result = AreaCodeTable.findAreaName(phoneNumber);
			if(!result.isEmpty()) return result;
		}
		if(phoneNumber.length() < 7) return "";
		if(phoneNumber.charAt(0) == '1'){
			// Digits four to seven index the record: for 13812345678 this is 1234, read from
			// location138.bin. A non-digit here throws a NumberFormatException, which is not
			// caught.
			short sect = Short.parseShort(phoneNumber.substring(3, 7));
			DataInputStream di = null;
            InputStream is = null;
			try {
			    is = assets.open("location/location" + phoneNumber.substring(0, 3) + ".bin");
				di = new DataInputStream(is);
				// Records are two bytes each, so record 1234 starts at byte 2468, and it is read
				// big-endian as an unsigned value.
				di.skipBytes(sect * 2);
				long info = di.readUnsignedShort();
				// The low nine bits index the city table; an index outside the table yields an
				// empty string rather than an exception.
				int ind = (int) (info & 0x1ff);
				if(ind < AreaCodeTable.cityNames.length && ind >= 0)
					return AreaCodeTable.cityNames[ind];
				return "";
			} catch (IOException e2) {
				e2.printStackTrace();
				return "";
			}finally{
                try {
                    if (di != null) {
                        di.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
		}
		
		return "";
	}
	
	/**
	 * Returns {location, carrier}; the carrier is null unless the number was resolved from a
	 * binary record.
	 */
	@SuppressWarnings("resource")
	public String[] getLocationAndCarrier(String phoneNumber){
		if(phoneNumber == null || phoneNumber.isEmpty()) return new String[]{"", null};
		if(phoneNumber.charAt(0) == '+') phoneNumber = phoneNumber.substring(1);
		if(phoneNumber.charAt(0) == '0'){
			String result = AreaCodeTable.findAreaName(phoneNumber);
			if(!result.isEmpty()) return new String[]{result, null};
		}
		if(phoneNumber.length() < 7) return new String[]{"", null};
		if(phoneNumber.charAt(0) == '1'){
			short sect = Short.parseShort(phoneNumber.substring(3, 7));
			DataInputStream di = null;
            InputStream is = null;
            String loc = "";
			try {
			    is = assets.open("location/location" + phoneNumber.substring(0, 3) + ".bin");
				di = new DataInputStream(is);
				di.skipBytes(sect * 2);
				long info = di.readUnsignedShort();
				int ind = (int) (info & 0x1ff);
				if(ind < AreaCodeTable.cityNames.length && ind >= 0)
					loc = AreaCodeTable.cityNames[ind];
				// Bits 9 to 14 go to CarrierNames unshifted: record 0x0405 gives city 5 and
				// carrier code 0x400. The carrier is returned even when the city index is out of
				// range.
				String carrier = CarrierNames.getCarrierName((int) (info & 0x7e00));
				return new String[]{loc, carrier};
			} catch (IOException e2) {
				e2.printStackTrace();
				return new String[]{"", null};
			}finally{
				try {
                    if (di != null) {
                        di.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
			}
		}
		
		return new String[]{"", null};
	}
}
