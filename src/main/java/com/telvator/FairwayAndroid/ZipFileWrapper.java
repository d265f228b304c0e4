/*
 * Base class for the zip indexers. Subclasses fill m_entries in init with each entry's data offset
 * and uncompressed size, keyed by lower-cased entry name.
 */
package com.telvator.FairwayAndroid;

import android.content.res.AssetManager;

import java.io.FileDescriptor;
import java.util.Map;

public class ZipFileWrapper 
{
    protected Map<String, ZipWrapperEntry> m_entries;
    public boolean init(AssetManager assets, String fileName)
    {
        return false;
    }
    
    public FileDescriptor getFD(String entry)
    {
        return null;
    }
    
    public String m_fileName;
    
    /**
     * Lower-cases the name to match the keys init stores. Returns -1 for an unknown entry.
     */
    public long getOffset(String entryName )
    {
        entryName = entryName.toLowerCase();
        if(m_entries.containsKey(entryName))
            return  m_entries.get(entryName).m_offset;
        else
            return -1;
    }
    
    /**
     * Same lookup as getOffset, returning the uncompressed size instead.
     */
    public long getLength(String entryName )
    {
        entryName = entryName.toLowerCase();
        if(m_entries.containsKey(entryName))
            return  m_entries.get(entryName).m_length;
        else
            return -1;
    }
    
    class ZipWrapperEntry
    {
        long m_offset;
        long m_length;
    }
}
