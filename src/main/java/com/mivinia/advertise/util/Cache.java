package com.mivinia.advertise.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Cache keeps downloaded files in the app cache directory, named by the last path segment of their
 * URL.
 */
public class Cache {
	private static final String TAG = "Cache.class";
	private String dir = "";
	private String files[] = null;
		
	public Cache(Context ctx){		
		dir = ctx.getCacheDir().toString();
		readDir();		
	}
	
	/**
	 * A cached XML is downloaded again on every call and compared by size only. If the size is
	 * equal, the old file is kept.
	 */
	public File getXML(String url){
		String xml = getFileNameOfURL(url);		
		Log.w(TAG, "xml: " + xml);
		File f = null;
		try{
			if (searchFile(xml)) {
				f = new File(dir, xml);
				long size = f.length();
				Log.w(TAG, "файл в кеше есть!!!  его размер: " + size);

				// Because the name is already cached, downloadFile writes to "temp.xml", so the
				// cached copy stays intact for the comparison.
				File tmpFile = downloadFile(url);
				long size2 = tmpFile.length();
				if (size != size2) {
					Log.w(TAG, "Файл изменился. Обновляем его. size new: " + size2);
					// Cached .png images are deleted before the new XML replaces the old one.
					clearCache();
					tmpFile.renameTo(f);					
				}else{
					Log.w(TAG, "Файл не изменился.");
				}
			} else {
				Log.w(TAG, "файла в кеше нет!!!");
				f = downloadFile(url);
			}
		}catch(Exception e){
			Log.e(TAG, "getXML() " + e);
		}
		return f;
	}
	
	public Bitmap getBitmap(String url){	
		String filename = getFileNameOfURL(url);
	
		// decodeFile returns null if the file is missing or cannot be decoded.
		if (!searchFile(filename)) {
			try {
				downloadFile(url);				
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		Log.w(TAG, "getBitmap " + dir + "/" + filename);
		return BitmapFactory.decodeFile(dir+"/"+filename);			
	}
	
	/**
	 * A non-empty listing is kept as it is, so files written after it are not added to the list.
	 */
	private void readDir(){
		if (files == null || files.length == 0){			
			files = new File(dir).list();
		}		
	}
	/**
	 * Проверить на наличие в кеше файла с именем val
	 * @param val - имя файла
	 * @return true - файл уже существует, false - файл не существует
	 */
	private boolean searchFile(String val){
		readDir();		
		for (int i = 0; i<files.length; i++){
			if (files[i].equals(val)){
				return true;
			}			
		}	
		return false;
	}	
	/**
	 * Получить имя картинки из URL
	 * @param url
	 * @return имя картинки
	 */
	private String getFileNameOfURL(String url){
		String filename = url.substring(url.lastIndexOf("/") + 1);
		return (filename.length() > 0) ? filename : null;
	}	
	/**
	 * Скачать файл из сети
	 * @param url - адрес файла
	 * @return (File)File
	 * @throws IOException
	 */
	private File downloadFile(String url) throws IOException {
		String file = getFileNameOfURL(url);		
		// Only XML files get the temporary name. An image with an already cached name is written
		// over in place.
		if (file.endsWith(".xml") && searchFile(file)) {
			file = "temp.xml";
        }
        Log.i(TAG, "downloadFile - "+file);
	    
	    File downloadFile = new File(dir, file);
	    // A failed download removes the file that it created or began to overwrite, so that file
	    // does not count as cached; a copy on disk that the download never reached stays.
	    boolean remove = downloadFile.createNewFile();
	    try {
	        URL url_new = new URL(url);

	        URLConnection cn = url_new.openConnection();
	        cn.connect();
	        try (InputStream stream = cn.getInputStream();
	                FileOutputStream out = new FileOutputStream(downloadFile)) {
	            remove = true;
	            byte[] buf = new byte[16384];
	            while (true) {
	                int numread =  stream.read(buf);
	                // read returns -1 at end of stream. A zero count also ends the loop.
	                if (numread <= 0) {
	                    break;
	                }
	                else {
	                    out.write(buf, 0, numread);
	                }
	            }
	        }
	    } catch (IOException e) {
	        if (remove)
	            downloadFile.delete();
	        throw e;
	    }
	    return downloadFile;	   
	}	
	/**
	 * Добавить путь к картинке в кеш. Если файла нет, то его нужно загрузить в кеш
	 * @param url - адрес картинки
	 */
	public void setFile(String url){
		String file = getFileNameOfURL(url);
		if (!searchFile(file)){
			try {
				downloadFile(url);
			} catch (IOException e) {
				Log.e(TAG, "Error: " + e);				
			}
		}
	}
	
	/**
	 * Очистка кеша от картинок png
	 */
	public void clearCache(){
		readDir();
		for (int i = 0; i<files.length; i++){
			if (files[i].endsWith(".png")) {
				File f = new File(dir+"/"+files[i]);
                f.delete();
			}			
		}		
		// The listing is read again, so the deleted pictures are no longer taken as cached.
		files = new File(dir).list();
	}
}
