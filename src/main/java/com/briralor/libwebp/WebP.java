/*
 * Encodes a Bitmap to WebP through a native library and writes it to a file, lowering quality
 * until the file fits within 100 KB. doConvert calls doLoadLib before each conversion and encodes
 * only if the static load flag is set. It writes a first encode at quality 95, picks a lower
 * starting quality from how far that file goes over the limit, then re-encodes in a loop. It
 * returns null on success or a message describing the failure.
 */
package com.briralor.libwebp;

import android.graphics.Bitmap;

import com.gallerex.boilerplate.utils.FbbUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class WebP {


	public static native byte[] encode(Bitmap bitmap, int quality);

	/**
	 * Set only after System.loadLibrary returns, so a failed load is tried again on the next
	 * doLoadLib call.
	 */
	static boolean isConverterLibraryLoaded = false;

	/**
	 * Catches Error as well as Exception because a missing or unloadable native library raises
	 * UnsatisfiedLinkError, which is an Error; failures are logged and leave the flag false.
	 */
	public static void doLoadLib(){
		if(!isConverterLibraryLoaded){
			try {
				log("Loading library start");
				System.loadLibrary("webpjni");
				log("Loading library done");
				isConverterLibraryLoaded = true;
			}catch (Exception e){
				e.printStackTrace();
				FbbUtils.logToTextFile("Loading library failed Exception : ", e.toString());
			}catch (Error e){
				e.printStackTrace();
				FbbUtils.logToTextFile("Loading library failed Error : ", e.toString());
			}
		}
	}
	public static String doConvert(Bitmap bitmap,File toFile) throws FileNotFoundException {
		if(bitmap != null) {
			doLoadLib();

			if(isConverterLibraryLoaded) {

				// A FileNotFoundException from opening toFile reaches the caller instead of
				// becoming a returned message.
				FileOutputStream newFos = new FileOutputStream(toFile);

				int compressQuality = 95;

				log("Compressing Native : " + compressQuality);
				try {
					newFos.write(encode(bitmap, compressQuality));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}

				try {
					newFos.close();
				}catch (Exception e){
					e.printStackTrace();
				}

				// Bytes above the 100 KB limit
				long extraFileSize = toFile.length() - 102400L;
				log("compressed native extraFileSize  : " + extraFileSize);
				// The starting quality scales with the overshoot. A 160 KB first encode is 61,440
				// bytes over, so the loop starts at 65; a 120 KB encode is 20,480 over, so it
				// starts at 75.
				if(extraFileSize > 0){
					if(extraFileSize > 51200L){
						compressQuality = 65;
					}else if(extraFileSize > 25600L){
						compressQuality = 70;
					}else{
						compressQuality = 75;
					}
				}

				// Each pass overwrites the file with a lower quality encode until it fits within
				// 100 KB or quality 0 has been tried.
				while (extraFileSize > 0 && compressQuality >= 0) {
					FileOutputStream newFos_loop = new FileOutputStream(toFile);
					log("Compressing loop : (extraFileSize : " + extraFileSize + ") "  + compressQuality);
					try {
						newFos_loop.write(encode(bitmap, compressQuality));
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					extraFileSize = toFile.length() - 102400L;
					// The cast truncates, so 75 becomes 60, then 48, then 38; after 0 comes -1.
					compressQuality = compressQuality > 0 ? (int) (compressQuality * .8) : -1;
					try {
						newFos_loop.close();
					}catch (Exception e){
						e.printStackTrace();
					}
				}


				if (extraFileSize > 0) {
					return "Converted file size is too large " + FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(toFile.length());
				}

				// Also reports a failed first encode: if encode throws before writing, the file
				// stays empty, the size check shows no overshoot, the loop is skipped and this
				// branch returns.
				if (toFile.length() < 1024L) {
					//File size is too small problem
					return "Converted file size is too small " + FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(toFile.length());
				}



			}else {
				return "Failed to load native library";
			}
		}  else {
			return "Failed to init bitmap";
		}

		// Null signals success; each failure path returns a message instead.
		return null;
	}

	private static void log(String data) {
		FbbUtils.log(WebP.class.getSimpleName(), data);
	}
}
