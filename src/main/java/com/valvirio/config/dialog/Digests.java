/*
 * Computes an MD5 digest of a file's contents, returned as a string, and a SHA-256 digest of a
 * byte array, returned as bytes. Both public methods print and swallow any exception instead of
 * throwing it.
 */
package com.valvirio.config.dialog;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {

    public static String md5Hex(String path){
		String data = "";
		try{
			// If the digest throws, the loop never runs and the empty string is returned.
			byte[] mdbyte = md5Digest(path);
			
			int byt, ser;
	
			//16進数に変換 
			for(byt=0; byt<mdbyte.length; byt++){
				
				// The mask turns the signed byte into 0 to 255. Each piece is then offset by
				// 0x100, converted in APKExpansionFilesDownloaderActivitya.radix and stripped of
				// its first character.
				ser = (int)(mdbyte[byt] & 0xff);
	
				data += Integer.toString(ser+0x100, APKExpansionFilesDownloaderActivitya.radix).substring(1);
			}
		}
		catch(Exception e){
		 	e.printStackTrace();
		}
		return data;
    }

    public static byte[] sha256(byte[] bytes){
        byte[] sbody = null;
        try{
			sbody = sha256Digest(bytes);
		}
		catch(Exception e){
		 	e.printStackTrace();
		}

        // Null when hashing fails.
        return sbody;
    }

    //MD5
    private static byte[] md5Digest(String path) throws IOException, NoSuchAlgorithmException{
        InputStream in = new FileInputStream(path);  
        byte[] buffer = new byte[1024];

        MessageDigest md = MessageDigest.getInstance("MD5");
        int len = 0;
        // Reads until read returns -1, and a zero-length read is not fed to the digest.
        while(len != -1){
            len = in.read(buffer);
            if(len > 0){
                md.update(buffer, 0, len);
            }
        }
        in.close();
        return md.digest();
    }

    //SHA256
    private static byte[] sha256Digest(byte[] bytes) throws  NoSuchAlgorithmException{
    	MessageDigest md;
    	md = MessageDigest.getInstance("SHA-256");
		md.update(bytes);
		
		byte[] hash = md.digest();
		return hash ;
	}
}
