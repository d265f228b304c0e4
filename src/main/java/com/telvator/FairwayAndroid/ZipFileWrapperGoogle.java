/*
 * Indexes a zip held in an ordinary file so its entries can be read in place through a
 * RandomAccessFile descriptor. ZipFile supplies the entry list. m_file, kept open for getFD, is
 * used to read each entry's local header.
 */
package com.telvator.FairwayAndroid;

import android.content.res.AssetManager;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipFileWrapperGoogle extends ZipFileWrapper
{
	RandomAccessFile m_file;

	@Override
	public boolean init(AssetManager assets, String fileName) 
	{
		m_fileName = fileName;
		m_entries = new HashMap<String, ZipWrapperEntry>();
	    boolean bSuccess = true;
		try
		{

            m_file = new RandomAccessFile(fileName, "r");
			ZipFile zipFile = new ZipFile(fileName);
	       
			try
			{
				Enumeration<? extends ZipEntry> zentries = zipFile.entries();
				ZipEntry ze;
      
				// Same arithmetic starting from 0, with the extra length read from each local
				// header, which may differ from the central one. For example, "b.ogg" with no
				// extra puts its data at 35.
				int headerOffset = 30;
				int offset = 0;
				long filesize = 0;
				long extra = 0;
				while(zentries.hasMoreElements())
				{
					ze = zentries.nextElement();
					// Here offset is the start of the current local header, so seeking 28 bytes
					// past it lands on the extra-length field. That field is read as two
					// little-endian bytes.
					m_file.seek(offset + 28);
					extra = m_file.read() | (m_file.read() << 8);
					offset += ze.getName().length() + headerOffset + extra;
					filesize = 0;
					if(!ze.isDirectory())
					{
						filesize = ze.getCompressedSize();
					}
					
					ZipWrapperEntry newEntry = new ZipFileWrapper.ZipWrapperEntry();
					newEntry.m_offset = offset;
					newEntry.m_length = ze.getSize();
					// Moves offset to the next local header. For example, data at 35 with 100
					// compressed bytes puts the next header at 135.
					offset += filesize;
					
					m_entries.put(ze.getName().toLowerCase(), newEntry);
				}
			}
			finally 
			{
				zipFile.close();
			}
		}
		catch(Exception e)
		{
		    bSuccess = false;
			e.printStackTrace();
		}
		
        
		return bSuccess;
	}

	
	
	@Override
	public FileDescriptor getFD(String entry) 
	{
		FileDescriptor fd = null;
		try
		{
            fd = m_file.getFD();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        
		return fd;
	}

}
