// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): an ActionScript
// ByteArray, whose "length" property sizes the buffer that acquire() exposes.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {
    private byte[] bytes = new byte[0];
    private ByteBuffer buffer;

    protected FREByteArray() {
        super(null);
    }

    public static FREByteArray newByteArray() {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String name, FREObject propertyValue) {
        super.setProperty(name, propertyValue);
        if (name.equals("length")) {
            byte[] resized = new byte[propertyValue.getAsInt()];
            System.arraycopy(bytes, 0, resized, 0, Math.min(bytes.length, resized.length));
            bytes = resized;
        }
    }

    public void acquire() {
        buffer = ByteBuffer.wrap(bytes);
    }

    public ByteBuffer getBytes() {
        return buffer;
    }

    public void release() {
        buffer = null;
    }

    /** The bytes as ActionScript reads them. */
    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        return new String(bytes);
    }
}
