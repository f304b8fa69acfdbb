/*
 * Stand-in for the BigNews patch tool (ha.excited.BigNews), which no registry serves. make() builds
 * the new file from the old file and a bsdiff patch, handing the work on to io.sigpipe:jbsdiff.
 */
package ha.excited;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class BigNews {

    /** Writes newPath from oldPath patched with patchPath; false when any step fails. */
    public static boolean make(String oldPath, String newPath, String patchPath) {
        File newFile = new File(newPath);
        try {
            byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
            byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
            File dir = newFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(newFile)) {
                Patch.patch(oldBytes, patchBytes, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            newFile.delete();
            return false;
        }
    }
}
