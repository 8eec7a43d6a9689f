/*
 * Lets the user edit the settings held in the shared SetsData instance. Each of the four list
 * settings opens a single-choice dialog, where tapping an entry only records a pending index. SAVE
 * copies that index into SetsData, and EXIT copies the stored value back over the pending one. The
 * email field and the checkboxes write into SetsData at once. This class never calls save, so its
 * changes stay in the in-memory instance.
 */
package com.zallalio.pocketscanner;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class SettingActivity extends Activity {

	private SetsData mSetData;
	/**
	 * The position in each array is the value stored in SetsData, so reordering an array changes
	 * what stored values mean. The positions in CodepageItems are the cases BriefViewActivity
	 * decodes by.
	 */
	private CharSequence[] DestItems = { "Text Viewer", "Save File Only", "Html Viewer" };
	private CharSequence[] ColSItems = { "NONE", "TAB", "SPACE", "COMMA", "SEMICOLON" };
	private CharSequence[] RowSItems = { "NONE", "LF", "CR", "CRLF" };
	private CharSequence[] CodepageItems = { "NONE", "UTF-8", "BIG5", "GB2312", "SHIFT-JIS" };
	EditText etSyncEmail;
	
	/**
	 * These pending indices are seeded from SetsData in onCreate and preselect each dialog's
	 * entry.
	 */
	private int mDestitem = 0;
	private int mColsitem = 0;
	private int mRowsitem = 0;
	private int mCodepageitem = 0;
	private String mSyncEmail = "";
	
	public void onDestination( View view ) {
		AlertDialog.Builder adBuild = new AlertDialog.Builder( this );
		adBuild.setTitle( "Data Destination" );
		// The dialog preselects the pending index. SAVE and EXIT go to one listener, which tells
		// them apart by button id.
		adBuild.setSingleChoiceItems( DestItems, mDestitem, aldDestListener );
		adBuild.setPositiveButton( "SAVE", aldDestBtListener );
		adBuild.setNegativeButton( "EXIT", aldDestBtListener );
		adBuild.create().show();
	}
	/**
	 * A tap only moves the pending index. If the dialog then closes without either button, the tap
	 * stays pending and preselects that entry next time.
	 */
	private DialogInterface.OnClickListener aldDestListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			mDestitem = item;
		}
	};
	

	public void onColSeparator( View view ) {
		AlertDialog.Builder adBuild = new AlertDialog.Builder( this );
		adBuild.setTitle( "Column Separator" );
		adBuild.setSingleChoiceItems( ColSItems, mColsitem, aldColSListener );
		adBuild.setPositiveButton( "SAVE", aldColSBtListener );
		adBuild.setNegativeButton( "EXIT", aldColSBtListener );
		adBuild.create().show();
	}
	private DialogInterface.OnClickListener aldColSListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			mColsitem = item;
		}
	};

	
	public void onRowSeparator( View view ) {
		AlertDialog.Builder adBuild = new AlertDialog.Builder( this );
		adBuild.setTitle( "Row Separator" );
		adBuild.setSingleChoiceItems( RowSItems, mRowsitem, aldRowSListener );
		adBuild.setPositiveButton( "SAVE", aldRowSBtListener );
		adBuild.setNegativeButton( "EXIT", aldRowSBtListener );
		adBuild.create().show();
	}
	private DialogInterface.OnClickListener aldRowSListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			mRowsitem = item;
		}
	};
	
	
	public void onCodepage( View view ) {
		AlertDialog.Builder adBuild = new AlertDialog.Builder( this );
		adBuild.setTitle( "Encoding Codepage" );
		adBuild.setSingleChoiceItems( CodepageItems, mCodepageitem, aldCodepageListener );
		adBuild.setPositiveButton( "SAVE", aldCodepageBtListener );
		adBuild.setNegativeButton( "EXIT", aldCodepageBtListener );
		adBuild.create().show();
	}
	private DialogInterface.OnClickListener aldCodepageListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			mCodepageitem = item;
		}
	};		

	
	/**
	 * SAVE commits the pending choice. EXIT drops it by reloading the stored value, so the next
	 * dialog opens on the saved entry.
	 */
	private DialogInterface.OnClickListener aldDestBtListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			switch( item ) {
				case DialogInterface.BUTTON_POSITIVE:
					mSetData.mDDestination = mDestitem;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					mDestitem = mSetData.mDDestination;
					break;			
			}			
		}
	};

	
	/**
	 * The column separator follows the same rule as the destination: SAVE commits the pending
	 * choice and EXIT reverts it.
	 */
	private DialogInterface.OnClickListener aldColSBtListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			switch( item ) {
				case DialogInterface.BUTTON_POSITIVE:
					mSetData.mColSeparator = mColsitem;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					mColsitem = mSetData.mColSeparator;
					break;			
			}			
		}
	};

	
	private DialogInterface.OnClickListener aldRowSBtListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			switch( item ) {
				case DialogInterface.BUTTON_POSITIVE:
					mSetData.mRowSeparator = mRowsitem;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					mRowsitem = mSetData.mRowSeparator;
					break;			
			}			
		}
	};

	
	/**
	 * Choosing SHIFT-JIS and pressing SAVE stores 4, which BriefViewActivity decodes as Shift_JIS.
	 */
	private DialogInterface.OnClickListener aldCodepageBtListener = new DialogInterface.OnClickListener() {
		public void onClick( DialogInterface dia, int item ) {
			switch( item ) {
				case DialogInterface.BUTTON_POSITIVE:
					mSetData.mCodepage = mCodepageitem;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					mCodepageitem = mSetData.mCodepage;
					break;			
			}			
		}
	};


	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.setting );
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setDisplayShowHomeEnabled( false );	
		
		// The pending indices and the email start from the stored values, so each dialog opens on
		// the current setting.
		mSetData = SetsData.getInstance();
		mDestitem = mSetData.mDDestination;
		mColsitem = mSetData.mColSeparator;
		mRowsitem = mSetData.mRowSeparator;
		mCodepageitem = mSetData.mCodepage;
		mSyncEmail = mSetData.mSyncEmail;
		
		etSyncEmail = (EditText) findViewById(R.id.etSyncEmail);
		etSyncEmail.setText( mSyncEmail );
		// The listener is added after setText, so filling in the stored email does not trigger it.
		etSyncEmail.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit copies the whole field text, so clearing the field stores an empty
				// string.
				mSyncEmail = etSyncEmail.getText().toString();
				mSetData.mSyncEmail = mSyncEmail;
			}
		});
		
        // These boxes only show the stored values here; a change to one reaches SetsData through
        // onCheckboxClicked.
        final CheckBox cb1 = (CheckBox) findViewById(R.id.timestamp);
        cb1.setChecked( mSetData.mColTimestamp );
		
        final CheckBox cb2 = (CheckBox) findViewById(R.id.barcodeid);
        cb2.setChecked( mSetData.mColBarCodeID );
		
        final CheckBox cb3 = (CheckBox) findViewById(R.id.sernumber);
        cb3.setChecked( mSetData.mColSerNumber );
        
        final CheckBox cb4 = (CheckBox) findViewById(R.id.convert_utf8);
        cb4.setChecked( mSetData.mConvertUtf8 );
	}
    
	
	/**
	 * The Up arrow returns RESULT_OK and closes the screen, and any other item gets the default
	 * handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	setResult( RESULT_OK );
	            finish();
	            
	            isHandled = true;
	            break;
	        default:
	        	isHandled = super.onOptionsItemSelected( item );
	    }

	    return isHandled;
	}
		
	
    /**
     * Reads the new checked state from the clicked view, which must be a CheckBox, and stores it
     * in the field that matches the view's id. Other ids are ignored.
     */
    public void onCheckboxClicked( View view ) {
        boolean isChecked = ( (CheckBox) view ).isChecked();
    	
        switch( view.getId() ) {
        	case R.id.timestamp:
        		mSetData.mColTimestamp = isChecked; break;	
        	case R.id.barcodeid:
        		mSetData.mColBarCodeID = isChecked; break;	
        	case R.id.sernumber:
        		mSetData.mColSerNumber = isChecked; break;	
        	case R.id.convert_utf8:
        		mSetData.mConvertUtf8 = isChecked; break;	
        }
    }

}
