/*
 * Manages the "BlackAndWhite" picture folder on external storage through one shared instance. It
 * creates the folder, lists its jpg files newest first, builds timestamped file names, validates
 * and renames or copies files into the folder, saves bitmaps as JPEG and deletes files.
 * mMediaFolder is filled only by createMediaFolder, and getNewMediaFileName and addFolderToFile
 * prefix it, so createMediaFolder must run first. getMediaFolder recomputes the same path on each
 * call. validateFile records an error code that getLastErrorMessage turns into a string resource,
 * so the message matches only the latest validation.
 */
package gt.appija.bwcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.PictureItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

public class FileManager extends Root{
	
	/**
	 * Empty until createMediaFolder runs.
	 */
	private String mMediaFolder;
	/**
	 * Outcome of the last validateFile call that got a non-empty name.
	 */
	private int mLastError;
	
	private final static String MEDIA_FOLDER_NAME = "BlackAndWhite";
	
	private final static int NO_ERROR = 0;
	private final static int FILE_EXIST = 1;
	private final static int ERROR_NAME = 2;
	
	private static FileManager mSingleton = null;
	
	/**
	 * Creates the instance once; every call then swaps in the given context, so later getString
	 * calls use the latest one.
	 */
	public static FileManager getInstance(Context context){
        if (mSingleton == null) {
        	mSingleton = new FileManager(context);
        }
        mSingleton.setContext(context);
        return mSingleton;
    }
	
	protected FileManager(Context context) {
		super(context);
		
		mMediaFolder = "";
		mLastError = NO_ERROR;
	}
	
	public void createMediaFolder(){
		// mkdir creates only the last folder level, and its result is not checked.
		mMediaFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIA_FOLDER_NAME;
		
		File folder = new File(mMediaFolder);

		if (!folder.exists())
			folder.mkdir();
	}
	
	public String getMediaFolder(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIA_FOLDER_NAME;
	}
	
	public ArrayList<PictureItem> getPhotosList(){
		// Sort files desc:
		Comparator<File> comparator = new Comparator<File>() {
            public int compare(File file1, File file2) {
            	// Comparing file2 to file1 reverses the order. Timestamps are compared as text,
            	// which follows numeric order when they have the same digit count, e.g. "1500"
            	// sorts before "1400".
            	return String.valueOf(file2.lastModified()).compareTo(String.valueOf(file1.lastModified()));
            }
        }; 
        
		File sdCard = Environment.getExternalStorageDirectory();
	    File directory = new File (sdCard.getAbsolutePath() + "/" + MEDIA_FOLDER_NAME);
	    
	    File[] files = directory.listFiles(new FilenameFilter() {
	      public boolean accept(File dir, String name) {
	        // Case-sensitive and without a dot, so ".JPG" files are skipped and any name ending in
	        // "jpg" is kept.
	        return name.endsWith("jpg");
	      }
	    });
	    
	    ArrayList<PictureItem> photos = new ArrayList<PictureItem>();
	    
	    // listFiles yields null when the folder is missing or unreadable, giving an empty list.
	    if(files != null){
	    	Arrays.sort(files, comparator);
		    
		    for (File file : files){
		    	PictureItem photo = new PictureItem();
		    	
		    	photo.setFileName(file);
		    	photo.setPath(file.getAbsolutePath());
		    	
		    	photos.add(photo);
	    	}
	    }
	    
	    return photos;
	}
	
	public String getNewMediaFileName(){
		String uniqueSuffix;
		Calendar calender;
		
		calender = Calendar.getInstance();
		// Each field has its own width, so two moments never join into the same digits; MONTH
		// counts from 0, and the milliseconds keep two pictures of one second apart.
		uniqueSuffix = String.format(Locale.US, "%02d", calender.get(Calendar.MONTH));
		// The fields total 2+2+4+2+2+2+3 = 17 digits.
		uniqueSuffix += String.format(Locale.US, "%02d", calender.get(Calendar.DATE));
		uniqueSuffix += String.format(Locale.US, "%04d", calender.get(Calendar.YEAR));
		uniqueSuffix += String.format(Locale.US, "%02d", calender.get(Calendar.HOUR_OF_DAY));
		uniqueSuffix += String.format(Locale.US, "%02d", calender.get(Calendar.MINUTE));
		uniqueSuffix += String.format(Locale.US, "%02d", calender.get(Calendar.SECOND));
		uniqueSuffix += String.format(Locale.US, "%03d", calender.get(Calendar.MILLISECOND));
		
		// Gives mMediaFolder + "/BlackAndWhite_" + 17 digits + ".jpg".
		return this.mMediaFolder + "/" + MEDIA_FOLDER_NAME + "_" + uniqueSuffix + ".jpg";
	}
	
	public String addFolderToFile(String name){
		// Plain concatenation, so name must begin with "/" to land inside the folder.
		return this.mMediaFolder + name;
	}
	
	public boolean validateFile(String name){
		boolean result = false;
		
		if(name != null && name.length() > 0){
			// split filename and extension:
			String[] parts = name.split("\\.");
			String extension = "jpg";
			if(parts.length > 1)
				extension = parts[parts.length - 1];
			
			String newPath = this.getMediaFolder() + "/" + parts[0] + "." + extension;
			
			// validate filename:
			mLastError = ERROR_NAME;
			
			// Matched against the whole path, so the folder path must also contain only letters,
			// digits, "_", "-", "." and "/".
			Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-\\./]+$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(newPath);
			if(matcher.matches()){
				mLastError = FILE_EXIST;
				
				File file = new File(newPath);
				if(!file.exists()){
					result = true;
					mLastError = NO_ERROR;
				}
			}
		}
			
		// True only for a valid, not yet existing name; a null or empty name returns false without
		// touching mLastError.
		return result;
	}
	
	public String getLastErrorMessage(){
		String result = "";
		
		// NO_ERROR maps to an empty string.
		switch(mLastError){
			case FILE_EXIST: result = getContext().getString(R.string.err_file_exist); break;
			case ERROR_NAME: result = getContext().getString(R.string.err_file_name_invalid); break;
		}
		
		return result;
	}
	
	public File renameFile(File from, String newFile){
		// A null source fails the JUnit assertion with an error instead of returning null.
		Assert.assertNotNull(from);
		
		File result = null;
		
		// Returns null when the source is missing, the name is null or empty, or renameTo fails;
		// the target always goes into the media folder.
		if(from.exists() && newFile != null && newFile.length() > 0){ 
			// create filename:
			String path = this.renameString(from.getAbsolutePath(), newFile);
			// rename file:
			File to = new File(path);
			// The target file is returned only when the rename worked.
			if (from.renameTo(to))
				result = to;
		}
		
		return result;
	}
	
	public File copyFile(File from, String newFile){
		Assert.assertNotNull(from);
		
		File result = null;
		
		if(from.exists() && newFile != null && newFile.length() > 0){
			// create filename:
			String path = this.renameString(from.getAbsolutePath(), newFile);
			// copy file:
			File to = new File(path);
			
			try {
				copy(from, to);
				// Returned only when the copy worked.
				result = to;
			} catch (IOException e) {
				H.logE("FileManager", "Error file copy.");
			}
		}
		
		return result;
	}
	
	public File saveToFile(Bitmap bitmap, String path) {
        File result = null;
        
        if(bitmap != null){
	        // A null or blank path falls back to a generated name in mMediaFolder.
	        if(path == null || path.trim().length() <= 0)
	        	path = this.getNewMediaFileName();
	        
	    	try {
				bitmap.prepareToDraw();
				FileOutputStream stream = new FileOutputStream(path);
				
				// JPEG at quality 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.close();
				
				result = new File(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	
    	// Null when the bitmap is null or writing threw.
    	return result;
	}
	
	public void deleteFile(File file){
		if(file != null && file.exists())
			file.delete();
	}
	
	public String renameString(String filename, String newname){
		// Example: renaming "/x/a.png" to "b" keeps "png"; "b.gif" uses "gif"; with no extension
		// on either side it becomes "jpg".
		String[] parts = newname.split("\\.");
		String newName = parts[0];
		
		String newExtension = (parts.length > 1) ? parts[parts.length - 1] : "";

		String[] parts2 = filename.split("\\.");
		String oldExtension = (parts2.length > 1) ? parts2[parts2.length - 1] : "";
		
		String extension = (newExtension.length() > 0) 
								? newExtension 
								: ((oldExtension.length() > 0) ? oldExtension : "jpg");
				
		// The result is built from getMediaFolder, not from the source file's folder.
		return getMediaFolder() + "/" + newName + "." + extension;
	}
	
	@SuppressWarnings("resource")
	private void copy(File src, File dst) throws IOException {
	    FileInputStream inputStream = null;
	    FileOutputStream outputStream = null;
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;
	    
	    // Creates the target so it exists before the output stream opens.
	    if (dst.exists() == false) {
	    	dst.createNewFile();
	    }
	    
		try {
		    inChannel = (inputStream = new FileInputStream(src)).getChannel();
		    outChannel = (outputStream = new FileOutputStream(dst)).getChannel();
		    
		    // Copies inChannel.size() bytes starting at position 0 of the target.
		    outChannel.transferFrom(inChannel, 0, inChannel.size());
		    
		} catch (Exception ex) {
			H.logE(ex.getMessage());
			// Rethrown so copyFile logs it and returns null.
			throw ex;
		} finally {
			if (inChannel != null){ inChannel.close(); }
	        if (outChannel != null){ outChannel.close(); } 
		}
	}
	
}
