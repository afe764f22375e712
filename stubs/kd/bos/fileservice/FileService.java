// Stand-in of the host platform's file service: files read by path.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    InputStream getInputStream(String path);
}
