/*
 * Finds the jar on the class path by a class it contains, then copies every entry into the jar
 * named by the first argument. Each .class entry goes through rewrite, where a ClassRemapper
 * renames types through map and string constants through mapValue, and the visitor behind it
 * replaces one method's body. All other entries are copied byte for byte.
 */
package kae;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Copies the kotlin-android-extensions jar found on this class path, relocating the shaded
 * org.jetbrains.kotlin.com.intellij names to com.intellij (the compiler that kotlin-maven-plugin
 * runs) and emptying AndroidComponentRegistrar$Companion.reportRemovedError.
 */
public class Patch {
    /**
     * Internal, slash-separated form of the prefix, since map receives internal names.
     */
    private static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        String marker = "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar.class";
        // A resource inside a jar resolves to a jar:file:…!/entry URL, and getPath leaves
        // "file:/dir/x.jar!/org/…". The next line cuts off "file:" and everything from "!/", which
        // gives "/dir/x.jar".
        String jar = Patch.class.getClassLoader().getResource(marker).getPath();
        jar = jar.substring("file:".length(), jar.indexOf("!/"));
        Files.createDirectories(Paths.get(args[0]).getParent());
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(jar)));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[0])))) {
            Remapper remapper = new Remapper() {
                @Override
                public String map(String name) {
                    return name.startsWith(SHADED) ? "com/intellij/" + name.substring(SHADED.length()) : name;
                }

                @Override
                public Object mapValue(Object value) {
                    if (value instanceof String && ((String) value).startsWith("org.jetbrains.kotlin.com.intellij.")) {
                        // Rewrites dotted names held in constants. For example,
                        // "org.jetbrains.kotlin.com.intellij.X" loses its "org.jetbrains.kotlin."
                        // prefix and becomes "com.intellij.X".
                        return ((String) value).substring("org.jetbrains.kotlin.".length());
                    }
                    // Types, handles and other values go to the default mapping, which applies map
                    // to the names they contain.
                    return super.mapValue(value);
                }
            };
            // Only each entry's name is carried into the new ZipEntry. Time and other fields take
            // their defaults.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    bytes = rewrite(bytes, remapper);
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static byte[] rewrite(byte[] bytes, Remapper remapper) {
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(0);
        // The check uses the class name as read, before remapping, and matches on the end of the
        // name only.
        boolean companion = reader.getClassName().endsWith("AndroidComponentRegistrar$Companion");
        ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                // The writer's visitor is taken first so the method stays in the output with its
                // access flags, descriptor and exceptions unchanged.
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                if (companion && name.equals("reportRemovedError")) {
                    // The new body is a single RETURN, which is valid only for a void method.
                    // Returning null means the original instructions never reach mv, so they are
                    // dropped.
                    mv.visitCode();
                    mv.visitInsn(Opcodes.RETURN);
                    // Because the writer uses flags 0, these sizes are written as given. Max
                    // locals 4 must cover the receiver and every parameter slot.
                    mv.visitMaxs(0, 4);
                    mv.visitEnd();
                    return null;
                }
                return mv;
            }
        };
        // The ClassRemapper renames names before they reach the visitor. It maps only type names,
        // so the method name compared above stays the same.
        reader.accept(new ClassRemapper(visitor, remapper), 0);
        return writer.toByteArray();
    }
}
