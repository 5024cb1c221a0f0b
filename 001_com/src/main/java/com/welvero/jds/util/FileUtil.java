/*
 * Saves a string to a fixed file name and reads it back. saveName writes to the app's private
 * storage, and saveNameToSDCard writes to the root of external storage. getName reads only the
 * private copy, so a value saved only to external storage is never read back. Both directions use
 * the platform default charset, so a round trip keeps the text as long as that charset does not
 * change.
 */
package com.welvero.jds.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

	private Context content;
  
    public FileUtil(Context content) {   
    	this.content=content;
    }  
  
    public void saveName(String name) throws Exception {   
        // MODE_PRIVATE replaces the file's contents on each save rather than appending to them.
        FileOutputStream outStream = this.content.openFileOutput("test.txt",Context.MODE_PRIVATE);  
        outStream.write(name.getBytes());  
        outStream.close();  
    } 
    
    /**
     * 保存到SD中
     * @param name
     * @throws Exception
     */
    public void saveNameToSDCard(String name) throws Exception { 
    	// Uses the same file name at the root of external storage, replacing any file already
    	// there.
    	File file=new File(Environment.getExternalStorageDirectory(),"test.txt");
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(name.getBytes());  
        outStream.close();  
    } 
    
  
    public String getName() throws Exception {
    	// openFileInput throws FileNotFoundException if saveName has never run, and getName passes
    	// that exception on to its caller.
    	FileInputStream inStream=this.content.openFileInput("test.txt");  
        ByteArrayOutputStream outStream=new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];  
        int len = 0;  
        // Copies the file in chunks of up to 1024 bytes until read returns -1, so a file of any
        // length is read in full.
        while((len=inStream.read(buffer))!=-1){   
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        inStream.close();
        byte[] data = outStream.toByteArray();
        String name = new String(data);  
        return name;  
    }  
 
}
