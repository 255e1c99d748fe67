/*
 * Fetches an image over HTTP, either saving the response body to a file or decoding it into a
 * Bitmap scaled down for a given ImageView. Both methods open a plain HttpURLConnection, read its
 * input stream, and close their streams in a finally block whatever happens. Any exception,
 * whether from a malformed URL, a connection failure or an I/O error, is printed and turned into a
 * false or null result rather than thrown.
 */
package com.sh.xlshouhuan.ce_view_sub_photo.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
	
	/**
	 * Copies the body to the file in 512-byte chunks until read returns -1. Returns true only once
	 * the whole body is written and flushed. Any failure returns false, and whatever bytes were
	 * already written stay in the file.
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {  
	    FileOutputStream fos = null;  
	    InputStream is = null;  
	    try {  
	        URL url = new URL(urlStr);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	       
	        is = conn.getInputStream();
	        fos = new FileOutputStream(file);  
	        byte[] buf = new byte[512];  
	        int len = 0;  
	        while ((len = is.read(buf)) != -1) {  
	            fos.write(buf, 0, len);  
	        }  
	        fos.flush();
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();  
	    } finally {  
	        try{  
	            if(is != null)
					is.close();
	        }catch(IOException e){  
	        }
	        try{  
	            if(fos != null)
					fos.close();
	        }catch(IOException e){  
	        }
	    }  
	    return false;  
	}  
	
	/**
	 * Decodes in two passes over one buffered stream. The first pass reads only the image
	 * dimensions. ImageSizeUtil then turns those dimensions and the view's size into inSampleSize,
	 * and the second pass decodes the pixels at that reduced scale. Returns null on any exception.
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {  
	    FileOutputStream fos = null;  
	    BufferedInputStream bis = null;  

	    HttpURLConnection httpConn = null;  
	    try {
	        URL url = new URL(urlStr);
	        httpConn = (HttpURLConnection) url.openConnection();
	      
	        bis = new BufferedInputStream(httpConn.getInputStream());
	        
	       
	              // mark so the stream can be rewound after reading the bounds, however much of it
	              // that pass reads
	              bis.mark(Integer.MAX_VALUE);
	              BitmapFactory.Options options = new BitmapFactory.Options();
	              options.inJustDecodeBounds = true;
	              // While inJustDecodeBounds is true, this call only fills options.outWidth and
	              // outHeight and allocates no pixel memory.
	              BitmapFactory.decodeStream(bis, null, options);
	             
	              ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
		          options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, 
		          		imageSize.width, imageSize.height);
		          
	              options.inJustDecodeBounds = false;
	              // Rewinds to the mark set before the bounds pass, so the full decode starts
	              // again at the first byte. Without the mark and reset, the second decode would
	              // begin wherever the first pass stopped.
	              bis.reset();
	              
	              final Bitmap bitmap = BitmapFactory.decodeStream(bis,null, options);
	     
	              httpConn.disconnect();
	        return bitmap;
	    } catch (Exception e) {
	        e.printStackTrace();  
	    } finally {  
	        try{  
	            if(bis != null)
					bis.close();
	        }catch(IOException e){  
	        }
	        try{  
	            if(fos != null)
					fos.close();
	        }catch(IOException e){  
	        }
	    }  
	    return null;  
	}  

}
