package com.zallalio.pocketscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, driven from its launcher activity with the scanner stand-in paired. */
@RunWith( RobolectricTestRunner.class )
public class AppTest {

	/**
	 * The same path that MainActivity.dataFile builds.
	 */
	private final File dataFile = new File( Environment.getExternalStorageDirectory(), "MB Scanner/MB_last_barcode_data.txt" );
	private ScannerStandIn scanner;
	private MainActivity main;

	@Before
	public void startApp() throws Exception {
		scanner = new ScannerStandIn();
		main = launch();
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	private static MainActivity launch() throws Exception {
		// Goes through the manifest's launcher entry, so the cast below fails if the launcher is
		// not MainActivity. setup() takes the activity through create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage( "com.zallalio.pocketscanner" );
		Class<? extends Activity> launcher = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		return (MainActivity) Robolectric.buildActivity( launcher, intent ).setup().get();
	}

	/**
	 * Clicks the first Button whose text matches the string resource, and fails the test when none
	 * does.
	 */
	private static void click( Activity activity, int textId ) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText( found, activity.getString( textId ), View.FIND_VIEWS_WITH_TEXT );
		for( View view : found ) {
			if( view instanceof Button ) {
				view.performClick();
				return;
			}
		}
		fail( "no button " + activity.getString( textId ) );
	}

	private static String text( Activity activity, int id ) {
		return ( (TextView) activity.findViewById( id ) ).getText().toString();
	}

	/** Lets the stand-in answer and the main looper run until done holds. */
	private void await( BooleanSupplier done ) throws Exception {
		// Up to 200 rounds of about 10 ms each. The final assert reports a timeout as a failure.
		for( int ii = 0; ii < 200 && !done.getAsBoolean(); ii++ ) {
			// serve answers the requests written so far. The reader thread then takes the reply,
			// and idle runs the handler messages it posted.
			scanner.serve();
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		assertTrue( done.getAsBoolean() );
	}

	/**
	 * The version reply confirms the whole path from connect to handler, and it is consumed before
	 * later requests are sent.
	 */
	private void connectAndAwaitVersion() throws Exception {
		connect();
		await( () -> ScannerStandIn.VERSION.equals( text( main, R.id.txt_version_1 ) ) );
	}

	private void connect() {
		click( main, R.string.main_btn_connect );
		// The picker's intent is reused below so that receiveResult matches it to REQUEST_DEVICE.
		Intent pick = shadowOf( main ).getNextStartedActivity();
		DeviceListActivity list = Robolectric.buildActivity( DeviceListActivity.class, pick ).setup().get();
		ListView devices = list.findViewById( R.id.device_list );
		// ScannerStandIn's device is the only bonded one, so it is row 0.
		assertEquals( ScannerStandIn.NAME + "\n" + ScannerStandIn.ADDRESS, devices.getItemAtPosition( 0 ) );
		devices.performItemClick( null, 0, 0 );
		assertTrue( list.isFinishing() );
		// Delivers the picker's result to onActivityResult, which starts the connect.
		shadowOf( main ).receiveResult( pick, shadowOf( list ).getResultCode(), shadowOf( list ).getResultIntent() );
		// Runs the connect outcome message if the service has already posted it.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** The reader thread of the main screen's link. */
	private Thread reader() throws Exception {
		// Reads private fields by name, so renaming mService or mConnectThread breaks these tests.
		Field service = MainActivity.class.getDeclaredField( "mService" );
		Field thread = BluetoothService.class.getDeclaredField( "mConnectThread" );
		service.setAccessible( true );
		thread.setAccessible( true );
		return (Thread) thread.get( service.get( main ) );
	}

	/** Sends bytes from the scanner's side and waits until the reader thread has taken them. */
	private void feed( byte[] chunk ) throws Exception {
		shadowOf( scanner.socket ).getInputStreamFeeder().write( chunk );
		shadowOf( scanner.socket ).getInputStreamFeeder().flush();
		while( scanner.socket.getInputStream().available() > 0 ) Thread.sleep( 10 );
		Thread.sleep( 100 );
	}

	/**
	 * Picks a list item in the latest dialog, then presses one of its buttons.
	 */
	private static void choose( int item, int button ) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf( dialog ).clickOnItem( item );
		dialog.getButton( button ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void startShowsMainScreen() {
		assertEquals( "Product", text( main, R.id.txt_product_0 ) );
		assertEquals( "Connect", text( main, R.id.txt_connect_0 ) );
		assertEquals( "Version", text( main, R.id.txt_version_0 ) );
		// The version stays empty until a scanner answers.
		assertEquals( "", text( main, R.id.txt_version_1 ) );
	}

	@Test
	public void connectShowsNameAndVersion() throws Exception {
		connectAndAwaitVersion();
		assertEquals( "Connected", text( main, R.id.txt_connect_1 ) );
		assertEquals( ScannerStandIn.NAME, text( main, R.id.txt_product_1 ) );
	}

	@Test
	public void replyInChunksIsGathered() throws Exception {
		connect();
		// Takes the app's version query away, so the stand-in leaves it unanswered.
		InputStream query = shadowOf( scanner.socket ).getOutputStreamSink();
		query.skip( query.available() );
		// A version reply with payload "V2". The loop below puts the XOR of the first six bytes
		// into the checksum slot.
		byte[] reply = { 0x02, 0x1B, (byte) 0x85, 'V', '2', 0x03, 0 };
		for( int ii = 0; ii < 6; ii++ ) reply[6] ^= reply[ii];
		// The first chunk is only 3 bytes, below the 5-byte minimum frame, so it must be held
		// until the rest arrives.
		feed( Arrays.copyOfRange( reply, 0, 3 ) );
		feed( Arrays.copyOfRange( reply, 3, 7 ) );
		await( () -> "V2".equals( text( main, R.id.txt_version_1 ) ) );
	}

	@Test
	public void droppedLinkIsReported() throws Exception {
		connectAndAwaitVersion();
		Thread reader = reader();
		// Closing the feeder ends the app's input stream. The reader thread must then stop and the
		// screen must show the failure.
		shadowOf( scanner.socket ).getInputStreamFeeder().close();
		reader.join( 2000 );
		assertFalse( reader.isAlive() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "Connect failed", text( main, R.id.txt_connect_1 ) );
		click( main, R.string.main_btn_synchronize );
		assertEquals( "Scanner not connected", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void failedConnectSaysSo() throws IOException {
		// The connect exception and the closed socket make the link fail, so message 1 never
		// arrives and the product name stays empty.
		shadowOf( scanner.socket ).setConnectException( new IOException( "refused" ) );
		scanner.socket.close();
		connect();
		assertEquals( "Connect failed", text( main, R.id.txt_connect_1 ) );
		assertEquals( "", text( main, R.id.txt_product_1 ) );
	}

	@Test
	public void settingsAreEditedAndSurviveRestart() throws Exception {
		click( main, R.string.main_btn_setting );
		Intent open = shadowOf( main ).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity( SettingActivity.class, open ).setup().get();
		SetsData sets = SetsData.getInstance();

		click( setting, R.string.setting_btn_data_destination );
		// Item 1 with OK stores destination 1.
		choose( 1, DialogInterface.BUTTON_POSITIVE );
		click( setting, R.string.setting_btn_row_separator );
		// Cancel must discard item 2. Reopening the dialog shows item 0 still checked, and
		// mRowSeparator stays 0.
		choose( 2, DialogInterface.BUTTON_NEGATIVE );
		click( setting, R.string.setting_btn_row_separator );
		assertEquals( 0, ( (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() ).getListView().getCheckedItemPosition() );
		( (CheckBox) setting.findViewById( R.id.sernumber ) ).performClick();
		( (EditText) setting.findViewById( R.id.etSyncEmail ) ).setText( "team@example.com" );
		// The settings screen writes straight into the SetsData singleton.
		assertEquals( 1, sets.mDDestination );
		assertEquals( 0, sets.mRowSeparator );
		assertTrue( sets.mColSerNumber );
		assertEquals( "team@example.com", sets.mSyncEmail );

		// Home finishes the settings screen. Passing its result to the main screen triggers the
		// save.
		shadowOf( setting ).clickMenuItem( android.R.id.home );
		shadowOf( main ).receiveResult( open, shadowOf( setting ).getResultCode(), null );
		// The values in memory are overwritten so that only a reload from storage can restore the
		// edits. launch() calls load through onCreate.
		sets.mDDestination = 0;
		sets.mColSerNumber = false;
		sets.mSyncEmail = "";
		launch();
		assertEquals( 1, sets.mDDestination );
		assertTrue( sets.mColSerNumber );
		assertEquals( "team@example.com", sets.mSyncEmail );
	}

	@Test
	public void briefViewShowsFileByCodepage() throws Exception {
		BriefViewActivity empty = Robolectric.buildActivity( BriefViewActivity.class ).setup().get();
		// With no data file, the brief view shows empty text.
		assertEquals( "", text( empty, R.id.tvBriefView ) );

		Files.write( dataFile.toPath(), "A1\nB\u00e9".getBytes( StandardCharsets.UTF_8 ) );
		BriefViewActivity shown = Robolectric.buildActivity( BriefViewActivity.class ).setup().get();
		// The newline between rows is absent from the shown text, and UTF-8 "é" reads back under
		// the default codepage.
		assertEquals( "A1B\u00e9", text( shown, R.id.tvBriefView ) );
		shadowOf( shown ).clickMenuItem( android.R.id.home );
		assertTrue( shown.isFinishing() );

		Files.write( dataFile.toPath(), "A1\nB\u4e2d".getBytes( Charset.forName( "BIG5" ) ) );
		// The test expects codepage 2 to decode the BIG5 bytes written above.
		SetsData.getInstance().mCodepage = 2;
		BriefViewActivity big5 = Robolectric.buildActivity( BriefViewActivity.class ).setup().get();
		assertEquals( "A1B\u4e2d", text( big5, R.id.tvBriefView ) );
	}

	@Test
	public void synchronizeWritesFileAndOpensHtmlViewer() throws Exception {
		// Two records. The "QR" barcode is 3 UTF-8 bytes, and the code id column stays off, so
		// neither id appears in the file.
		scanner.scan( "A", "12345".getBytes( StandardCharsets.US_ASCII ) );
		scanner.scan( "QR", "h\u00e9".getBytes( StandardCharsets.UTF_8 ) );
		SetsData sets = SetsData.getInstance();
		sets.mColTimestamp = true;
		sets.mColSerNumber = true;
		sets.mConvertUtf8 = true;
		// Index 3 gives "," and "\r\n", and destination 2 opens the HTML viewer.
		sets.mColSeparator = 3;
		sets.mRowSeparator = 3;
		sets.mDDestination = 2;
		connectAndAwaitVersion();

		click( main, R.string.main_btn_synchronize );
		await( dataFile::exists );
		assertEquals( "2000-01-01_00:00:00,000001,12345\r\n2000-01-01_00:00:00,000002,h\u00e9\r\n",
				new String( Files.readAllBytes( dataFile.toPath() ), StandardCharsets.UTF_8 ) );
		Intent view = shadowOf( main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, view.getAction() );
		assertEquals( "text/html", view.getType() );
		assertEquals( Uri.fromFile( dataFile ), view.getData() );
	}

	@Test
	public void synchronizeToTextViewerOpensBriefView() throws Exception {
		// mConvertUtf8 is off here, so the Shift_JIS bytes are stored through ISO-8859-1 unchanged
		// and the brief view must decode them with codepage 4.
		scanner.scan( "", "A1".getBytes( StandardCharsets.US_ASCII ) );
		scanner.scan( "", "\u30c6\u30b9\u30c8".getBytes( Charset.forName( "Shift_JIS" ) ) );
		SetsData.getInstance().mCodepage = 4;
		connectAndAwaitVersion();
		click( main, R.string.main_btn_synchronize );
		await( dataFile::exists );
		Intent brief = shadowOf( main ).getNextStartedActivity();
		BriefViewActivity shown = Robolectric.buildActivity( BriefViewActivity.class, brief ).setup().get();
		assertEquals( "A1\u30c6\u30b9\u30c8", text( shown, R.id.tvBriefView ) );
	}

	@Test
	public void synchronizeWithNoRecordsSaysNoData() throws Exception {
		connectAndAwaitVersion();
		click( main, R.string.main_btn_synchronize );
		// A zero count stops before the data query, so no file is written.
		await( () -> "No data".equals( ShadowToast.getTextOfLatestToast() ) );
		assertFalse( dataFile.exists() );
	}

	@Test
	public void synchronizeNeedsConnection() throws Exception {
		click( main, R.string.main_btn_synchronize );
		assertEquals( "Scanner not connected", ShadowToast.getTextOfLatestToast() );
		// Nothing may be written to the socket while it is unconnected.
		assertEquals( 0, shadowOf( scanner.socket ).getOutputStreamSink().available() );
	}

	@Test
	public void dateTimeSetsScannerClock() throws Exception {
		connectAndAwaitVersion();
		click( main, R.string.main_btn_datetime );
		await( () -> "Date and time set".equals( ShadowToast.getTextOfLatestToast() ) );
		byte[] c = scanner.clock;
		// The clock stores the year from 2000 and a 1-based month, while Calendar months start at
		// 0. The set time must be within 5 s of now.
		Calendar set = new GregorianCalendar( c[0] + 2000, c[1] - 1, c[2], c[3], c[4], c[5] );
		assertTrue( Math.abs( set.getTimeInMillis() - System.currentTimeMillis() ) < 5000 );
	}

	@Test
	public void sendMailAddressesSyncEmailWithFile() {
		SetsData.getInstance().mSyncEmail = "team@example.com";
		click( main, R.string.main_btn_sendmail );
		Intent chooser = shadowOf( main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		// The chooser wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, mail.getAction() );
		assertArrayEquals( new String[] { "team@example.com" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertEquals( Uri.fromFile( dataFile ), mail.getParcelableExtra( Intent.EXTRA_STREAM ) );
	}

	@Test
	public void exitStopsLinkAndFinishes() throws Exception {
		connectAndAwaitVersion();
		assertTrue( scanner.socket.isConnected() );
		Thread reader = reader();
		click( main, R.string.main_btn_exit );
		// Exit must close the socket, end the reader thread and finish the screen.
		assertFalse( scanner.socket.isConnected() );
		reader.join( 2000 );
		assertFalse( reader.isAlive() );
		assertTrue( main.isFinishing() );
	}
}
