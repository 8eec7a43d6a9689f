/*
 * Holds the scanner settings as public fields in one shared instance, and save and load copy them
 * to and from the private preferences file named scanner. The int fields hold list positions
 * chosen in the settings screen, and the defaults in load match the constructor's values.
 */
package com.zallalio.pocketscanner;

import android.content.Context;
import android.content.SharedPreferences;

public class SetsData {

	public int mDDestination;
	public int mColSeparator;
	public int mRowSeparator;
	public int mCodepage;
	public boolean mColTimestamp;
	public boolean mColBarCodeID;
	public boolean mColSerNumber;
	public String mSyncEmail;
	public boolean mConvertUtf8;
	/**
	 * getInstance creates this on its first call and returns the same object after that, so each
	 * screen that reads it sees edits made by the others.
	 */
	private static SetsData instance = null;
	
	public SetsData() {
		mDDestination = 0;
		mColSeparator = 0;
		mRowSeparator = 0;
		mCodepage = 0;
		mColTimestamp = false;
		mColBarCodeID = false;
		mColSerNumber = false;
		mSyncEmail = "";
		mConvertUtf8 = false;	
	}

	public static SetsData getInstance() {
		if ( instance == null ) {
			instance = new SetsData();
		}
		
		return instance;
	}
	
	void save( Context ctx ) {
	    SharedPreferences prefSets = ctx.getSharedPreferences( "scanner", Context.MODE_PRIVATE );
	    
	    // commit writes synchronously on the calling thread, and each key here must match the key
	    // that load reads.
	    prefSets.edit()
	    		.putInt( "DDestination", mDDestination )
	    		.putInt( "ColSeparator", mColSeparator )
	    		.putInt( "RowSeparator", mRowSeparator )
	    		.putInt( "Codepage", mCodepage )
	    		.putBoolean( "ColTimestamp", mColTimestamp )
	    		.putBoolean( "ColBarCodeID", mColBarCodeID )
	    		.putBoolean( "ColSerNumber", mColSerNumber )
	    		.putString( "SyncEmail", mSyncEmail )
	    		.putBoolean( "ConvertUtf8", mConvertUtf8 )
	    		.commit();
	}

	void load( Context ctx ) {
		SharedPreferences prefSets = ctx.getSharedPreferences( "scanner", Context.MODE_PRIVATE );

		mDDestination = prefSets.getInt( "DDestination", 0 );
		mColSeparator = prefSets.getInt( "ColSeparator", 0 );
		mRowSeparator = prefSets.getInt( "RowSeparator", 0 );
		// This is the index BriefViewActivity switches on when it decodes the saved file.
		mCodepage = prefSets.getInt( "Codepage", 0 );
		mColTimestamp = prefSets.getBoolean( "ColTimestamp", false );
		mColBarCodeID = prefSets.getBoolean( "ColBarCodeID", false );
		mColSerNumber = prefSets.getBoolean( "ColSerNumber", false );
		mSyncEmail = prefSets.getString( "SyncEmail", "" );
		mConvertUtf8 = prefSets.getBoolean( "ConvertUtf8", false );
    }	
}
