package com.welteno.mocha;

import android.util.Log;

import com.welteno.mocha.support.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.NotImplementedException;

public class NSMutableData extends NSData {

	private static final long serialVersionUID = 1L;

	public static NSMutableData init() {
		return new NSMutableData();
	}

	/**
	 * The data parameter is referenced by this NSMutableData object. Be aware that this may expose malignant changes of the caller.
	 */
	public void appendDataByReference(byte[] other){
		// The whole array length is used; a null array throws NullPointerException.
		this.addChunkByReference(new Chunk(other, other.length));
	}

	/**
	 * Corresponds to <code>appendData:</code>.
	 * Adds the chunks of the other data by reference.
	 */
	public void appendDataByReference(NSData other){
		// Shares the Chunk objects themselves, so a later addChunkByCopy on either object may
		// write into a chunk both hold.
		for (Chunk c : other.chunks) {
			this.addChunkByReference(c);
		}
	}

	@Override
	public String toString() {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			StreamUtil.copy(this.getInputStream(), bao);
			// Decodes all chunks as one UTF-8 stream, where NSData.toString uses the default
			// charset.
			return bao.toString("UTF-8");

		}catch(IOException e){
			Log.e(this.getLogPrefix(), "NSMutableData: Failed to convert data to string",e);
			return "";
		}
	}
	/**
	 * Only clearing the data is supported.
	 * @param size - new size of this mutable data. clears the data if 0, any other size throws
	 */
	public void setLength(int size){
		if(size == 0) {
			// Only drops chunk references; arrays shared by reference elsewhere are untouched.
			this.chunks.clear();
		}else{
			Log.e(this.getLogPrefix(), "unable to setLength");
			throw new NotImplementedException("unable to setLength");
		}
	}
}
