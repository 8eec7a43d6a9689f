/*
 * Shows the last saved barcode data as text. onCreate takes the codepage index from the shared
 * SetsData settings. showfile then loads a fixed file from the external storage directory, joins
 * its lines, decodes the raw bytes with the charset that index selects and puts the result in the
 * TextView. Read and decode errors are caught and printed, and the view keeps the content its
 * layout gave it.
 */
package com.zallalio.pocketscanner;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class BriefViewActivity extends Activity{

	TextView tvBriefView;
	WebView wvBriefView;
	private SetsData mSetData;

	private int mCodepageitem = 0;
	
	/**
	 * The codepage is read only here, so a change made in the settings screen takes effect the
	 * next time this activity is created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brief_view);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setDisplayShowHomeEnabled( false );	
		
		mSetData = SetsData.getInstance();
		mCodepageitem = mSetData.mCodepage;
				
		tvBriefView = (TextView) findViewById(R.id.tvBriefView);

        try {
			showfile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
    /**
     * The action bar Up arrow ends the screen with RESULT_OK, and any other item gets the default
     * handling.
     */
    public boolean onOptionsItemSelected( MenuItem item ) {
    	boolean isHandled = false;
    	
    	switch( item.getItemId() ) {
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
    
    private void showfile() throws IOException
    { 
    	File path;
    	File mFile;
    	try
			{
    		path = Environment.getExternalStorageDirectory();

    		File dir = new File(path, "MB Scanner");
    		
    		// The folder is created if it is absent but the file is not, so on a first run the
    		// open below throws FileNotFoundException and the view is left unchanged.
    		if(!dir.exists()){
    			dir.mkdirs();
    		}

    		mFile = new File(dir, "MB_last_barcode_data.txt");
        	FileInputStream fileIS = new FileInputStream(mFile);
        	// Read as ISO-8859-1, one char per byte, so the codepage below decodes the file's own bytes.
        	BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS, "ISO-8859-1"));
        	String readString;
        	String bufRead = "";
        	
			// readLine drops line terminators, so the lines are joined with nothing between them:
			// the lines AB and CD give ABCD.
			while((readString = buf.readLine())!= null){
        		bufRead+=readString;
        	}
			buf.close();
			
			// The HTML-wrapped text is built but not shown; the view gets the plain text.
			switch(mCodepageitem){
			case 0:
			// Index 0 (NONE) and index 1 (UTF-8) both decode the bytes as UTF-8.
			case 1:
				String html1 = "<html><head><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' /></head><body>";
				String html2 = "</body></html>";
				String htmlUtf8 = html1 + bufRead + html2;
				// Example: the bytes C3 A9 were read as the two chars Ã and ©. getBytes gives back
				// C3 A9, which UTF-8 decodes to é.
				bufRead = new String(bufRead.getBytes("ISO-8859-1"),"UTF8");
				break;
			
			case 2:
				String html3 = "<html><head><meta http-equiv='Content-Type' content='text/html' charset='BIG5' /></head><body>";
				String html4 = "</body></html>";
				String htmlBig5 = html3 + bufRead + html4;
				// Takes back the file's bytes and decodes them as BIG5.
				bufRead = new String(bufRead.getBytes("ISO-8859-1"),"BIG5");
				break;
			
			case 3:
				String html5 = "<html><head><meta http-equiv='Content-Type' content='text/html' charset='GB2312' /></head><body>";
				String html6 = "</body></html>";
				String htmlGb2312 = html5 + bufRead + html6;
				bufRead = new String(bufRead.getBytes("ISO-8859-1"),"GB2312");
				break;
			
			case 4:
				String html7 = "<html><head><meta http-equiv='Content-Type' content='text/html' charset='Shift_JIS' /></head><body>";
				String html8 = "</body></html>";
				String htmlShiftJis = html7 + bufRead + html8;
				bufRead = new String(bufRead.getBytes("ISO-8859-1"), "Shift_JIS");
				break;
			
			// Any other index leaves the ISO-8859-1 text as read, one char per byte.
			default:
				break;
			}
			
        	 tvBriefView.setText(bufRead);

			}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
    }	
}
