/*
 * Stores a string in an app-private file encrypted with AES, and reads it back. Encrypt returns at
 * once and does its work on an AsyncTask, while Decrypt runs on the caller's thread and returns
 * the plaintext or null. Both normalise the key with fixUpKey and use the BC provider's
 * AES/ECB/PKCS7Padding cipher. The file holds one byte s_version followed by the ciphertext. Start
 * and Finished around each operation let only one encrypt or decrypt run at a time across all
 * instances. Failures reach ActionScript as FILE_ENCRYPT_FAILED or FILE_DECRYPT_FAILED status
 * events whose level names the reason.
 */
package com.telvator.FairwayAndroid;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.adobe.fre.FREContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypter
{
	/**
	 * The first byte of every file Encrypt writes. Decrypt rejects any file whose first byte
	 * differs, so changing this value makes earlier files fail with VERSION_ERROR.
	 */
	static byte s_version = 17;

	FileEncrypter(FREContext context,String fileName,String data,String key)
	{
		m_key = key;
		m_Data = data;
		m_fileName = fileName;
		m_context = context;
		// The activity is captured now because the background task opens the output file through
		// it.
		m_activity = m_context.getActivity();
	}

	// will return a 16, 24, or 32 length byte array 
	static byte[] fixUpKey(String key)
	{
		// getBytes uses the platform default charset, so the length checked below is in bytes, not
		// characters.
		byte[] ba = key.getBytes();
		// A 5-byte key keeps its bytes and fills positions 5 to 15 with the values 5 to 15. A
		// 20-byte or 40-byte key is cut to its first 16 bytes. Keys of exactly 16, 24 or 32 bytes
		// keep their content.
		if(ba.length < 16)
		{
			int oldLength = ba.length; 
			byte[] tmp = new byte[16];
			int i;
			
			for(i = 0; i < oldLength; ++i)
			{
				tmp[i] = ba[i];
			}
			
			for(i = oldLength; i < 16; ++i)
			{
				tmp[i] = (byte)i;
			}
			
			ba = tmp;
		}
		else if(ba.length != 24 && ba.length != 32)
		{
			byte[] tmp = new byte[16];
			for(int i = 0; i < 16; ++i)
			{
				tmp[i] = ba[i];
			}
			
			ba = tmp;
		}
		
		return ba;
	}
	
	String Decrypt() 
	{
		// Blocks while another encrypt or decrypt holds the flag, so this never reads a file that
		// Encrypt's task is still writing.
		Start();
		
		String retVal = null;
		try 
		{
			byte[] key = fixUpKey(m_key);
			SecretKeySpec  secretKey = new SecretKeySpec (key, "AES");
			
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");  
			
			byte[] tmpBuffer = new byte[1024];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			FileInputStream fis = m_context.getActivity().openFileInput(m_fileName);
			
			// reading the version
			int version = fis.read();
			// An empty file gives -1 from read and also fails this check. This early return must
			// call Finished itself, or the flag would stay set and every later Start would wait
			// forever.
			if(version != s_version)
			{
				m_context.dispatchStatusEventAsync("FILE_DECRYPT_FAILED", "VERSION_ERROR");
				fis.close();
				Finished();
				return null;
			}
			
			int n; 

			// reading the encoded data   
			while ((n = fis.read(tmpBuffer)) > 0)
			{
				// Collects everything after the version byte in 1024-byte chunks; read returns -1
				// at end of file, which ends the loop.
				buffer.write(tmpBuffer, 0, n);
			}
			
			fis.close();
	   
			// decrypting the data
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// getOutputSize gives an upper bound. Padding removal makes the real plaintext
			// shorter, which is why the counts returned by update and doFinal are summed.
			byte[] plainText = new byte[cipher.getOutputSize(buffer.size())];      
			int ptLength = cipher.update(buffer.toByteArray(), 0, buffer.size(), plainText, 0);  
			ptLength += cipher.doFinal(plainText, ptLength);  
			
			// only the decrypted bytes, not the rest of the output buffer
			retVal = new String(plainText, 0, ptLength);
      	} 
      	catch (FileNotFoundException e) 
      	{
      		// A missing file is reported as FILE_NOT_FOUND, and any other failure, such as a
      		// padding error, as GENERIC_ERROR; Decrypt then returns null.
      		m_context.dispatchStatusEventAsync("FILE_DECRYPT_FAILED", "FILE_NOT_FOUND");
      	} 
      	catch (Exception e) 
      	{
          	m_context.dispatchStatusEventAsync("FILE_DECRYPT_FAILED", "GENERIC_ERROR");
          	e.printStackTrace();
      	}     
   	
		// Reached on every path except the version check, which finishes on its own.
		Finished();
		return retVal;
	}

	void Encrypt() 
	{
		// Returns before the file is written. Completion is not reported, and failures arrive only
		// as FILE_ENCRYPT_FAILED events.
		new FileEncryptWriteTask().execute();
	}
	
	public class FileEncryptWriteTask extends AsyncTask<Void, Void, Boolean> 
	{
		protected Boolean doInBackground(Void... v) 
		{
			Start();
			
			try 
			{
				byte[] key = fixUpKey(m_key);
				SecretKeySpec  secretKey = new SecretKeySpec (key, "AES");
				
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC"); 
				
				// encryption pass
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				// Encoded with the default charset, matching the new String that Decrypt builds
				// from the plaintext.
				byte[] dataBytes = m_Data.getBytes();
				byte[] cipherText = new byte[cipher.getOutputSize(dataBytes.length)];        
				int ctLength = cipher.update(dataBytes, 0, dataBytes.length, cipherText, 0);  
				ctLength += cipher.doFinal(cipherText, ctLength);
				
				try (FileOutputStream fos = m_activity.openFileOutput(m_fileName, Context.MODE_PRIVATE))
				{
					// The version byte goes first, as Decrypt expects; try-with-resources closes
					// the stream even when a write throws.
					fos.write(s_version);
					fos.write(cipherText);
				} 
		    	catch (FileNotFoundException e) 
		    	{
		    		e.printStackTrace();
		    		m_context.dispatchStatusEventAsync("FILE_ENCRYPT_FAILED", "GENERIC_ERROR");
		    	}
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
				m_context.dispatchStatusEventAsync("FILE_ENCRYPT_FAILED", "GENERIC_ERROR");
			}
			
	    	Finished();
			// The task's Boolean result is always null.
			return null;
		}
	}

	// Decrypt on the caller's thread and Encrypt's task take the flag under the class lock, so
	// one waits until the other has finished with a file.
	private static synchronized void Start()
	{
		// Loops because notifyAll wakes every waiting thread and only the first to run again can
		// take the flag; the others find it set and wait again.
		while(m_processing)
		{
			try
			{
				FileEncrypter.class.wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		
		m_processing = true;
	}
	
	private static synchronized void Finished()
	{
		// Must follow every Start, on success or failure, or later callers block forever.
		m_processing = false;
		FileEncrypter.class.notifyAll();
	}

	/**
	 * Static, so it serialises encrypt and decrypt across all instances; it is read and written
	 * only under the class lock in Start and Finished.
	 */
	static boolean m_processing = false;
	
	/**
	 * The background write goes through this activity, while Decrypt asks the context for its
	 * activity again.
	 */
	Activity m_activity;
	FREContext m_context;
    String m_key;
    String m_Data;
    String m_fileName;
}
