/*
 * Decodes an image file at a filesystem path into a Bitmap.
 */
package net.lorvotec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileToBitmap {
	public void FileToBimap(){
	}
	
	/**
	 * Returns null when the file opens but BitmapFactory cannot decode it. A missing file throws
	 * FileNotFoundException from the FileInputStream constructor.
	 */
	public static Bitmap getBitmap(String path) throws IOException{
		InputStream is = null;
		BufferedInputStream bis = null;
		
		is= new FileInputStream(path);
        bis= new BufferedInputStream(is);
        
		Bitmap picture = BitmapFactory.decodeStream(bis);
		
		is.close();
		bis.close();
		
		return picture;
	}
	
}
