/*
 * Maps each supported system family to a fixed integer code and a string resource, and converts
 * from stored integers, from family-name strings and to localized display names.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;

public enum SystemType {
	RADIORA2( 0, R.string.radiora_2_product_name ),
	HWQS( 1, R.string.hwqs_product_name ),
	HWI( 2, R.string.hwi_product_name ),
	CCT( 3, R.string.cct_product_name );

	/**
	 * Keys are exact, case-sensitive family names; getTypeForFamilyName returns null for any other
	 * string, such as "radiora2".
	 */
	private static HashMap<String,SystemType> sFamilyToEnum = new HashMap<String, SystemType>();
	static {
		sFamilyToEnum.put( "Homeworks", HWI );
		sFamilyToEnum.put( "RadioRA2", RADIORA2 );
		sFamilyToEnum.put( "Gulliver", HWQS );
		sFamilyToEnum.put( "CCT", CCT );
	}

	private int mIntValue;
	private int mStringRes;

	private SystemType( int v, int r ) {
		mIntValue = v;
		mStringRes = r;
	}
	public int getIntValue() {
		return mIntValue;
	}

	public static SystemType fromIntValue( int v ) {
		for( SystemType type: SystemType.values() ) {
			if( v == type.mIntValue ) {
				return type;
			}
		}
		// An integer that matches no constant, such as 7, falls back to HWQS rather than null.
		return HWQS; // Default
	}

	public static SystemType getTypeForFamilyName( String family ) {
		return sFamilyToEnum.get( family );
	}

	public int getStringRes() {
		return mStringRes;
	}

	public static String[] getSystemTypeStrings() {
		String[] out = new String[SystemType.values().length];
		for( int i=0; i<out.length; ++i ) {
			// Needs the global context to be set; the array follows declaration order, so index 0
			// holds the RADIORA2 name.
			out[i] = GUIGlobalSettings.getContext().getString(SystemType.values()[i].getStringRes());
		}
		return out;
	}
}
