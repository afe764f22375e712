// Stand-in of the host platform's file service factory: the image service reads files under -Dhrcs.file.root (default: tmp/hrcs-files).
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class FileServiceFactory {

    private FileServiceFactory() {
    }

    public static FileService getImageFileService() {
        return path -> {
            File root = new File(System.getProperty("hrcs.file.root",
                    new File(System.getProperty("java.io.tmpdir"), "hrcs-files").getPath()));
            try {
                return new FileInputStream(new File(root, path));
            } catch (FileNotFoundException e) {
                throw new KDException(e, new ErrorCode("bos.file.notfound", "file not found: %s"), path);
            }
        };
    }
}
