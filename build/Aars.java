// Build step, run by exec-maven-plugin before javac: Maven puts no AAR on a class path, so this unpacks every AAR
// (classes into target/classes, test-only ones into target/test-classes), jetifies those still on the old support
// library, links src/main/res with the AARs' res through Debian's aapt v1, writes com.obrazo.R, com.obrazo.ping.R and
// one R per library package, and tells Robolectric where the manifest and the resource apk are.
// Arguments: project dir, framework-res.apk, runtime AARs, test AARs (path lists). Skips all when nothing changed.

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs as a plain main with static helpers and no instance state; each run either rebuilds all
 * outputs under target or returns early.
 */
public class Aars {
    static final String APP_PACKAGE = "com.obrazo";
    /**
     * Each package listed here gets a byte-for-byte copy of the app's generated R.java with only
     * the package line swapped, so both classes carry the same ids.
     */
    static final String[] APP_R_COPIES = {"com.obrazo.ping"};

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String frameworkRes = args[1];
        List<Path> runtime = paths(args[2]);
        // The fourth argument is optional; without it there are no test AARs.
        List<Path> testOnly = paths(args.length > 3 ? args[3] : "");
        // An AAR on both lists is treated as runtime only, so its classes go to target/classes and
        // its resources are linked.
        testOnly.removeAll(runtime);
        Path target = base.resolve("target");
        Path work = target.resolve("aar");
        Path rDir = target.resolve("generated-sources/r");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        String fingerprint = fingerprint(base, String.join("|", args));
        Path fingerprintFile = work.resolve("fingerprint");
        // A matching fingerprint is not enough on its own, because target/classes can be emptied
        // while target/aar survives; the androidx directory there shows the unpacked classes are
        // still present.
        if (Files.exists(fingerprintFile) && Files.readString(fingerprintFile).equals(fingerprint)
                && Files.exists(target.resolve("classes/androidx"))) {
            System.out.println("AARs and resources unchanged");
            return;
        }
        // The work and R directories are wiped so unpacked files or R classes of AARs dropped
        // since the last run cannot linger; target/classes is not wiped, and copyClasses never
        // overwrites what is already there.
        delete(work);
        delete(rDir);
        Files.createDirectories(work);
        Files.createDirectories(rDir);

        Map<Path, Path> unpacked = new LinkedHashMap<>();
        // The dependents-first order carries through: unpack copies classes first-copy-wins, and
        // the same order is kept in the LinkedHashMap that feeds the -S list and the asset copies
        // below.
        for (Path aar : dependentsFirst(runtime)) {
            // Jetifying happens before unpacking, so the classes, res and R.txt taken from an AAR
            // are already the rewritten ones.
            unpacked.put(aar, unpack(jetifyIfNeeded(aar, work), work, target.resolve("classes")));
        }
        // Test-only AARs are neither jetified nor linked; only their classes are copied, into
        // test-classes.
        for (Path aar : testOnly) {
            unpack(aar, work, target.resolve("test-classes"));
        }

        Path assets = work.resolve("assets");
        // The app's assets are copied first, and copyTree never overwrites, so an app asset beats
        // an AAR asset with the same path.
        copyTree(base.resolve("src/main/assets"), assets);
        // -m writes R.java under package directories in -J, --output-text-symbols puts R.txt into
        // work (read back below), and --auto-add-overlay lets later -S directories add new
        // resources, not only override existing ones.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", rDir.toString(),
                "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : unpacked.values()) {
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            copyTree(dir.resolve("assets"), assets);
        }
        // The assets directory exists only if some asset was copied, so -A is passed only then.
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A failing aapt aborts before the fingerprint is written, so the next run starts over.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // aapt names this file after the manifest's package, which is expected to equal
        // APP_PACKAGE.
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        String appRSource = Files.readString(appR);
        for (String copy : APP_R_COPIES) {
            write(rDir.resolve(copy.replace('.', '/') + "/R.java"),
                    appRSource.replace("package " + APP_PACKAGE + ";", "package " + copy + ";"));
        }
        // The app's R.txt holds the final ids; library R classes below take their values from it.
        Map<String, String> symbols = symbols(work.resolve("R.txt"));
        // Sorted by package so the output is stable; two AARs with the same manifest package merge
        // into one R.
        Map<String, Set<String>> libraries = new TreeMap<>();
        for (Path dir : unpacked.values()) {
            Path rTxt = dir.resolve("R.txt");
            // An AAR needs both R.txt and a manifest to get its own R; one whose package equals
            // the app's is skipped because the app R already covers it.
            if (Files.exists(rTxt) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                String pkg = attribute(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
                if (pkg != null && !pkg.equals(APP_PACKAGE)) {
                    libraries.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(symbols(rTxt).keySet());
                }
            }
        }
        for (Map.Entry<String, Set<String>> library : libraries.entrySet()) {
            writeR(rDir, library.getKey(), library.getValue(), symbols);
        }

        // Properties syntax treats backslash and colon specially, hence escape on the paths.
        write(target.resolve("test-classes/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + escape(manifest) + "\n"
                        + "android_resource_apk=" + escape(work.resolve("resources.ap_")) + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
        // Written last, so any failure earlier leaves the old fingerprint (or none) and forces a
        // full rerun.
        Files.writeString(fingerprintFile, fingerprint);
    }

    static List<Path> paths(String list) {
        // Blank entries are dropped, so an empty string gives an empty list.
        List<Path> result = new ArrayList<>();
        for (String p : list.split(File.pathSeparator)) {
            if (!p.isBlank()) {
                result.add(Path.of(p));
            }
        }
        return result;
    }

    /** Orders the AARs so that each comes before the ones its POM depends on: its resources then win. */
    static List<Path> dependentsFirst(List<Path> aars) throws IOException {
        Map<String, Path> byArtifact = new LinkedHashMap<>();
        for (Path aar : aars) {
            // Artifact ids come from the Maven repository layout artifact/version/file: a path
            // ending appcompat/<version>/appcompat-<version>.aar gives "appcompat".
            byArtifact.put(aar.getParent().getParent().getFileName().toString(), aar);
        }
        Map<Path, Set<Path>> dependencies = new LinkedHashMap<>();
        Pattern artifactId = Pattern.compile("<artifactId>([^<]+)</artifactId>");
        for (Path aar : aars) {
            Set<Path> deps = new LinkedHashSet<>();
            // The POM is expected next to the AAR under the same base name.
            Path pom = Path.of(aar.toString().replaceAll("\\.aar$", ".pom"));
            if (Files.exists(pom)) {
                String text = Files.readString(pom);
                int start = text.indexOf("<dependencies>");
                // Only artifactIds after the first dependencies tag count, which skips the
                // project's own id and its parent's; artifacts not among the given AARs and
                // self-references are ignored.
                Matcher m = artifactId.matcher(start < 0 ? "" : text.substring(start));
                while (m.find()) {
                    Path dep = byArtifact.get(m.group(1));
                    if (dep != null && !dep.equals(aar)) {
                        deps.add(dep);
                    }
                }
            }
            dependencies.put(aar, deps);
        }
        // Post-order visit puts dependencies before dependents; reversing puts dependents first.
        // With A depending on B: visit(A) adds B, then A, giving [B, A], reversed to [A, B].
        List<Path> dependenciesFirst = new ArrayList<>();
        Set<Path> visited = new LinkedHashSet<>();
        for (Path aar : aars) {
            visit(aar, dependencies, visited, dependenciesFirst);
        }
        List<Path> result = new ArrayList<>(dependenciesFirst);
        java.util.Collections.reverse(result);
        return result;
    }

    static void visit(Path aar, Map<Path, Set<Path>> dependencies, Set<Path> visited, List<Path> out) {
        // Marking on entry stops cycles; members of a cycle then keep the order in which they were
        // reached. get never returns null, since every AAR and every dependency is a key.
        if (visited.add(aar)) {
            for (Path dep : dependencies.get(aar)) {
                visit(dep, dependencies, visited, out);
            }
            out.add(aar);
        }
    }

    /** AARs still built on the old support library (android.support.*) are rewritten to androidx first. */
    static Path jetifyIfNeeded(Path aar, Path work) throws IOException {
        // Both forms are searched, slashes as in class references and dots as in names in XML or
        // text; each call opens a fresh stream because mentions consumes and closes it.
        if (!mentions(Files.newInputStream(aar), "android/support/".getBytes(StandardCharsets.UTF_8))
                && !mentions(Files.newInputStream(aar), "android.support.".getBytes(StandardCharsets.UTF_8))) {
            return aar;
        }
        // The rewritten AAR keeps its file name, so unpack still derives the same directory name
        // from it.
        Path out = work.resolve("jetified/" + aar.getFileName());
        Files.createDirectories(out.getParent());
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false,
                true, null).transform(Set.of(new FileMapping(aar.toFile(), out.toFile())), true);
        return out;
    }

    static boolean mentions(InputStream in, byte[] needle) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Each entry is read whole into memory; entries ending in .jar are searched
            // recursively as zips, other entries byte by byte.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] bytes = zip.readAllBytes();
                if (e.getName().endsWith(".jar") ? mentions(new java.io.ByteArrayInputStream(bytes), needle)
                        : indexOf(bytes, needle) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Naive search returning the first offset or -1: hay "abcd", needle "cd" fails at 0 and 1 and
     * returns 2. An empty needle returns 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Unpacks one AAR into work/name and copies the classes of its jars into classes (the first copy wins). */
    static Path unpack(Path aar, Path work, Path classes) throws IOException {
        Path dir = work.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) {
                    continue;
                }
                byte[] bytes = zip.readAllBytes();
                // Every file is kept under work/name, so res, assets, R.txt and
                // AndroidManifest.xml are there for the linking steps in main.
                write(dir.resolve(e.getName()), bytes);
                // Only the top-level classes.jar and jars directly under libs/ contribute classes.
                if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                    copyClasses(bytes, classes);
                }
            }
        }
        return dir;
    }

    static void copyClasses(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                // Module descriptors and signature files belong to the single jar and are left out
                // of the shared classes directory.
                if (e.isDirectory() || name.endsWith("module-info.class")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                Path out = classes.resolve(name);
                // First writer wins: an existing file, from an earlier AAR or an earlier run, is
                // kept, and the unread entry is skipped by getNextEntry.
                if (!Files.exists(out)) {
                    write(out, zip.readAllBytes());
                }
            }
        }
    }

    /** "type name" to the whole R.txt line, e.g. "attr foo" to "int attr foo 0x7f010000". */
    static Map<String, String> symbols(Path rTxt) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // Four parts at most, so a styleable array line "int[] styleable Foo { 0x7f010000,
            // 0x7f010001 }" keeps its whole brace list as the value; shorter lines are skipped,
            // and a repeated key keeps the later line.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                symbols.put(parts[1] + " " + parts[2], line);
            }
        }
        return symbols;
    }

    /** A library's R holds only its own symbols, with the app's final ids; symbols nothing defines are dropped. */
    static void writeR(Path rDir, String pkg, Set<String> keys, Map<String, String> symbols) throws IOException {
        // Nested classes sorted by type name; a key the app's R.txt lacks is skipped. "int[]
        // styleable Foo { 0x7f010000 }" becomes the field "public static final int[] Foo = {
        // 0x7f010000 };".
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : keys) {
            String line = symbols.get(key);
            if (line == null) {
                continue;
            }
            String[] parts = line.split(" ", 4);
            types.computeIfAbsent(parts[1], k -> new StringBuilder()).append("        public static final ")
                    .append(parts[0]).append(' ').append(parts[2]).append(" = ").append(parts[3]).append(";\n");
        }
        StringBuilder source = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            source.append("    public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("    }\n");
        }
        write(rDir.resolve(pkg.replace('.', '/') + "/R.java"), source.append("}\n").toString());
    }

    static String attribute(String xml, String name) {
        // The leading whitespace makes only an unprefixed attribute match, not, say, one written
        // as android:package; the first match wins and null means none.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String fingerprint(Path base, String args) throws IOException {
        StringBuilder all = new StringBuilder(args);
        // Only path, size and modification time of each file are hashed, and this build step
        // itself is included; AARs count only through their paths in the arguments.
        for (String part : new String[]{"src/main/res", "src/main/assets", "src/main/AndroidManifest.xml",
                "build/Aars.java"}) {
            Path p = base.resolve(part);
            if (Files.exists(p)) {
                try (Stream<Path> files = Files.walk(p)) {
                    // Sorted so the walk order does not change the fingerprint.
                    files.filter(Files::isRegularFile).sorted().forEach(f -> all.append('\n').append(f)
                            .append(' ').append(f.toFile().length()).append(' ').append(f.toFile().lastModified()));
                }
            }
        }
        // The total length is appended to the hash to make accidental matches less likely.
        return Integer.toHexString(all.toString().hashCode()) + ":" + all.length();
    }

    static String escape(Path p) {
        // Backslashes are doubled before colons are escaped; the other order would double the
        // backslashes just added. C:\x becomes C\:\\x.
        return p.toAbsolutePath().toString().replace("\\", "\\\\").replace(":", "\\:");
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source is a no-op; existing targets are never overwritten.
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (!Files.exists(out)) {
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void write(Path p, String text) throws IOException {
        write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    static void write(Path p, byte[] bytes) throws IOException {
        // Parent directories are created on demand, so callers never prepare them.
        Files.createDirectories(p.getParent());
        Files.write(p, bytes);
    }

    static void delete(Path p) throws IOException {
        if (Files.exists(p)) {
            try (Stream<Path> files = Files.walk(p)) {
                // Deepest paths first so each directory is empty when it is deleted; failed
                // deletes are silently ignored.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }
}
