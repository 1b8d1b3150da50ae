/*
 * Copies each entry of the jar named by the first argument into the folder named by the second,
 * keeping its path inside the jar. Directory entries and anything under META-INF are skipped.
 * Class files go through an ASM ClassRemapper on the way out, which rewrites each internal class
 * name that starts with a key of NAMES to the mapped prefix. All other files are written byte for
 * byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build helper run by android-res.sh (what Gradle's Jetifier does): unpacks a library's classes.jar into a
 * class folder, rewriting the old support library classes it uses to their AndroidX names, so that an
 * AppCompat screen of that library runs on the AndroidX AppCompat the app links.
 * usage: java -cp asm.jar:asm-commons.jar Jetify.java classes.jar out-dir
 */
public class Jetify {

    /**
     * Prefixes are in internal slash form and kept in insertion order, so the first key a name
     * starts with wins. Keys ending in a slash move a whole package; the others move one class
     * name and every name that continues it.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("android/support/annotation/", "androidx/annotation/");
        NAMES.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
        NAMES.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        NAMES.put("android/support/v7/app/", "androidx/appcompat/app/");
        NAMES.put("android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar");
    }

    public static void main(String[] args) throws IOException {
        Remapper androidx = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : NAMES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        // Example: android/support/v7/widget/Toolbar$OnMenuItemClickListener
                        // matches the Toolbar key, keeps its suffix, and becomes
                        // androidx/appcompat/widget/Toolbar$OnMenuItemClickListener.
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                // A name with no matching prefix, such as java/lang/String, comes back unchanged.
                return name;
            }
        };
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Directories need no copy because createDirectories builds every parent as files
                // are written.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole entry is read into memory first, since ClassReader works on the
                    // complete byte array.
                    in.transferTo(out);
                    bytes = out.toByteArray();
                }
                if (entry.getName().endsWith(".class")) {
                    // With flags 0 on both reader and writer, max stack, locals and frames are
                    // copied as read, with their names remapped, rather than recomputed. No
                    // referenced class has to be loaded.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, androidx), 0);
                    bytes = writer.toByteArray();
                }
                Path target = Paths.get(args[1], entry.getName());
                // An entry such as a/b/C.class needs a/b under the output folder; Files.write then
                // creates or overwrites the file.
                Files.createDirectories(target.getParent());
                Files.write(target, bytes);
            }
        }
    }
}
