/*
 * Holds a byte array by reference in its public Buffer field.
 */
package com.lorvimex.androidplugin.utils;

public class FileObject {
    public byte[] Buffer;

    public FileObject(byte[] buffer){
        Buffer = buffer;
    }
}
