/*
 * Extracts every entry of a zip archive into an output directory, reading entry names as UTF-8.
 * The output directory is created first, and its canonical path is used to reject any entry that
 * resolves outside it. Directory entries become directories. File entries are copied unless the
 * file already exists and overwriting is off.
 */
package com.bw.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@SuppressWarnings({ "unused", "unchecked" })
public class UnZipLib {
	/**
	 * 功能:解压缩文件到指定目录 
	 * @param zipfilename zip文件完全路径，如：c:/o/abc.zip
	 * @param outputdir 解压到路径
	 * @param isOverWrite 是否覆盖
	 * @return true:解压成功
	 * @throws ZipException 
	 * @throws IOException 
	 */
	public static boolean unZipToFolder(String zipfilename,String outputdir,boolean isOverWrite) throws ZipException, IOException{
        Log.i("unzip", "开始解压");
		File zipfile = new File(zipfilename);
		// A missing archive fails here, before any directory is created.
		if(!zipfile.exists()){
			throw new IOException("指定的解压文件不存在：\t"+ zipfilename);
		}
		
		String outputPath = outputdir+File.separator;
		FileUtils.forceMkdir(new File(outputPath));
		// The trailing separator keeps a sibling such as /d/out2 from matching the prefix /d/out.
		String canonicalOutputPath = new File(outputPath).getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipfile,"utf-8");
		
		try {
			Enumeration<ZipArchiveEntry> zipArchiveEntrys = zf.getEntries();  
            while (zipArchiveEntrys.hasMoreElements()) {  
            

                ZipArchiveEntry zipArchiveEntry = zipArchiveEntrys.nextElement();  
                // 拒绝解压到目标目录之外的条目
                String entryPath = new File(outputPath + zipArchiveEntry.getName()).getCanonicalPath();
                // Example: output /d/out and entry ../x resolve to /d/x, and /d/x/ does not start
                // with /d/out/, so extraction stops with IOException; files already written stay
                // on disk.
                if (!(entryPath + File.separator).startsWith(canonicalOutputPath)) {
                    throw new IOException("非法的压缩条目：\t" + zipArchiveEntry.getName());
                }
                if (zipArchiveEntry.isDirectory()) {  
                    FileUtils.forceMkdir(new File(outputPath + zipArchiveEntry.getName()+File.separator));//创建空目录
                }  
                else  
                {  
                        //判断文件是否存在
                        File file = new File(outputPath + zipArchiveEntry.getName());
                        // 不覆盖时保留已有的文件
                        if(file.exists() && !isOverWrite){
                                continue;
                        }
                        if(file.exists() && isOverWrite){
                                // Removes the old file before the entry is written again.
                                file.delete();
                        }
                    

                        InputStream in = zf.getInputStream(zipArchiveEntry);
                        // openOutputStream also creates any missing parent directories of the
                        // entry.
                        OutputStream out = FileUtils.openOutputStream(new File(outputPath + zipArchiveEntry.getName()));
                        try {
                                IOUtils.copy(in, out);
                        } finally {
                                // Both streams are closed even when the copy throws.
                                in.close();
                                out.close();
                        }
                    
                }
            }
		} finally {
			// The archive is closed whether extraction finishes or throws.
			zf.close();
		}
		// True is the only return value; every failure surfaces as an exception instead.
		return true;

	}

}
