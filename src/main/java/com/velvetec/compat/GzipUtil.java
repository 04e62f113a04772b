/*
 * Compresses a string's UTF-8 bytes into a gzip byte array in memory; compression failures are
 * logged and make the method return null.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    @SuppressLint({"InlinedApi", "NewApi"})
	public static byte[] compressToGzip(String input){

        byte[] inputAsBytes = null;
        try {
            // Only UnsupportedEncodingException is caught, so a null input throws
            // NullPointerException out of this method.
            inputAsBytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] output = null;

        ByteArrayOutputStream baos = null;
        try{
                baos = new ByteArrayOutputStream(inputAsBytes.length);

                GZIPOutputStream os = null;
                try{
                	os = new GZIPOutputStream(baos);

                	os.write(inputAsBytes);
                }
                finally{
                	if (os != null){
                		// Closing the gzip stream writes its trailer, which is why toByteArray is
                		// read only after this close.
                		os.close();
                	}
                }
                
                output = baos.toByteArray();            
        }
        catch (Exception ex){
            VelveTecLog.logThrowable(ex, "Couldn't gzip a data. Details: {0}", ex.getMessage());
        }
        finally{
            try {
            	if (baos != null){
            		baos.close();
            	}
            }
            catch (Exception ex){
                VelveTecLog.logThrowable(ex, "Couldn't gzip a data. Details: {0}", ex.getMessage());
            }
        }

        return output;
    }

}
