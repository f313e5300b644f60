/*
 * Stream helpers: readByteFull calls InputStream.read repeatedly until the array is full or the
 * stream ends, and close flushes a Flushable before closing, printing any IOException instead of
 * throwing it.
 */
package com.fendabex.comlib.help;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public class IOHelp {
	/**
	 * Returns the count actually read. Example: a 10-byte array and a 6-byte stream reach 6, then
	 * read returns -1, the loop ends and 6 is returned.
	 */
	public  static int readByteFull(InputStream is,byte[] outbyte) throws IOException {
		 int residue=outbyte.length;
		 int readsize=0;
		 int off=0;
		 int curRead=0;
		 do
		 {
			 curRead=is.read(outbyte,off,residue);
			 if(curRead==-1){
				 break;
			 }
			 readsize+=curRead;
			 residue=outbyte.length-readsize;
			 off+=curRead;
		 }while(residue!=0);
		 return readsize;
	}

	public static void close(Closeable c){
		if(c!=null) {
			try {
				if(c instanceof Flushable){
					((Flushable) c).flush();
				}
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
