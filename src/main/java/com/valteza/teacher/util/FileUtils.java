/*
 * File helpers for recursive delete, single-file zip, whole-file reads to Base64 or UTF-8 text,
 * and two unzip routines. Both unzip routines delete the archive once reading ends.
 * unzipEntryToFile writes entries to one fixed path, while unzipInBackground extracts on a new
 * thread into dirName and uses isInsideDir to skip entries whose resolved path falls outside it.
 * Most methods catch exceptions and log them or return an empty or null result; zipFile and
 * encodeFileToBase64 let them propagate.
 */
package com.valteza.teacher.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Handler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 类名:IO工具类
 **/
public class FileUtils {
    /**
     * 递归删除文件夹
     *
     * @param file
     */
    public static void deleteRecursively(File file) {
        // Failures are logged, not thrown, so a partly deleted tree is left as it is.
        try {
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    // Children are deleted first because File.delete only removes an empty
                    // directory.
                    File files[] = file.listFiles();
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            deleteRecursively(files[i]);
                        }
                        file.delete();
                    } else {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "FileUtils_error_1", e);
        }
    }

    /**
     * 方法扩展，把某文件压缩到另个文件
     *
     * @param sourceFile:源文件
     * @param desZipFile:输出
     * @throws IOException
     */
    public static void zipFile(File sourceFile, File desZipFile) throws IOException {

        // A missing source returns without touching the destination.
        if (!sourceFile.exists()) {
            return;
        }
        if (desZipFile.exists()) {
            desZipFile.delete();
        }
        desZipFile.createNewFile();

        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(desZipFile);
        ZipOutputStream zipOut = new ZipOutputStream(fos);
        String zipFileName = sourceFile.getName();
        // One entry named after the source file, with no directory part.
        zipOut.putNextEntry(new ZipEntry(zipFileName));
        int bytesRead;
        byte[] buffer = new byte[512];
        while ((bytesRead = fis.read(buffer)) != -1) {
            zipOut.write(buffer, 0, bytesRead);
        }
        // Closing the ZipOutputStream writes the archive's trailing directory, which a reader
        // needs to open the file.
        zipOut.close();
        fos.close();
        fis.close();
    }

    /**
     * 把文件已base64字符串的形式返回
     *
     * @param sourceFile
     * @return
     * @throws Exception
     */
    public String encodeFileToBase64(File sourceFile) throws Exception {
        // A null or missing file returns an empty string rather than throwing.
        if (sourceFile == null || !sourceFile.exists()) {
            return "";
        }
        FileInputStream fis = new FileInputStream(sourceFile);
        // The buffer is sized to the file length; Base64.DEFAULT breaks the output into lines.
        byte[] buffer = new byte[(int) sourceFile.length()];
        fis.read(buffer);
        fis.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * 读取文件内容并删除文件
     *
     * @param sourceFile
     * @return
     */
    public String readAndDeleteFile(File sourceFile) {
        String result = "";
        // A missing file returns an empty string and prints a console message.
        if (sourceFile != null && sourceFile.exists()) {
            byte[] byteBuffer = null;
            try {
                byteBuffer = new byte[(int) sourceFile.length()];
                InputStream inStream = new FileInputStream(sourceFile);
                inStream.read(byteBuffer);
                inStream.close();
                // Decoded as UTF-8; the file is deleted whether reading succeeds or fails.
                result = new String(byteBuffer, "utf-8");
                sourceFile.delete();
            } catch (Exception e2) {
                sourceFile.delete();
                return "";
            }
        } else {
            System.out.println("文件不存在:");
        }
        return result;
    }

    /**
     * 解压文件到当前文件夹指定的zip项
     *
     * @param zipFile
     * @param dirName
     * @param strEntry
     */
    public File unzipEntryToFile(File zipFile, String dirName, String strEntry) {
        File targetFile = null;
        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            // Every entry is written to the same path, dirName/strEntry.txt, so with several
            // entries the last one's content remains, and that path is returned.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[4096];
                    String strOutputEntry = dirName + "/" + strEntry + ".txt";
                    targetFile = new File(strOutputEntry);
                    File dir = new File(targetFile.getParent());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    dest = new BufferedOutputStream(fos, 4096);
                    while ((count = zis.read(data, 0, 4096)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
            zis.close();
            // The archive is deleted once all entries have been read.
            zipFile.delete();
        } catch (Exception e) {
            System.out.println("解压异常： " + e.toString());
            // Returns null if the archive cannot be opened or read.
            return null;
        }
        return targetFile;
    }

    /**
     * 后台运行
     *
     * @param zipFile
     * @param dirName
     */
    public void unzipInBackground(File zipFile, String dirName) {
        // Returns at once; the caller is not told when extraction finishes or whether it failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedOutputStream dest = null;
                    FileInputStream fis = new FileInputStream(zipFile);
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        try {
                            int count;
                            byte data[] = new byte[4096];
                            String name = entry.getName();
                            // The entry name is appended to dirName as is, so nested names create
                            // subdirectories below it.
                            String strOutputEntry = dirName + "/" + name;
                            File file = new File(strOutputEntry);
                            // Entries whose canonical path resolves outside dirName are skipped.
                            if (!isInsideDir(file, dirName)) {
                                continue;
                            }
                            File dir = new File(file.getParent());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            dest = new BufferedOutputStream(fos, 4096);
                            while ((count = zis.read(data, 0, 4096)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.flush();
                            dest.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                    zis.close();
                    zipFile.delete();
                } catch (Exception e) {
                    System.out.println("解压异常： " + e.toString());
                }
            }
        }).start();
    }

    public static void releaseHandler(Handler handler) {
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links. The trailing separator stops
     * sibling prefixes from matching, e.g. a base of /data/out/ does not match /data/out2/x.
     */
    private static boolean isInsideDir(File file, String dirName) throws IOException {
        String base = new File(dirName + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
