// Points the support-library names in the given classes (SmartRefreshLayout 2.0.5 was built against them) at
// their androidx names, as the Android build's jetifier does. Usage: java -cp asm:asm-commons Jetify.java <dir>...
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * MAP is checked in order and the first matching prefix wins, so the ViewPager entry must stay
 * above the general android/support/v4/view/ entry. For example,
 * android/support/v4/view/ViewPager$OnPageChangeListener becomes
 * androidx/viewpager/widget/ViewPager$OnPageChangeListener, but with the two entries swapped it
 * would become androidx/core/view/ViewPager$OnPageChangeListener.
 */
public class Jetify {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper r = new Remapper() {
            @Override public String map(String name) {
                // Only the matched prefix is replaced and the rest of the name is kept. A name
                // that matches no entry comes back unchanged.
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        for (String dir : args) {
            List<Path> files = new ArrayList<>();
            // All paths are gathered and the walk's stream is closed before any file is rewritten,
            // so no file is overwritten while the directory is still being walked.
            try (var s = Files.walk(Paths.get(dir))) { s.filter(p -> p.toString().endsWith(".class")).forEach(files::add); }
            for (Path p : files) {
                ClassReader cr = new ClassReader(Files.readAllBytes(p));
                // With flags 0 the writer recomputes neither frames nor max sizes. Renaming types
                // changes no instructions, so the values read from the class are written back as
                // they are.
                ClassWriter cw = new ClassWriter(0);
                cr.accept(new ClassRemapper(cw, r), 0);
                // Each class file is overwritten in place, so running the tool twice is harmless:
                // a renamed name no longer starts with any support prefix.
                Files.write(p, cw.toByteArray());
            }
        }
    }
}
