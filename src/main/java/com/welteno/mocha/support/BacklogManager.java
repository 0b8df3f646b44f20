/*
 * Stores analytics requests that could not be sent as backlog files under the app's files
 * directory in analytics/<year>/<month>/<day>/<hour>, and reads them back later. splitNPersistQs
 * breaks a list of responses into JSON arrays of at most magicQNumber entries, and writeQToBacklog
 * stores each array in a new file named by getBacklogFile. getInMemBacklogRequests calls
 * loadOneBacklogQ, which walks the folders in sorted order, keeps one file's content in the static
 * inMemBacklog map and removes that file. getInMemBacklogRequests then turns each stored JSON
 * entry into a BacklogRequest and clears the map. The file and folder counters are also static, so
 * counting calls share them.
 */
package com.welteno.mocha.support;

import android.content.Context;
import android.util.Log;

import com.welteno.analytics.DMOAnalyticsSysInfo;
import com.welteno.mocha.NSUserDefaults;
import com.welteno.network.DMOBackendResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BacklogManager {
	private static final String TAG = "DMOAnalytics-BacklogManager";
	
	/**
	 * Maps a backlog file's absolute path to the JSON array text read from it; a load stores at
	 * most one entry, and getInMemBacklogRequests empties it.
	 */
	private static HashMap<String,String> inMemBacklog = new HashMap<String,String>();
	/**
	 * Largest number of requests written to one backlog file by splitNPersistQs.
	 */
	private static int magicQNumber = 625;
	
	/**
	 * Running totals for the recursive counters; the public count methods reset them to zero
	 * before each walk.
	 */
	private static int fileNumCounter = 0;
	private static int folderNumCounter = 0;
	
	private static String METHOD = "method";
	private static String MODEL = "model";
	private static String MACHINE = "machine";
	private static String OS_VERSION = "os_version";
	private static String OS_TYPE = "os_type";
	private static String APP_VERSION = "app_version";
	private static String APP_LOCALE = "app_locale";
	private static String BI_TAG = "tag";
	private static String IS_NEW_USER = "is_new_user";
	private static String DMO_LIB_VERSION = "DMOLibVersion";
	
	private static String DATA = "data";
	private static String TIMESTAMP = "timestamp";
	
	private static String ONLINE_FLAG = "onlineflag";
	private static String API_KEY = "api_key";
	private static String API_SIG = "api_sig";
	private static String BUNDLE_ID = "bundle_id";
	private static String SESSION_HASH = "session_hash";
	
	private static String SOURCE = "source";
	
	private static String ANID = "an_id";
	
	private static String SUB_TYPE = "subtype";
	
	
	
	public static void setMagicNumber(int num)
	{
		magicQNumber = num;
	}

	public static int getMagicQNumber()
	{
		return magicQNumber;
	}
	
	public static ArrayList<BacklogRequest> getInMemBacklogRequests()
	{
		ArrayList<BacklogRequest> backlogRequests = new ArrayList<BacklogRequest>();
		// Fills inMemBacklog from disk first, so the loop below only sees the queue from this
		// load.
		loadOneBacklogQ();
		
		Iterator<Map.Entry<String, String>> iter = inMemBacklog.entrySet().iterator();
		
		while(iter.hasNext())
		{
			
			Map.Entry<String, String> pairs = iter.next();
			String filePath = pairs.getKey();
			String serializedJSON = pairs.getValue();
			
			// An empty value means the read failed, and readQFromBacklog has already deleted that
			// file.
			if(serializedJSON.length() < 1)
			{ 
				// do not deserialize if there's no data
				loge("Bad backlog data. File: " + filePath + ", content: " +  serializedJSON);
				continue;			
			}
			try {
				// A JSONException from any entry, including a non-integer islat in
				// getBacklogTrackingInfo, drops the rest of this file's array, but requests
				// already added are still returned.
				JSONArray requests = new JSONArray(serializedJSON);
				
				for(int i = 0; i < requests.length(); i++)
				{
					JSONObject backlog = (JSONObject) requests.get(i);
					
					String methodName = "";
					if(backlog.has(METHOD))
					{
						methodName = backlog.getString(METHOD);
					}
					
					HashMap<String, Object> trackingInfo = getBacklogTrackingInfo(backlog);
					Object data = null;
					if(backlog.has(DATA))
					{
						// The stored data must be a JSON string; any other type fails this cast,
						// and that error is not caught here.
						data = (String) backlog.get(DATA);
					}
					
					BacklogRequest request = new BacklogRequest();
					request.setMethodName(methodName);
					request.setData(data);
					request.setTrackingInfo(trackingInfo);
					
					backlogRequests.add(request);
				}
			} catch (JSONException e) {
				// The map is still cleared below, so a queue that fails to parse is not retried.
				loge("Failed to fetch serialized backlog data. " + e.getMessage());
			}
		}
		
		// flush out in memory backlogs
		inMemBacklog = new HashMap<String,String>();
		return backlogRequests;
	}

	
	/**
	 * Builds a path such as files/analytics/<year>/<month>/<day>/<hour>/<unix seconds>.backlog and
	 * creates the file. It returns null only when the hour folder cannot be made. If createNewFile
	 * throws, it still returns the File it tried to create.
	 */
	public static File getBacklogFile(Context context)
	{
		String dateString = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date());
		String[] dateArray = dateString.split("-");

		// The pattern has four dash-separated fields, so this guard returns null only if the
		// formatted string does not split into four parts.
		if(dateArray.length != 4){
			return null;
		}
		
		File dateFile     = new File(dateArray[0]);
		File monthFile    = new File(dateArray[1]);
		File dayFile      = new File(dateArray[2]);
		File hourFile     = new File(dateArray[3]);
		
		
		File filePtr = null;
		
		String analyticsDir = context.getFilesDir() + "/analytics/" + dateFile + "/" + monthFile + "/" + dayFile + "/" + hourFile;
		String fileName     = analyticsDir + "/" + BacklogManager.getUnixTimeStamp() + ".backlog";
		
			
		File dirs 			= new File(analyticsDir);
		
		// mkdirs returns false both when creation fails and when the folders already exist, so
		// isDirectory tells the two cases apart.
		if (!dirs.mkdirs()) {
			if (!dirs.isDirectory()) {
				// This directory could not be created. 
				loge("Failed to create backlog directory: " + analyticsDir);
				return filePtr;
			}
		}
			
		filePtr = new File(fileName);
		
		if(!filePtr.exists()){
			try {
				
				filePtr.createNewFile();
				
			} catch (IOException e) {
				loge("Failed to create backlog file: " + fileName);
				return filePtr;
			} 
			
		}else{
			// Another file was already made in the same second, so a random suffix from 0 to
			// 999999 is added, as in 1700_42.backlog.
			Random random = new Random();
			int randomNumber = random.nextInt(1000000);
			fileName = analyticsDir + "/" + BacklogManager.getUnixTimeStamp() + "_" + randomNumber + ".backlog";
			filePtr = new File(fileName);
			try {
				filePtr.createNewFile();
			} catch (IOException e) {
				loge("Failed to create backlog file: " + fileName);
				return filePtr;
			}
		}

		return filePtr;
	}
	
	/**
	 * Integer division drops the milliseconds, so two calls in the same second return the same
	 * value.
	 */
	public static long getUnixTimeStamp() {
		return System.currentTimeMillis()/1000;
		
	}
	
	/*
	 *  this function populates inMemBacklog from the backlog files in the analytics directory
	 */
	public static void loadOneBacklogQ()
	{
		// The whole walk runs inside a catch-all, so a failure is only logged and the current
		// contents of inMemBacklog are kept.
		Context context = Support.getContext();
		File analyticsDir = context.getFilesDir();
		
		File guardFile = new File(analyticsDir.getAbsolutePath() + "/analytics");	
		
		try{
			if(guardFile.exists())
			{
				loadBacklogFile(guardFile);
				cleanupEmptyBacklogFolders(guardFile);
			}
		}
		catch(Exception ex){
			loge(ex.getMessage());
		}
	}
	
	/**
	 * Deletes this folder when listing finds it empty, then recurses into its subfolders. A parent
	 * that only becomes empty after its last child folder is deleted is removed on a later call.
	 */
	public static void cleanupEmptyBacklogFolders(File guardFile)
	{
		File[] array = guardFile.listFiles();
		
		if(array.length < 1){
			guardFile.delete();
		}
		
		if(array != null)
		{
			for(int i=0; i < array.length; i++)
			{
				File file = array[i];
				
				if(file.isDirectory())
				{
					cleanupEmptyBacklogFolders(file);
				}
			}
		}
	}
	
	private static void loadBacklogFile(File guardFile) 
	{
		File[] array = guardFile.listFiles();
		
		// Sorting by path visits the oldest hour folder first, because the date fields are
		// zero-padded; within a folder, names are ordered by their seconds timestamp.
		Arrays.sort(array);
		for(File file : array)
		{

			if(file.isDirectory())
			{
				loadBacklogFile(file);
			}
			else{
			
			
				try { 
					// Every file in the tree is read, but only the first one read while the map is
					// empty is stored, so later files stay on disk for later loads.
					String queue = readQFromBacklog(file);
					
					if(inMemBacklog.size() < 1)
					{
						inMemBacklog.put(file.getAbsolutePath(), queue);
						
						// The file is deleted only when it held data; a failed read returns an
						// empty string and has already deleted the file.
						if(queue.length() > 0)
						{
							file.delete();
						}
						
						// Update timestamp for when we last consumed queues
						long lastReadOn = getUnixTimeStamp();
						// Records in backlog settings, in Unix seconds, when a queue was last
						// taken from disk.
						NSUserDefaults.backlogSettings().setLongForKey(lastReadOn, "lastReadOn");
						
					}
				} catch (JSONException e) {
					loge(e.getMessage());
				} catch (IOException e) {
					loge(e.getMessage());
				}
			}
		}
	}
	
	// @return number of files in the directory path and it's sub-folders
	public static int countFilesInDir(String path)
	{
		// The reset is needed because countFiles adds to the static counter over every recursive
		// call.
		fileNumCounter = 0;
		countFiles(path);
		return fileNumCounter;
	}

	
	/**
	 * Counts regular files at any depth; a missing path lists as null and adds nothing.
	 */
	private static void countFiles(String path) {
		File[] array = null;
		
		File dir = new File(path);
		
		array = dir.listFiles();
		if(array != null)
		{
			for(int i=0; i < array.length; i++)
			{
				File f = array[i];
				if(f.isDirectory())
				{
					countFiles(f.getAbsolutePath());
				}
				else
				{
					BacklogManager.fileNumCounter++;
				}
			}
		}
	}
	
	// @return number of folders in the directory path and it's sub-folders
	public static int countFoldersInDir(String path)
	{
		folderNumCounter = 0;
		countFolders(path);
		return folderNumCounter;
	}
	
	/**
	 * Counts every subfolder at any depth, not including the starting folder itself.
	 */
	private static void countFolders(String path) {
		File[] array = null;
		
		File dir = new File(path);
		
		array = dir.listFiles();
		if(array != null)
		{
			for(int i=0; i < array.length; i++)
			{
				File f = array[i];
				if(f.isDirectory())
				{ 
					BacklogManager.folderNumCounter++;
					countFolders(f.getAbsolutePath());
				}
			}
		}
	}
	
	public static int countFilesInAnalyticsDir()
	{
		Context context = Support.getContext();
		File analyticsDir = context.getFilesDir();
		String path = analyticsDir + "/analytics";
		
		return BacklogManager.countFilesInDir(path);
	}
	
	public static int countFoldersInAnalyticsDir()
	{
		Context context = Support.getContext();
		File analyticsDir = context.getFilesDir();
		String path = analyticsDir + "/analytics";
		
		return BacklogManager.countFoldersInDir(path);
	}
	
	public static void emptyAnalyticsDir()
	{
		Context context = Support.getContext();
		File analyticsDir = context.getFilesDir();
		String path = analyticsDir + "/analytics";
		
		BacklogManager.deleteFilesInDir(path);
	}
	
	/**
	 * Removes regular files at every depth but leaves the folders in place, which
	 * cleanupEmptyBacklogFolders removes later.
	 */
	public static void deleteFilesInDir(String path) 
	{
		File[] array = null;
		
		File dir = new File(path);
		
		array = dir.listFiles();
		if(array != null)
		{
			for(int i=0; i < array.length; i++)
			{
				File f = array[i];
				if(f.isDirectory())
				{
					deleteFilesInDir(f.getAbsolutePath());
				}
				else
				{
					f.delete();
				}
			}
		}
	}

	/**
	 * Each element must be a DMOBackendResponse. Any exception is logged and stops the split,
	 * while chunks already written stay on disk.
	 */
	public static void splitNPersistQs(ArrayList<Object> backlogs)
	{
		if(backlogs.size() < 1){ return; } // bail out if there's nothing to do
		
		
		try {
			JSONArray backlogQ = new JSONArray();
			
			Iterator<Object> iter = backlogs.iterator();
			
			int count = 0;
			while(iter.hasNext())
			{
				// The check runs before the next item is added, so with the limit at 625, 1300
				// items give files of 625, 625 and 50, and 1250 give two files of 625 with no
				// empty write.
				if(count >= BacklogManager.getMagicQNumber())
				{
					BacklogManager.writeQToBacklog(backlogQ);
					
					count = 0;
					backlogQ = new JSONArray();
				}
				
				DMOBackendResponse backendResponse = (DMOBackendResponse) iter.next();
				
				HashMap<String, Object> bl = backendResponse._params();
				JSONObject jsonBL = new JSONObject();
				
				Iterator<Map.Entry<String, Object>> iterBL = bl.entrySet().iterator();
				while(iterBL.hasNext())
				{
					Map.Entry<String, Object> pairs1 = iterBL.next();
					String key = pairs1.getKey();
					Object value = pairs1.getValue();
					
				
					// Each parameter of the response becomes a key of one JSON object, which the
					// loading side reads with getBacklogTrackingInfo.
					jsonBL.put(key, value);
				}
				backlogQ.put(jsonBL);
					
				count++;
			}
			BacklogManager.writeQToBacklog(backlogQ);
			
		} catch (Exception e) {
			BacklogManager.loge(e.getMessage());
		}
		
	}
	
	
	
	/**
	 * Copies each known string field that is present into a new map, then resolves the gida, an-id
	 * and islat values against the current values in DMOAnalyticsSysInfo.
	 */
	private static HashMap<String, Object> getBacklogTrackingInfo (JSONObject backlog) throws JSONException
	{
		HashMap<String, Object> trackingInfo = new HashMap<String, Object>();
		
		
			if(backlog.has(MODEL))
			{
				trackingInfo.put(MODEL, backlog.getString(MODEL));
			}
			
			if(backlog.has(MACHINE))
			{
				trackingInfo.put(MACHINE, backlog.getString(MACHINE));
			}
			
			if(backlog.has(OS_VERSION))
			{
				trackingInfo.put(OS_VERSION, backlog.getString(OS_VERSION));
			}
			
			if(backlog.has(OS_TYPE))
			{
				trackingInfo.put(OS_TYPE, backlog.getString(OS_TYPE));
			}
			
			if(backlog.has(APP_VERSION))
			{
				trackingInfo.put(APP_VERSION, backlog.getString(APP_VERSION));
			}
			
			if(backlog.has(DMO_LIB_VERSION))
			{
				trackingInfo.put(DMO_LIB_VERSION, backlog.getString(DMO_LIB_VERSION));
			}
			
			if(backlog.has(APP_LOCALE))
			{
				trackingInfo.put(APP_LOCALE, backlog.getString(APP_LOCALE));
			}
			
			if(backlog.has(BI_TAG))
			{
				trackingInfo.put(BI_TAG, backlog.getString(BI_TAG));
			}
			
			if(backlog.has(IS_NEW_USER))
			{
				trackingInfo.put(IS_NEW_USER, backlog.getString(IS_NEW_USER));
			}
			
			if(backlog.has(TIMESTAMP))
			{
				trackingInfo.put(TIMESTAMP, backlog.getString(TIMESTAMP));
			}
		
			if(backlog.has(ONLINE_FLAG))
			{
				trackingInfo.put(ONLINE_FLAG, backlog.getString(ONLINE_FLAG));
			}
			
			if(backlog.has(API_KEY))
			{
				trackingInfo.put(API_KEY, backlog.getString(API_KEY));
			}
			
			if(backlog.has(API_SIG))
			{
				trackingInfo.put(API_SIG, backlog.getString(API_SIG));
			}
			
			if(backlog.has(METHOD))
			{
				trackingInfo.put(METHOD, backlog.getString(METHOD));
			}
		
			if(backlog.has(BUNDLE_ID))
			{
				trackingInfo.put(BUNDLE_ID, backlog.getString(BUNDLE_ID));
			}
			
			
			if(backlog.has(SESSION_HASH))
			{
				trackingInfo.put(SESSION_HASH, backlog.getString(SESSION_HASH));
			}
			
			if(backlog.has(DATA))
			{
				trackingInfo.put(DATA, backlog.getString(DATA));
			}
			
			if(backlog.has(SOURCE))
			{
				trackingInfo.put(SOURCE, backlog.getString(SOURCE));
			}
			
			if(backlog.has(SUB_TYPE))
			{
				trackingInfo.put(SUB_TYPE, backlog.getString(SUB_TYPE));
			}
			
			   //adding for lat, gida, islat
			   boolean newGida = false;
			   
				if(backlog.has(DMOAnalyticsSysInfo.GIDA))
				{
					// A stored gida equal to the default is replaced by the current one when one
					// is available, and newGida makes islat come from current data as well.
					if(backlog.getString(DMOAnalyticsSysInfo.GIDA).equals(DMOAnalyticsSysInfo.defaultGida) && DMOAnalyticsSysInfo.getGIDA() != null)							
					{							
						trackingInfo.put(DMOAnalyticsSysInfo.GIDA, DMOAnalyticsSysInfo.getGIDA());
						newGida = true;
					}
					else
					{		
						trackingInfo.put(DMOAnalyticsSysInfo.GIDA, backlog.getString(DMOAnalyticsSysInfo.GIDA));
					}
				}
				else
				{
					// With no stored gida, the current gida is used first; only when it is null is
					// the stored an-id kept or, if empty, replaced by the current one.
					if(DMOAnalyticsSysInfo.getGIDA() != null)
					{
						trackingInfo.put(DMOAnalyticsSysInfo.GIDA, DMOAnalyticsSysInfo.getGIDA());
					}
					
					else if(backlog.has(DMOAnalyticsSysInfo.ANID))
					{
						String anID = backlog.getString(DMOAnalyticsSysInfo.ANID);
						
						if((anID.equals("") || anID.equals(null)) && DMOAnalyticsSysInfo.getAnID() != null)
						{
							trackingInfo.put(DMOAnalyticsSysInfo.ANID, DMOAnalyticsSysInfo.getAnID());
						}
						else if(backlog.getString(DMOAnalyticsSysInfo.ANID)!=null)
						{
							trackingInfo.put(DMOAnalyticsSysInfo.ANID, backlog.getString(DMOAnalyticsSysInfo.ANID));
						}
					}
					
				}
				
				if(newGida)
				{
					trackingInfo.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.getIsLat());
				}
				else if(backlog.has(DMOAnalyticsSysInfo.ISLAT))
				{
					// Read with getInt, so a stored islat that is not an integer throws
					// JSONException to the caller.
					trackingInfo.put(DMOAnalyticsSysInfo.ISLAT, backlog.getInt(DMOAnalyticsSysInfo.ISLAT));
				}
				else if(DMOAnalyticsSysInfo.getIsLat() != null)
				{
					trackingInfo.put(DMOAnalyticsSysInfo.ISLAT, DMOAnalyticsSysInfo.getIsLat());
				}
				
				
				
				// Copied last, so this stored an_id value overwrites any entry already written
				// under the same key.
				if(backlog.has(ANID))
				{
					trackingInfo.put(ANID, backlog.getString(ANID));
				}
			
		return trackingInfo;
	}
	
	/**
	 * Unlike getBacklogTrackingInfo, always puts all nine keys, using an empty string for each
	 * field missing from the backlog.
	 */
	private static HashMap<String,Object> getStartAppEventTrackingInfo(JSONObject backlog) throws JSONException
	{
		HashMap<String, Object> trackingInfo = new HashMap<String, Object>();
		
		
		String model = "";
		String locale = "";
		String tag = "";
		String appVersion = ""; 
		String machine = "";
		String osType = "";
		String osVersion = "";
		String isNewUser = "";
		String libVersion = "";
		

		
		if(backlog.has(MODEL))
		{
			model = backlog.getString(MODEL);
		}
		
		if(backlog.has(APP_LOCALE))
		{
			locale = backlog.getString(APP_LOCALE);
		}
		
		if(backlog.has(BI_TAG))
		{
			tag = backlog.getString(BI_TAG);
		}
		
		if(backlog.has(APP_VERSION))
		{
			appVersion = backlog.getString(APP_VERSION);
		}
		
		if(backlog.has(MACHINE))
		{
			machine = backlog.getString(MACHINE);
		}
		
		if(backlog.has(OS_TYPE))
		{
			osType = backlog.getString(OS_TYPE);
		}
		
		if(backlog.has(OS_VERSION))
		{
			osVersion = backlog.getString(OS_VERSION);
		}
		
		if(backlog.has(IS_NEW_USER))
		{
			isNewUser = backlog.getString(IS_NEW_USER);
		}
		
		if(backlog.has(DMO_LIB_VERSION))
		{
			libVersion = backlog.getString(DMO_LIB_VERSION);
		}	
		
		
		trackingInfo.put(MODEL, 		model);
		trackingInfo.put(APP_LOCALE, 	locale);
		trackingInfo.put(BI_TAG, 		tag);
		trackingInfo.put(APP_VERSION, 	appVersion);
		trackingInfo.put(MACHINE, 		machine);
		trackingInfo.put(OS_TYPE, 		osType);
		trackingInfo.put(OS_VERSION, 	osVersion);
		trackingInfo.put(IS_NEW_USER, 	isNewUser);
		trackingInfo.put(DMO_LIB_VERSION, libVersion);
		return trackingInfo;
	}

	/*
	 * Returns null if the queue is empty or no backlog folder can be made, otherwise the backlog
	 * file the queue was written to
	 */
			
	public static File writeQToBacklog(JSONArray backlogQ) {
		if(backlogQ.length() < 1){ return null; } // bail out if there's nothing to do
		
		File backLogFilePtr = getBacklogFile(Support.getContext());
		// No backlog folder: the queue cannot be written.
		if (backLogFilePtr == null) { return null; }
		
		FileOutputStream fileout = null;
		ObjectOutputStream writer = null;
		
		try {
			fileout = new FileOutputStream(backLogFilePtr.getAbsolutePath());
			writer = new ObjectOutputStream(fileout);
			// The array is stored as one serialized String object, which is the form
			// readQFromBacklog reads back with readObject.
			writer.writeObject(backlogQ.toString());
		} catch (FileNotFoundException e) {
			loge(e.getMessage());
		} catch (IOException e) {
			loge(e.getMessage());
		} finally {
			try {
				if (writer != null) {
					// Closing the object stream also closes the file stream under it, so the
					// second close has no further effect.
					writer.close();
				}
				if (fileout != null) {
					fileout.close();
				}
			} catch (IOException e) {
				loge(e.getMessage());
			}
		}
		// The file is returned even when writing failed, because those errors are only logged.
		return backLogFilePtr;
	}

	/**
	 * Any failure while reading or casting deletes the file and returns an empty string, so it
	 * will not be read again. Only errors from closing the streams reach the caller.
	 */
	public static String readQFromBacklog(File backlogFile) throws IOException, JSONException {
		
		FileInputStream filein = null;
		BufferedInputStream buffer = null;
		ObjectInputStream reader = null;
		String queue = new String();
		
		try {
			filein = new FileInputStream(backlogFile);
			buffer = new BufferedInputStream(filein);
			reader = new ObjectInputStream(buffer);
			queue = (String) reader.readObject();
		} catch (FileNotFoundException e) {
			loge("Deleting not found File: " + backlogFile.getAbsolutePath() + " Exception " + e.getMessage());
			backlogFile.delete();
			
		} catch (IllegalArgumentException e){
			loge("Deleting file with bad fata: " + backlogFile.getAbsolutePath() + " Exception: " + e.getMessage());
			backlogFile.delete();
		}
		catch (ClassNotFoundException e) {
			loge(e.getMessage());
			backlogFile.delete();
			
		} catch (Exception e){
			loge("Exception caught: " + e.getMessage());
			backlogFile.delete();
		}
		finally {
			if (reader != null) {
				reader.close();
			}
			if (buffer != null) {
				buffer.close();
			}
			if (filein != null) {
				filein.close();
			}
		}
		return queue;
	}
	
	
	/**
	 * Returns the number of entries and their method names, as in "2, Events: start,stop," with a
	 * trailing comma. Each element must be a DMOBackendResponse.
	 */
	public static String debugQMsg(List<Object> backlogQ)
	{
		int count = backlogQ.size();
		
		StringBuilder sb = new StringBuilder();
		Iterator<Object> iter = backlogQ.iterator();
		
		while(iter.hasNext())
		{
			Object obj = iter.next();
			DMOBackendResponse response = (DMOBackendResponse) obj;
			
			HashMap<String, Object> params = response._params();
			
			String methodName = (String)params.get(METHOD);
			sb.append(methodName + ",");
		}
		return count + ", Events: " +sb.toString();
	}
	
	private static void logd(String s)
	{
		Log.d(TAG, "Debug Message: " + s);	
	}
	
	private static void loge(String s)
	{
		Log.e(TAG, "Error message: " + s);
	}
}
