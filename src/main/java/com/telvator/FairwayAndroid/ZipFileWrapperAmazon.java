/*
 * Indexes a zip stored as an app asset so its entries can be read in place through one file
 * descriptor. init opens the asset twice: once as a descriptor kept for getFD, and once as a
 * stream that ZipInputStream walks to find where each entry's data starts. The walk begins at the
 * descriptor's start offset, so the offsets getOffset returns point into the underlying file, not
 * into the asset.
 */
package com.telvator.FairwayAndroid;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.apptentive.android.sdk.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileWrapperAmazon extends ZipFileWrapper 
{
    AssetManager m_AssetManager;
    String m_fileName;
    AssetFileDescriptor m_afd;
    
    @Override
    public boolean init(AssetManager assets, String fileName) 
    {
        m_fileName = fileName;
        m_AssetManager = assets;
        m_entries = new HashMap<String, ZipFileWrapper.ZipWrapperEntry>();
        boolean bSuccess = true;
        
        try 
        {
            // m_afd stays open for getFD, as one descriptor serves every entry.
            m_afd = assets.openFd(fileName);

            InputStream is = assets.open(fileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            
            long offset =  m_afd.getStartOffset();
            int headerOffset = 30;
            long len = 0;
            long filesize = 0;
            while ((ze = zis.getNextEntry()) != null) 
            {
                len = ze.getExtra() == null ? 0 : ze.getExtra().length;
                // Each local header is 30 fixed bytes, followed by the name and the extra field.
                // For example, with the asset starting at 1000, an entry named a.ogg with no extra
                // field has its data at 1035. If that entry is 200 bytes compressed, the next
                // header begins at 1235.
                offset += ze.getName().length() + headerOffset + len;
                filesize = 0;
                // Directories have no data, so for them the next header follows straight after the
                // current one.
                if(!ze.isDirectory())
                {
                    filesize = ze.getCompressedSize();
                }
                
                ZipFileWrapper.ZipWrapperEntry entry = new ZipFileWrapper.ZipWrapperEntry();
                entry.m_length = ze.getSize();
                entry.m_offset = offset;
                offset += filesize;
                
                m_entries.put(ze.getName().toLowerCase(), entry);

            }
            zis.close();
        } 
        catch (Exception e) 
        {
            // Returns false if opening or listing fails; entries read before the failure remain.
            bSuccess = false;
            e.printStackTrace();
        }
        
        return bSuccess;
    }
    
    /**
     * Looks up an entry by name in any letter case. An unknown name gets a new entry with offset
     * and length 0, which is stored, so later getOffset calls return 0 for it instead of -1.
     */
    ZipFileWrapper.ZipWrapperEntry cacheEntry(String entryName)
    {
        ZipFileWrapper.ZipWrapperEntry newEntry = null;
        String lowerCaseEntry = entryName.toLowerCase();
        if(m_entries.containsKey(lowerCaseEntry))
        {
            newEntry =  m_entries.get(lowerCaseEntry);
        }
        else
        {
            newEntry = new ZipFileWrapper.ZipWrapperEntry();
            m_entries.put(lowerCaseEntry, newEntry);
            Log.d("SoundManager", "couldn't find sound " + entryName);
        }   
        
        return newEntry;
    }
    
    /**
     * Returns the whole asset's descriptor, opened by init, and ignores the entry. Callers pair it
     * with getOffset.
     */
    @Override
    public FileDescriptor getFD(String entry) 
    {
        try
        {
            if(null != m_afd)
                return m_afd.getFileDescriptor();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return null;
    }   
}
