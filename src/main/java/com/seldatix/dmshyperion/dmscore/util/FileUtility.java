package com.seldatix.dmshyperion.dmscore.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class FileUtility {

    /**
     * create zip file from other file.<br/>
     * this method will delete all files from contentFiles after create zip
     * sucessulf.
     *
     * @param contentFiles
     * @param zipFile      : toan bo path.
     * @param password
     * @return : path of the zip file.
     * @throws Exception
     */
    public static String createZipFile(ArrayList<File> contentFiles,
                                       String zipFile, String password) throws Exception {
        ZipOutputStream zos = null;
        try {
            List<File> files = contentFiles;
            zos = new ZipOutputStream(new FileOutputStream(
                    new File(zipFile)));

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            // A non-empty password turns on standard zip encryption. Otherwise entries are only
            // deflated.
            if (!StringUtil.isNullOrEmpty(password)) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(password);
            }
            // Now add files to the zip file
            for (File file : files) {
                FileInputStream inputStream = new FileInputStream(file);
                zos.putNextEntry(file, parameters);
                zos.write(toByteArray(inputStream));
                zos.closeEntry();
                inputStream.close();
            }
            zos.finish();
        } catch (Exception f) {
            throw f;
        } finally {
            if (zos != null) {
                zos.close();
            }
        }

        //clear file
        for (File file : contentFiles) {
            if (file != null) {
                file.delete();
            }
        }
        return zipFile;
    }

    /**
     * create zip file from other file.<br/>
     * this method will delete contentFile after create zip
     * sucessulf.
     *
     * @param contentFile
     * @param zipFile     : toan bo path.
     * @param password
     * @return : path of the zip file.
     * @throws Exception
     */
    public static String createZipFile(File contentFile, String zipFile, String password)
            throws Exception {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(new File(zipFile)));

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);

            if (password != null && !password.trim().equals("")) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(password);
            }
            // Now add files to the zip file
            FileInputStream fileInputStream = new FileInputStream(contentFile);
            zos.putNextEntry(contentFile, parameters);
            writeFileMultiPart(fileInputStream, zos);

            zos.closeEntry();
            fileInputStream.close();
            zos.finish();
        } catch (Exception f) {
            throw f;
        } finally {
            if (zos != null) {
                zos.close();
            }
        }

        //clear file
        if (contentFile != null) {
            contentFile.delete();
        }
        return zipFile;
    }

    /**
     * get byte array from input stream
     *
     * @param is
     * @return
     * @throws IOException
     */
    private static byte[] toByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int nRead;
        byte[] buffer = new byte[1024];
        while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
            bytes.write(buffer, 0, nRead);
        }

        bytes.flush();
        return bytes.toByteArray();
    }

    private static void writeFileMultiPart(FileInputStream source, ZipOutputStream zos) throws Exception {
        int nRead = 0;
        // 8 KB per read. The last chunk writes only nRead bytes.
        int CHUNK_SIZE = 1024 * 8;
        byte[] buffer = new byte[CHUNK_SIZE];
        while ((nRead = source.read(buffer, 0, CHUNK_SIZE)) != -1) {
            zos.write(buffer, 0, nRead);
        }


    }

}
