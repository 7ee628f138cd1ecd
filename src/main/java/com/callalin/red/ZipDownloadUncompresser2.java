/*
 * Downloads a file over HTTP into external storage, optionally under a subdirectory, then opens it
 * as a zip archive and extracts it one entry per call while tracking progress counters. The run
 * method drives the calls in the required order: open and download, extract repeatedly until no
 * entries remain or an error occurs, then close, which deletes the downloaded archive. Download,
 * extraction and cleanup share the zip handle, the entry enumeration, the target directory and the
 * 64 KiB buffer. Other threads can poll progress through the getters and the volatile state.
 */
package com.callalin.red;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipDownloadUncompresser2 extends Thread{
	final static String TAG="ZipDownUncomp2";
	
	ZipFile			zipFile=null;
	Enumeration<? extends ZipEntry> entries=null;
	String			zipName=null;
	/**
	 * Reused for the 4-byte size prefix, the download copy and every entry copy, so only one
	 * operation may use it at a time.
	 */
	byte[]			buf=new byte[65536];
	String			baseDirectory=null;
	String workURL;
	String workDir;
	
	/**
	 * Number of entries reported by the zip, directories included, while loadedCnt counts only
	 * extracted files.
	 */
	int streamCnt=0;
	int loadedCnt=0;
	/**
	 * Big-endian size read from the first four stream bytes, or 0 when the stream has no such
	 * prefix.
	 */
	int streamSize=0;
	int loadedSize=0;
	
	final static int STATE_ERROR	=-1;
	final static int STATE_CREATE	= 0;
	final static int STATE_NONE		= 1;
	final static int STATE_RUNNING	= 2;
	final static int STATE_END		= 3;
	
	int iNo=0;
	/**
	 * Written by the worker thread and polled by other threads through getThisState.
	 */
	volatile int state=STATE_NONE;
	
	public ZipDownloadUncompresser2(int no, String downloadURL, String baseDir)
	{
		iNo=no;
		workURL = downloadURL;
		workDir = baseDir;
	}
	
	public int OpenHttpData_intoSD(String downloadURL)
	{
		return this.OpenHttpData_intoSD(downloadURL, null);
	}
	/**
	 * Returns 0 once the archive is downloaded and opened, or -1 after logging the stage reached
	 * in debugCount.
	 */
	public int OpenHttpData_intoSD(String downloadURL, String baseDir)
	{
		int ret=-1;
		int debugCount=0;
		HttpURLConnection http=null;
		InputStream in=null;
		FileOutputStream fos=null;
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;

		debugCount=1;
		try{
			URL url=new URL(downloadURL);
			http=(HttpURLConnection)url.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			in=http.getInputStream();
			
			debugCount=0x00002000;
			// When a size prefix is present, these four bytes are consumed here and never reach
			// the saved file, so the file holds only the zip data.
			in.read(buf,0,4);
			bais=new ByteArrayInputStream(buf);
			dis=new DataInputStream(bais);
			streamSize=dis.readInt();
			dis.close();
			bais.close();
			
			// stream starts directly with a zip local header ("PK\3\4"), so no size prefix: reconnect
			if( streamSize==0x504B0304 )
			{
				DebugLog.w(TAG, "StreamSize is not found:"+String.format("0x%08x",streamSize));
				in.close();
				in=null;
				http.disconnect();
				http=null;
				
				http=(HttpURLConnection)url.openConnection();
				http.setRequestMethod("GET");
				http.connect();
				in=http.getInputStream();			
				streamSize=0;
			}			

			debugCount=0x00003000;
			baseDirectory=Environment.getExternalStorageDirectory().getPath();
			if(baseDir!=null && baseDir!="")
			{
				File file=new File(baseDirectory, baseDir);
				if(!file.exists())
				{
					file.mkdir();
				}
				baseDirectory=baseDirectory+"/"+baseDir;
			}
			
			debugCount=0x00004000;
			int idx=downloadURL.lastIndexOf("/");
			// The substring keeps the leading slash, so a URL ending in /data.zip yields zipName
			// /data.zip, which is appended to baseDirectory as is.
			zipName=downloadURL.substring(idx);
			String filename=baseDirectory+zipName;
			fos=new FileOutputStream(filename);
			
			debugCount=0x00005000;
			while(true){
				int ret2=in.read(buf);
				if(ret2<=0)
					break;
				fos.write(buf,0,ret2);
			}
			
			debugCount=0x00006000;
			fos.flush();
			fos.close();
			fos=null;
			
			in.close();
			in=null;
			http.disconnect();
			http=null;

			debugCount=0x00007000;
			zipFile=new ZipFile(filename);
			entries=zipFile.entries();
			streamCnt=zipFile.size();
			loadedCnt=0;
			loadedSize=0;
			ret=0;
		}
		catch (Exception e) {
			String outPut = "OpenHttpData_intoSD Error:"+String.format("0x%08x",debugCount);
			DebugLog.e(TAG,outPut);
			DebugLog.e(TAG,e.getMessage());
		}
		finally {
			try{
				if (fos!=null) {fos.close();}
				if (dis!=null) {dis.close();}
				if (bais!=null) {bais.close();}
				if (in!=null) {in.close();}
				if (http != null) {http.disconnect();}
			}
			catch (Exception  e) {}
		}
		return ret;
	}

	/**
	 * Returns 1 after writing one file entry, 0 when the enumeration is exhausted, and -1 on
	 * failure or if no archive is open, so callers loop until 0.
	 */
	public int SaveHttpData_intoSD()
	{
		int ret=-1;
		ZipEntry ze=null;
		InputStream in=null;
		FileOutputStream fos=null;
		int debugCount=0;

		if (zipFile!=null && entries!=null) {
			try
			{
				while( true )
				{
					// The high bits name the step and the low bits the index of the file being
					// extracted, which the error log prints.
					debugCount=0x00020000+loadedCnt;
					if(!entries.hasMoreElements())
					{
						loadedSize=streamSize;
						ret=0;
						break;
					}
					ze=entries.nextElement();
					
					debugCount=0x00030000+loadedCnt;
					if( ze.isDirectory() )
					{
						continue;
					}

					debugCount=0x00040000+loadedCnt;
					String entryPath=baseDirectory+"/"+ze.getName();
					// reject entries that would be written outside the target directory
					String basePath=new File(baseDirectory).getCanonicalPath()+File.separator;
					if(!new File(entryPath).getCanonicalPath().startsWith(basePath))
						throw new IOException("Invalid zip entry");
					
					in=zipFile.getInputStream(ze);
					// Creates the parent folders for nested entries, because FileOutputStream does
					// not create them.
					new File(entryPath).getParentFile().mkdirs();
					fos=new FileOutputStream(entryPath);
					// local file header size (30 bytes + name) added to the compressed size
					int sum=ze.getName().length()+30;
					
					debugCount=0x00050000+loadedCnt;
					while(true){
						int ret2=in.read(buf);
						if(ret2<0)
							break;
						fos.write(buf,0,ret2);
					}
					
					debugCount=0x00060000+loadedCnt;
					fos.flush();
					fos.close();
					fos=null;
					
					in.close();
					in=null;

					debugCount=0x00070000+loadedCnt;
					loadedCnt++;
					// For an entry named a/b.txt (7 characters) with 100 compressed bytes, this
					// adds 137.
					loadedSize+=(ze.getCompressedSize()+sum);

					debugCount=0x00080000+loadedCnt;
					ret=1;
					break;
				}
			}
			catch (Exception e) {
				String outPut = "SaveHttpData_intoSD Error:";
				if(ze!=null)
					outPut = outPut + ze.getName();
				outPut = outPut + ":" + String.format("0x%08x",debugCount);
				DebugLog.e(TAG,outPut);
				DebugLog.e(TAG,e.getMessage());
			}
			finally {
				try {
					if ( fos!=null )		{fos.close();}
					if ( in!=null )			{in.close();}
				}
				catch (Exception e) {}
			}
		}
		else
		{
			DebugLog.e(TAG,"Open Zip File Error");
		}
		return ret;
	}

	public void CloseHttpData_intoSD()
	{
		try {
			if (zipFile!=null) {zipFile.close();}
			zipFile=null;
			entries=null;

			// Deletes only the downloaded archive; extracted files stay in place. loadedCnt and
			// loadedSize are not reset, so their final values stay readable.
			deleteFile(new File(baseDirectory,zipName));
			baseDirectory="";
			streamCnt=0;
			streamSize=0;
		}
		catch (Exception e) {
		}
	}

	public int getStreamCnt()		{return streamCnt;}
	public int getStreamSize()		{return streamSize;}
	public int getLoadedCnt()		{return loadedCnt;}
	public int getLoadedSize()		{return loadedSize;}

	/**
	 * Deletes children depth first and stops at the first failure, returning false and leaving the
	 * remaining items in place.
	 */
	public boolean deleteFile(File dir)
	{
		if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return dir.delete();
	}

	@Override
	public void run()
	{
		int flg;
		
		state=STATE_RUNNING;
		// The return value is ignored: on failure zipFile stays null, so the first extraction call
		// returns -1 and takes the error path.
		OpenHttpData_intoSD(workURL, workDir);
		
		do{
			flg=SaveHttpData_intoSD();
			if(flg<0)
			{
				DebugLog.e(TAG, "CHECK:ERROR");
				state=STATE_ERROR;
				CloseHttpData_intoSD();
				return;
			}
		}while(flg!=0);

		CloseHttpData_intoSD();
		state=STATE_END;
	}
	
	public int getThisNo()
	{
		return iNo;
	}
	
	public int getThisState()
	{
		return state;
	}
}
