/*
 * Hosts the Cocos2d-x game and links it to the CEBOApplication. It first loads the native library
 * named in the manifest meta-data, then forwards lifecycle events to the application and starts
 * the attribution SDKs. When the USE_EXTENSIONS flag is set, it downloads the expansion zip
 * through the downloader library's stub and service proxy. It then extracts the zip into the
 * external files directory and checks the version recorded in the extracted folder against
 * EXPANSION_PACK_VC. Download and extraction results reach the game through Utils callbacks posted
 * to the GL thread.
 */
package com.elmedor.cebo;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.AdX.tag.AdXConnect;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.elmedor.cebo.util.ExtensionDownloaderService;
import com.elmedor.cebo.util.FacebookUtils;
import com.elmedor.cebo.util.WebPagePopUp;
import com.urbanairship.google.PlayServicesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.singular.sdk.Singular;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity implements IDownloaderClient {

	private static final String TAG = MainActivity.class.getName();
	
	/**
	 * Set only after a completed download has been extracted and validated, so repeated
	 * STATE_COMPLETED reports do not extract twice.
	 */
	private boolean isExpansionDownloaded = false;
	
	/**
	 * Proxy to the downloader service, set in onServiceConnected; requests to pause or abort go
	 * through it.
	 */
	private IDownloaderService remoteService;
	/**
	 * Created in initDownloadExpansionService, then connected in onStart and disconnected in
	 * onStop and stopExpansionDownloading.
	 */
	private IStub downloaderClientStub;
	
	/**
	 * Non-null while the quit dialog is up, which stops a second one from being built; the cancel
	 * paths reset it.
	 */
	private AlertDialog closeConfirmationDialog = null;
	/**
	 * Non-null while a pop-up is attached to the content view.
	 */
	private WebPagePopUp webPagePopUp = null;
	
	/**
	 * Set when the native library fails to load and consumed once in onAttachedToWindow; while it
	 * is set, onResume does not register with the application.
	 */
	private boolean displayUnableToStartDialog = false;
	
	private boolean nativeLibraryLoaded = false;
	
	private AudioManager audioManager;
	
	/**
	 * True between onResume and onPause.
	 */
	private boolean foreground = false;
	
	/**
	 * Assigned by the install conversion callback and stays null until that callback fires.
	 */
	private Map<String, String> appsFlyerConversionData;
	
	/**
	 * On each volume broadcast, reads the music stream level and passes it to Utils; audioManager
	 * is assigned in onCreate just before this receiver is registered.
	 */
	private BroadcastReceiver volumeChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Utils.setVolume(currentVolume);
		}
	};
	
	/**
	 * Returns "" until install conversion data has loaded, and also when the key is absent or
	 * has no value, as organic installs give.
	 */
	public String getAppsFlyerLibData(final String key){
		if (appsFlyerConversionData != null){
			if (appsFlyerConversionData.get(key) != null){
				return appsFlyerConversionData.get(key);
			}
		}
		return "";
	}
	
	public boolean isForeground(){
		return foreground;
	}
	
	/**
	 * Builds the main expansion file name for the EXPANSION_PACK_VC version code and checks only
	 * whether that file exists in the download location.
	 */
	public boolean expansionFilesDelivered(){
		String fileName = Helpers.getExpansionAPKFileName(this, true, 
				getResources().getInteger(R.integer.EXPANSION_PACK_VC));
		File expansionFile = new File(Helpers.generateSaveFileName(this, fileName));
	    return expansionFile.exists();
	}
	
	/**
	 * Deletes the downloaded archive, both before a fresh download and after a successful
	 * extraction; the result of delete is ignored.
	 */
	public void removeExpansionFiles(){
		String fileName = Helpers.getExpansionAPKFileName(this, true, 
				getResources().getInteger(R.integer.EXPANSION_PACK_VC));
		File expansionFile = new File(Helpers.generateSaveFileName(this, fileName));
		if (expansionFile != null){
			expansionFile.delete();
		}
	}
	
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		Log.d(TAG, "onKeyDown" + pKeyCode);
		
		return super.onKeyDown(pKeyCode, pKeyEvent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.foreground = true;
		
		// Registration is repeated on every resume and skipped when the library is missing or the
		// failure dialog has not yet been shown.
		if (nativeLibraryLoaded && !displayUnableToStartDialog) {
			getApp().setMainActivity(this);
			getApp().onMainActivityResume(this);
		}
	}
	
	/**
	 * Takes the library name from the "android.app.lib_name" meta-data. Error is caught as well
	 * because System.loadLibrary reports a missing or broken library with UnsatisfiedLinkError;
	 * any failure returns false.
	 */
	protected boolean loadNativeLibraries()
	{
		boolean libraryLoaded = false;
		try {
		  ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
		    PackageManager.GET_META_DATA);
		  Bundle bundle = ai.metaData;
		  String libName = bundle.getString("android.app.lib_name");
		  System.loadLibrary(libName);
		  libraryLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		catch (Error e){		
			e.printStackTrace();
		}
		return libraryLoaded;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	  
		nativeLibraryLoaded = loadNativeLibraries();
		if (!nativeLibraryLoaded) {
			// The failure dialog needs a window, so it is deferred to onAttachedToWindow. The
			// engine's onCreate still runs, as Android requires.
			displayUnableToStartDialog = true;
			super.onCreate(savedInstanceState);
			return;
		}
		
		CEBOApplication app = getApp();
		
		// The application is told about this activity before the engine's onCreate runs.
		app.setMainActivity(this);
		
		super.onCreate(savedInstanceState);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		registerReceiver(volumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
		
		// Hardware volume keys then change the music stream, which is the stream the receiver
		// reads.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		app.initialize();
		
		initAdX();
		initAppsFlyer();
		initSingular();
		
		//check promo url
		{
			// The query parameter's name comes from Utils. If it were "p" and the launch URI ended
			// in ?p=abc, Utils would receive "abc" together with the full URI string.
			Uri data = getIntent().getData();
			if (data != null) {
				String promoUrlParameter = Utils.getPromoUrlParameter();
				String promoLink = data.getQueryParameter(promoUrlParameter);
				if (promoLink != null) {
					Utils.onPromoLinkFetched(promoLink, data.toString());
				}
			}
		}	
		
		//extract expansions		
		if (getResources().getBoolean(R.bool.USE_EXTENSIONS)){
			// Stale or mismatched extracted files are cleared first. Extraction runs only if the
			// archive is already on disk; a matching extracted folder makes the extensions available.
			if(isRequiredExpansionExtracted()){
				app.setExtensionsAvailable(true);
			}
			else {
				removeExtractedFiles();
				// Without an archive on disk, extensions stay unavailable until
				// startExpansionDownloading fetches one.
				if(expansionFilesDelivered()){
					boolean isExtractSuccess = extractExpansions();
					Log.d(TAG, "Found an expantion after launch - extractExpansions " + (isExtractSuccess ? "succeeded" : "failed"));
				}
			}
		}
		else {
			app.setExtensionsAvailable(true);
		}
		
		// Runs after extension availability has been decided for this launch.
		app.onMainActivityCreate(savedInstanceState);
		
		// Notification extras on the launch intent are handled the same way as those on later
		// intents.
		onNewIntent(getIntent());
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The message is a literal because getNativeResourceString is native and needs the library
		// that failed to load.
		if (displayUnableToStartDialog) {
			new AlertDialog.Builder(this)
			.setMessage("Unable to start the application")
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					getApp().finish();
				}
			}).show();
			// Cleared so that a later attach does not show the dialog again.
			displayUnableToStartDialog = false;
		}
	}
	
	/**
	 * Returns true only if the expansion directory exists and its expansion_info.json holds
	 * expansion_pack_vc equal to the resource. For example, "12" against a resource value of 12
	 * gives true, and against 13 gives false. A missing or unparsable value leaves 0.
	 */
	private boolean isRequiredExpansionExtracted(){
		boolean isDirectoryExist = false;
		boolean isExpansionVCMatches = false;
		int expansionPackVC = 0;
		File expansionDir = new File(getApp().getUtils().expansionDir());
		
		if(expansionDir.exists()){
			if(expansionDir.isDirectory()){
				isDirectoryExist = true;
			}
		}
		
		if(isDirectoryExist){
			String str = getApp().getUtils().readFromFile(getApp().getUtils().expansionDir(), "expansion_info.json");
			// An empty read skips parsing, so the version stays 0.
			if(str.length() > 0){
				try {
					final JSONObject obj = new JSONObject(str);
					str = obj.getString("expansion_pack_vc");
					expansionPackVC = Integer.parseInt(str);
					
				}
				catch (Exception e) {
					Log.d(TAG, "Failed to read expansion_pack_vc");
				}
			}
			if(expansionPackVC == getResources().getInteger(R.integer.EXPANSION_PACK_VC)){
				isExpansionVCMatches = true;
			}
		}
		return (isDirectoryExist && isExpansionVCMatches);
	}
	
	/**
	 * Deletes the directory's direct children and then the directory. File.delete signals failure
	 * by returning false rather than throwing, so the catch blocks only see runtime exceptions.
	 */
	private void removeExtractedFiles(){
		File expansionDir = new File(getApp().getUtils().expansionDir());
		
		if (expansionDir.exists()){
			if (expansionDir.isDirectory()){
				String[] children = expansionDir.list();
				for (int i = 0; i < children.length; i++) {
				    try{
				    	new File(expansionDir, children[i]).delete();
				    }
				    catch(Exception e){
				    	Log.d(TAG, "Failed to remove file: " + children[i] + " [" + e.getMessage() +"]");
				    }
				}
			}
			
			try{
				expansionDir.delete();
			}
			catch(Exception e){
				Log.d(TAG, "Failed to remove expansionDir: " + getApp().getUtils().expansionDir() + " [" + e.getMessage() +"]");
			}
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		// A "data" string array in the extras is handed to Utils as notification tags; intents
		// without extras are ignored.
		Bundle  extras = intent.getExtras();
    	
    	if (extras != null){    		
    		if (extras.containsKey("data")){
    			String[] data = extras.getStringArray("data");
    			Utils.onNotificationTagNative(data);
    		}
    	}
    }
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setKeepScreenOn(true);
        return glSurfaceView;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The application sees each result after the engine has handled it.
		getApp().handleActivityResult(requestCode, resultCode, data);
	}
	
	private CEBOApplication getApp() {
		// The manifest's application class must be CEBOApplication, or this cast fails.
		return (CEBOApplication)getApplication();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		
		getApp().onMainActivitySaveInstanceState(outState);	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		this.foreground = false;
		
		if (nativeLibraryLoaded) {
			getApp().onMainActivityPause(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// Runs whether or not the native library loaded, unlike the application callback below.
		FacebookUtils.getInstance().stopTracking();
		
		if (nativeLibraryLoaded) {			
			getApp().onMainActivityDestroy();
		}
	}
	
	/**
	 * Can be called from any thread because the dialog is built on the UI thread. Labels come from
	 * native strings. OK finishes the app, while Cancel or back clears the field so the dialog can
	 * be shown again.
	 */
	public void showCloseConfirmation() {
		
		if (closeConfirmationDialog == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeConfirmationDialog = new AlertDialog.Builder(MainActivity.this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(getNativeResourceString("ALERT_BTN_QUIT"))
		    		.setMessage(getNativeResourceString("ALERT_QUIT_BODY"))
		    		.setPositiveButton(getNativeResourceString("ALERT_BTN_OK"), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				getApp().finish();
		    			}
		
		    		})
		    		.setNegativeButton(getNativeResourceString("ALERT_BTN_CANCEL"), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				closeConfirmationDialog = null;
		    			}
		    		})
		    		.setOnCancelListener(new DialogInterface.OnCancelListener() {				
		    			@Override
		    			public void onCancel(DialogInterface dialog) {
		    				closeConfirmationDialog = null;
		    			}
		    		})
		    		.show();
				}
			});
    	}
    }
	
	/**
	 * Shows the page over the game view, filling the screen; headers holds key, value pairs. Only
	 * one pop-up shows at a time, and its close button removes it.
	 */
	public void showWebPagePopUp(final String url, final String[] headers, final boolean alwaysShowVerticalScroll, final boolean hideCloseBtn) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This check runs on the UI thread, so it is ordered with respect to
				// removeWebPagePopUp.
				if (webPagePopUp != null){
					return;
				}
				Map<String, String> extraHeaders = new HashMap<String, String>();
				// Reads the headers in pairs and drops an odd trailing entry, so ["A","1","B"]
				// gives {A=1}; for a repeated key the later value wins.
				for (int i = 0; i + 1 < headers.length; i += 2){
					extraHeaders.put(headers[i], headers[i + 1]);
				}
				webPagePopUp = new WebPagePopUp(MainActivity.this, url, extraHeaders, alwaysShowVerticalScroll, hideCloseBtn);
				webPagePopUp.getCloseBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWebPagePopUp();
					}
				});
				addContentView(webPagePopUp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}
	
	public void removeWebPagePopUp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes repeated removals harmless.
				if (webPagePopUp != null){
					((ViewGroup) webPagePopUp.getParent()).removeView(webPagePopUp);
					webPagePopUp = null;
				}
			}
		});
	}
	
	/**
	 * Pauses and disconnects any current download and deletes the old archive, then starts the
	 * service on the UI thread.
	 */
	public void startExpansionDownloading(){
		Log.d(TAG, "startExpansionDownloading");
		
		stopExpansionDownloading();
		
		removeExpansionFiles();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initDownloadExpansionService();
			}
		});
	}
	
	public void initDownloadExpansionService(){	
        //Build an intent that we will use to start the main activity if the user
        //clicks the notification.
        Intent notifierIntent = new Intent(this, getClass());
        // Tapping the download notification reopens this activity and clears any activities above
        // it.
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Start the download service (if required)
        int startResult = 0;
        try {
			// A result of 0 means the library found no download necessary; it also stays 0 on
			// NameNotFoundException, and in both cases no stub is created.
			startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExtensionDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        //if startResult != 0, we're waiting for the service to start up and for the onServiceConnected()
        // callback to be called.
        if (startResult != 0) {
        	// Create the stub for our client. This uses the class name for our
            // downloader service. 
        	Log.d(TAG, "create downloader stub");
            downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExtensionDownloaderService.class);
            
            Log.d(TAG, "downloader stub created");
            
            // Connect the stub to the service.
            if (downloaderClientStub != null){
            	Log.d(TAG, "connect downloader stub");
            	downloaderClientStub.connect(this);
            }
        }
	}
	
	/**
	 * Pauses rather than aborts, and keeps the stub, so onStart can connect it again.
	 */
	public void stopExpansionDownloading(){	
		if (remoteService != null){				
			remoteService.requestPauseDownload();
		}
		if (downloaderClientStub != null){
			downloaderClientStub.disconnect(this);
		}
	}
	
	/////////// IDownloaderClient implementation
	@Override
	public void onServiceConnected(Messenger m) {
		Log.d(TAG, "onServiceConnected");	
		
		// Any earlier proxy's download is aborted before the new proxy replaces it; onStop clears
		// the proxy so that an ordinary reconnection skips this.
		if (remoteService != null){
			remoteService.requestAbortDownload();
		}
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Downloads are allowed over cellular data, and the stub's messenger is registered so
        // progress and state callbacks reach this activity.
        remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d(TAG, "onDownloadStateChanged: " + newState);
		
	    switch (newState) {
	        case STATE_COMPLETED:
	        	// Only the first completion triggers extraction.
	        	if (!isExpansionDownloaded){   
	        		expansionDownloaded();   		    
	        	}
	        	break;

	        // paused and failed states are all reported as a failure
	        case STATE_PAUSED_NETWORK_UNAVAILABLE:
	        case STATE_PAUSED_BY_REQUEST:
	        case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
	        case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
	        case STATE_PAUSED_WIFI_DISABLED:
	        case STATE_PAUSED_NEED_WIFI:
	        case STATE_PAUSED_ROAMING:
	        case STATE_PAUSED_NETWORK_SETUP_FAILURE:
	        case STATE_PAUSED_SDCARD_UNAVAILABLE:
	        case STATE_FAILED_UNLICENSED:
	        case STATE_FAILED_FETCHING_URL:
	        case STATE_FAILED_SDCARD_FULL:
	        case STATE_FAILED_CANCELED:
	        case STATE_FAILED:
	        	Log.d(TAG, "onExpansionDownloadFailed: " + getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
	        	runOnGLThread(new Runnable() {					
					@Override
					public void run() {
						Utils.onExpansionDownloadFailed("downloading failed");
					}
				});
	        	break;
	        // Other states, such as connecting or downloading, are ignored.
	        default:
	        	break;
	    }
	}
	
	/**
	 * Succeeds only if the archive is still on disk and extraction passes validation. Because
	 * extractExpansions posts its own extraction callback, the GL thread receives both an
	 * extraction result and a download result.
	 */
	void expansionDownloaded(){	
		if (expansionFilesDelivered() && extractExpansions()){
        	isExpansionDownloaded = true;
        	
        	runOnGLThread(new Runnable() {					
				@Override
				public void run() {
					
					Utils.onExpansionDownloadSucceeded();
				}
			});
		}
		else{
        	Log.d(TAG, "Expansion downloaded, but extractExpansions fails");
        	
        	runOnGLThread(new Runnable() {					
				@Override
				public void run() {
					Utils.onExpansionDownloadFailed("");
				}
			});
		}
	}
	
	/**
	 * Walks the tree depth-first and logs the path of each regular file.
	 */
	void logFiles(File file){
		if (file.exists()){		
			if (file.isDirectory()){
				File[] files = file.listFiles();
				
				for (File f : files){
					logFiles(f);
				}	
			}
			else{
				Log.d(TAG, "File: " + file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Unzips into the external files directory; the archive must contain the expansion directory
	 * with expansion_info.json, which is what the validation reads. The archive is deleted before
	 * validation, so a failed check leaves neither the zip nor the extracted files, and a new
	 * download is needed.
	 */
	private boolean extractExpansions(){
		boolean success = true;
		
		String name = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, true, 
				getResources().getInteger(R.integer.EXPANSION_PACK_VC)));
		
		try{
			ZipFile zipFile = new ZipFile(name);
			zipFile.extractAll(getExternalFilesDir(null).getAbsolutePath());
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d(TAG, "failed to extract");	
			success = false;
		}
		
		if(success){
			removeExpansionFiles();
			
			success = isRequiredExpansionExtracted();
			
			if(!success){
				removeExtractedFiles();
			}
		}
		
		final boolean finalSuccess = success;
		
		// Availability follows this result, so a failure marks the extensions as unavailable.
		getApp().setExtensionsAvailable(success);
		
		runOnGLThread(new Runnable() {		
			@Override
			public void run() {
				if (finalSuccess){
					Utils.onExpansionExtractionSucceeded();
				}else{
					Utils.onExpansionExtractionFailed();
				}
			}
		});
	
		return success;
	}
	
	@Override
	public void onDownloadProgress(final DownloadProgressInfo progress) {
		Log.d(TAG, "onDownloadProgress: " + progress.mOverallProgress + "/" + progress.mOverallTotal);
		
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// Progress is turned into a percentage of the overall total by the downloader
				// Helpers before the game sees it.
				Utils.onExpansionDownloadProgress(Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal));
			}
		});
	}
	
	@Override  
	protected void onStart() {  
		super.onStart();     

		// Paired with activityStopped in onStop.
		com.urbanairship.analytics.Analytics.activityStarted(this);  
		
		if (downloaderClientStub != null){
			Log.d(TAG, "connect downloader stub");
			downloaderClientStub.connect(this);
		}
		
		// Play Services errors are handled only when the Play Store is present.
		if (PlayServicesUtils.isGooglePlayStoreAvailable(getContext())) {
		    PlayServicesUtils.handleAnyPlayServicesError(this);
		}
	}
	
	 
	@Override 
	protected void onStop() {  
		if (downloaderClientStub != null) {
			Log.d(TAG, "disconnect downloader stub");
			// Disconnects so the service stops sending callbacks to this activity while it is
			// stopped.
			downloaderClientStub.disconnect(this);
			// The reconnection in onStart reaches the same download, which must not be aborted.
			remoteService = null;
		}
		
		com.urbanairship.analytics.Analytics.activityStopped(this);  
		
		super.onStop();   
	}
	
	/**
	 * Flattens the conversion map into alternating keys and values in map iteration order, so
	 * {media_source=x, campaign=y} becomes [media_source, x, campaign, y]; it needs
	 * appsFlyerConversionData to be set.
	 */
	private void reportDNAEventAppsFlyerAttribution() {
		Log.d(TAG, "reportDNAEventAppsFlyerAttribution");
		
		final String[] data = new String[appsFlyerConversionData.size() * 2];
		int i = 0;
		
		for (String attrName : appsFlyerConversionData.keySet()) {
			data[i] = attrName;
			data[i + 1] = appsFlyerConversionData.get(attrName);
			i += 2;
		}
		
		Utils.reportDNAEventAppsFlyerAttribution(data);
	}
	
	/**
	 * Sets the AdX key from the application meta-data. A launch URI with a non-empty ADXID
	 * parameter also sends a DeepLinkLaunch event.
	 */
	public void initAdX(){	
		final String adxAppKey = Utils.getMetaDataFromResources((Application)getApp(), "ADX_APP_KEY");		
		
		AdXConnect.setKey(adxAppKey);		
		AdXConnect.getAdXConnectInstance(this.getApplicationContext(), false, 0);
		
		final Intent intent = getIntent();
        final Uri data = intent.getData();
       
        if(data!= null) 
        { 			
			 final String adxid = data.getQueryParameter("ADXID");	
			 if(adxid!= null && adxid.length() > 0)
			 {
				 Log.d("ADX", adxid);
				 AdXConnect.getAdXConnectEventInstance(this.getApplicationContext(), "DeepLinkLaunch", adxid, "");
			 } 
			  
        }
	}
	
	private void initAppsFlyer(){
		Log.d(TAG, "initAppsFlyer");
		
		// The device ID comes from native code and becomes the AppsFlyer customer user ID once the
		// listener is registered.
		final String deviceID = getCurrentDeviceID();		
		final String appsFlyerDevKey = Utils.getMetaDataFromResources((Application)getApp(), "APPS_FLYER_DEV_KEY");
		
		AppsFlyerLib.getInstance().startTracking((Application)getApp(), appsFlyerDevKey);
		
		AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener(){
			
	        @Override
	        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
	        	Log.d(TAG, "onInstallConversionDataLoaded");
	        	Log.d(TAG, conversionData != null ? conversionData.toString() : "");
	        	
	        	String mediaType = null;
	    		String campaign = null;
	    		
	    		appsFlyerConversionData = conversionData;
	    				    		
	    		for (String attrName : conversionData.keySet()) {
	    			if (attrName.equals("media_source")){
	    				mediaType = conversionData.get(attrName);
	    			}
	    			if (attrName.equals("campaign")){
	    				campaign = conversionData.get(attrName);
	    			}
	    			
	    			Log.d(TAG, "  attribute: " + attrName + " = " + (conversionData.get(attrName) != null ? conversionData.get(attrName) : "null"));
	    		}
	    		
	    		// The dimensions are set when either value is present, and a missing one is sent
	    		// as "". For example, media_source "a" with no campaign gives ("a", "").
	    		if (mediaType != null || campaign != null){
	    			Log.d(TAG, "Utils.setGADimentionsForAppsFlyer");
	    			
	    			if (mediaType == null){
	    				mediaType = "";
	    			}
	    			if (campaign == null){
	    				campaign = "";
	    			}
	    			
	    			Utils.setGADimentionsForAppsFlyer(mediaType, campaign);
	    		}
	    			    		
	    		reportDNAEventAppsFlyerAttribution();
	        }
	        
	        @Override
	        public void onAppOpenAttribution(Map<String, String> conversionData) {
	        	Log.d(TAG, "onAppOpenAttribution");
	        	
	    		for (String attrName :  conversionData.keySet()) {
	    			Log.d(TAG, "  attribute: " + attrName + " = " + conversionData.get(attrName));
	    		}
	        }
	        
	        @Override
	        public void onInstallConversionFailure(String errorMessage) {
	        	Log.d(TAG, "onInstallConversionFailure: \"" + errorMessage + "\"");
	        }
	        
	        @Override
	        public void onAttributionFailure(String errorMessage) {
	        	Log.d(TAG, "onAttributionFailure: \"" + errorMessage + "\"");
	        }			
		});
		
		AppsFlyerLib.getInstance().setCustomerUserId(deviceID);
	}
	
	private void initSingular(){
		// Sandbox mode is on only when SINGULAR_SDK_SANDBOX is exactly "true".
		Singular.initialize((Application)getApp(), 
				getResources().getString(R.string.SINGULAR_SDK_API_KEY), 
				InAppPurchasesUtils.getSingularAppID(this), 
				getResources().getString(R.string.SINGULAR_SDK_SANDBOX).equals("true"));
	}
	
	/**
	 * Both methods are implemented in the library loaded in onCreate; calling them without it
	 * throws UnsatisfiedLinkError.
	 */
	private native String getNativeResourceString(String key);
	private native String getCurrentDeviceID();
}
