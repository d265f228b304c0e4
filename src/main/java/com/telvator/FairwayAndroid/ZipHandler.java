/*
 * Callbacks a zip loader uses to pass entry bytes in chunks, report failure or completion, and ask
 * how many bytes are stored.
 */
package com.telvator.FairwayAndroid;

public interface ZipHandler 
{

    public int FileEntryLoaded(String FileName, String EntryName, byte[] bytes, int size, boolean bSend);
    public void FileEntryFailed(String FileName, String EntryName);
    public void FileEntrySuccess(String FileName, String EntryName);
    public int GetBytesStored(String entryName);
    

}
