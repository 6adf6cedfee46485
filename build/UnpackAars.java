/*
 * Extracts the .class files from Android library archives into class folders for the build. main
 * reads its arguments as pairs of archive folder and class folder. For each .aar file in the first
 * folder it reads each nested jar (classes.jar, or a jar under libs/) fully into memory. It then
 * passes that jar to unpack, which streams the jar's class entries into the second folder.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Unpacks the classes of each AAR in a folder (classes.jar and libs/*.jar) into a class folder; args: (aarDir classDir)... */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // The test i + 1 < args.length drops a trailing unpaired argument; with three arguments,
        // only the pair at 0 and 1 is used.
        for (int i = 0; i + 1 < args.length; i += 2) {
            File[] aars = new File(args[i]).listFiles((d, n) -> n.endsWith(".aar"));
            // listFiles gives null when the path is not a readable folder, so that pair is
            // skipped.
            if (aars == null) continue;
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry jar : java.util.Collections.list(zip.entries())) {
                        String n = jar.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unpack(zip.getInputStream(jar).readAllBytes(), new File(args[i + 1]));
                        }
                    }
                }
            }
        }
    }

    private static void unpack(byte[] jar, File dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                File out = new File(dest, e.getName());
                // Entry names are relative paths such as a/b/C.class, so the package folders are
                // created first.
                out.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a later jar overwrite a class of the same name, so the
                // archive processed last wins; the copy reads only the current entry's bytes.
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
