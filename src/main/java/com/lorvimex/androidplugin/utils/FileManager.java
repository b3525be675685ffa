package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps java.io.File and Environment. Most methods report failure by returning "" or a status int
 * instead of throwing, so callers must check the result.
 */
public class FileManager {

    public static final String TAG = "FileManager";

    private Activity _activity;

    public FileManager(Activity act)
    {
        _activity = act;
    }

    /**
     * Creates the folder <code>picName</code> and any parent dirs
     * inside the public Pictures (folderType 1: DCIM) directory of external storage.
     * @return the absolute path if successful, "" if not
     */
    public String createFolder(String picName, int folderType)
    {
        // folderType 1 selects DCIM. 0 and every other value fall back to Pictures, so an
        // out-of-range type still yields a folder.
        String folderName = Environment.DIRECTORY_PICTURES;
        if(folderType == 0){
            folderName = Environment.DIRECTORY_PICTURES;
        }
        else if(folderType == 1){
            folderName = Environment.DIRECTORY_DCIM;
        }
        else{
            folderName = Environment.DIRECTORY_PICTURES;
        }
        File rootDir = Environment.getExternalStoragePublicDirectory(folderName);

        // picName may contain separators. mkdirs creates every missing level, e.g. "Game/Shots"
        // creates both Game and Shots.
        File folderToCreate = new File(rootDir,picName );

        // Any existing entry with that name counts as success, and its path is returned.
        if (!folderToCreate.exists())
        {
            // mkdirs returns false if any level could not be created; the caller then gets "".
            if (!folderToCreate.mkdirs())
                return "";
            else
                return folderToCreate.getAbsolutePath();
        }
        else
            return folderToCreate.getAbsolutePath();

    }

    public String createRootFolder(String folderName)
    {
        // This is the top of primary external storage, not one of its public media folders.
        File rootDir = Environment.getExternalStorageDirectory();
        File folderToCreate = new File(rootDir.getPath(), folderName);

        if ( !folderToCreate.exists())
        {
            if (!folderToCreate.mkdirs())
                return "";
            else
                return folderToCreate.getAbsolutePath();
        }
        else
            return folderToCreate.getAbsolutePath();
    }

	public String createAnyFolder(String rootPath, String folderName)
    {
        // rootPath is used as given. A relative value resolves against the process working
        // directory.
        File folderToCreate = new File(rootPath, folderName);

        if ( !folderToCreate.exists())
        {
            if (!folderToCreate.mkdirs())
                return "";
            else
                return folderToCreate.getAbsolutePath();
        }
        else
            return folderToCreate.getAbsolutePath();
    }

    /**
     * write the .nomedia file into given path dir
     *
     * @param dirPath path of dir to write the file to
     *
     * @return absolute path of written file if successful,  "" otherwise
     */
    public String writeNoMediaFile(String dirPath)
    {

        // check if I can write to external storage
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable. Read-only mounts and absent media return "".
        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            Log.e(TAG,"storage appears unwritable");
            return "";
        }

        try
        {

            // A .nomedia file tells the media scanner to skip this directory, so images saved here
            // stay out of gallery apps.
            File NoMediaFile = new File(dirPath, ".nomedia");

            // an existing file is kept as it is
            if (NoMediaFile.exists())
            {
                Log.i(TAG,".no media appears to exist already, returning without writing a new file");
                return NoMediaFile.getAbsolutePath();
            }

            // write the actual file
            FileOutputStream outputNo = new FileOutputStream(NoMediaFile);
            // One zero byte is written. Only the file's presence matters to the scanner, not its
            // content.
            outputNo.write(0);
            outputNo.close();
            return NoMediaFile.getAbsolutePath();

        }
        catch (Exception e)
        {
            Log.e(TAG,"error writing file");
            e.printStackTrace();
        }


        return "";
    }

	/*
		============ Decode a base64 string and write it to the given file path ============
		@return_value(string): file path if the file is saved successfully, 
							   "" if the file fail to save	
	*/
	public String saveImageBase64(String img, String imgPath){
		try {
			File file = new File(imgPath);
			// The result of createNewFile is ignored, and FileOutputStream truncates, so an
			// existing file is overwritten. A missing parent directory throws here and returns "".
			file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Decoding happens after the file is opened. Invalid base64 therefore leaves an empty
            // file behind and returns "".
            byte[] imgBuffer = Base64.decode(img, Base64.NO_WRAP);
            fos.write(imgBuffer);
            fos.close();
			return file.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
    
    public String saveFileByte(byte[] file, String path) {
		try {
			// As with saveImageBase64, an existing file at path is overwritten. A missing parent
			// directory returns "".
			File newFile = new File(path);   
            newFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(newFile);
            fos.write(file);
            fos.close();
			return newFile.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}


	/*
		============ Load an image file and return it as a PNG base64 string ============
		@return_value(string): file base64 string if the file is loaded successfully, 
							   "" if the file does not exist	
	*/
	public String getImageBase64(String imgPath){
		File imageFile = new File(imgPath); 
        if(imageFile.exists()){		
		    // The image is re-encoded as PNG whatever its source format, so a JPEG comes back as
		    // PNG bytes. PNG is lossless, so the quality value 100 has no effect.
		    Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		    // null when the file is not an image
		    if (bm == null) {
		        return "";
		    }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
            byte[] byteArrayImage = baos.toByteArray();
            // The pixel memory is released after compression; bm must not be used past this line.
            bm.recycle();
            // NO_WRAP gives a single line with no newlines. getFileBase64String uses DEFAULT,
            // which wraps at 76 characters.
            return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
        }
		return "";       
	}
    
    
        /*
         * ============ Delete the file from SD Card ============
         * @return_value(int): 1 if the file deleted successfully,
         * 0 if the file fail to delete,
         * -1 if the file not found
         */
    public int deleteFileFromDevice(String rootPath){ 
        File file = new File(rootPath);
        // -1 means only that the path is missing. A failed delete, such as on a non-empty
        // directory, returns 0.
        if(file.exists()) {
            if (file.delete()) {
                System.out.println("file Deleted :" + file.getPath());
                return 1;
            } else {
                System.out.println("file not Deleted :" + file.getPath());
                return 0;
            }
        }
        else
            return -1;
    }
    
	/* ============ Delete all files in directory by name ============  
		@return_value(int): number of deleted files
								 0: there is no file to delete in folder
								 > 0: number of deleted files			 
	*/
		
	public int findAndDeleteFile(String path, String name) {  
		File dir = new File(path);  
		File[] files = dir.listFiles();
		int count  = 0;
		// null when path is missing or is not a directory
		if (files == null) {
			return count;
		}
		for (File file : files) {
		   //delete all files with the same name to avoid duplicate
		   if(file.getName().split("_")[0].equals(name)){			   
			   file.delete();
			   // count counts matches, not confirmed deletions, since the result of delete is
			   // ignored.
			   count++;
		   }	
		   //delete file if we find full file name 
		   else if(file.getName().equals(name)){			   
			   file.delete();
			   count++;
		   }	
		}
		return count; 
	}  


	public String getExternalStorageDirectory() {	
		return Environment.getExternalStorageDirectory().getPath();
	}

    public String getPicturePath(){
        // These getters only build the path. The directory may not exist, and nothing is created.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return  path.getPath();
    }

    public String getDCIMPath(){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return  path.getPath();
    }
    
    public String getPublicDocumentDirectory(){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        return  path.getPath();
    }

    public String createInternalDirectory(String foldername)
    {
        // The folder is under app-private internal storage. The result of mkdirs is ignored, so
        // the path is returned even if creation failed.
        File directory = new File(_activity.getFilesDir(), foldername);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory.getAbsolutePath();
    }

    public String getInternalStoragePath(){
        return _activity.getFilesDir().getAbsolutePath();
    }

    public String getInternalCacheStoragePath(){
        return _activity.getCacheDir().getAbsolutePath();
    }

    public String createExternalDirectory(String dirName)
    {
        // Builds "DCIM/<dirName>", e.g. "DCIM/Shots", resolved under public external storage.
        String externalMediaFolder =    Environment.DIRECTORY_DCIM +
                File.separator +
                dirName;
        String pathSave = Environment.getExternalStoragePublicDirectory(externalMediaFolder).getAbsolutePath();
        File directory = new File(pathSave);
        // A path is returned only when the directory was missing. An existing directory yields "",
        // unlike createFolder.
        if(!directory.exists()){
            directory.mkdirs();
            return directory.getAbsolutePath();
        }
        return "";
    }

	public String[] getFileNames(String rootPath){
		File directory = new File(rootPath); 
		File[] files = directory.listFiles();
		// null when rootPath is missing or is not a directory
		if (files == null) {
			return null;
		}
		// There is one entry per child, subdirectories included, in listFiles order, which is
		// unspecified.
		String[] nameFiles = new String[files.length];
		for(int i = 0; i < files.length; i++){
			nameFiles[i] = files[i].getName();
		}
		return nameFiles;
	}

    public byte[] getFileByteArray(String rootPath){
        File file = new File(rootPath);
        // The buffer is sized from the file length before the file is opened.
        byte[] b = new byte[(int) file.length()];
        FileInputStream fileInputStream=null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // a file that can't be opened reads as empty
            return new byte[0];
        }
        try {
            fileInputStream.read(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    public String getFileBase64String(String rootPath){
        byte[] bytearray = getFileByteArray(rootPath);
        // DEFAULT inserts line breaks every 76 characters, so decoders must tolerate newlines.
        return Base64.encodeToString(bytearray   , Base64.DEFAULT);
    }
}
