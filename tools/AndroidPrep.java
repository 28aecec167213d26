/*
 * Runs as one preparation pass from main, which sets the shared static base and target paths that
 * every helper resolves against, so main must run before any of them. Source copying and clearing
 * the app's old classes happen on every run. Everything after that is skipped when a SHA-256 stamp
 * over the AARs, this tool's own source, the manifest, res and assets matches the one saved by the
 * last full run. A full run unpacks each AAR, gathering its package, R.txt lines, macros and
 * activities, then patches the library res trees and runs aapt. Library R classes are built only
 * afterwards, from the R.txt that aapt wrote, and the stamp is written last, so a run that throws
 * is repeated next time.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Prepares the Android side of the Maven build, run by exec-maven-plugin before compiling.
 *
 * <ol>
 *   <li>copies src/main/java into target/src-main, less the files that build-excludes.txt names, and
 *       drops the app's classes of an earlier build;
 *   <li>unzips the classes of every AAR (copied by maven-dependency-plugin into target/aars/main and
 *       target/aars/test) into target/classes or target/test-classes;
 *   <li>rewrites the AARs' resources into a form that Debian's aapt (v1) reads, and runs aapt on the
 *       app's manifest and res with them: the app's R (non-constant ids) and resources.ap_;
 *   <li>writes each library's R from its R.txt with the ids that aapt gave;
 *   <li>points Robolectric at the result (com/android/tools/test_config.properties).
 * </ol>
 *
 * Usage: java tools/AndroidPrep.java BASEDIR ANDROID_ALL_JAR
 */
public class AndroidPrep {
    /**
     * Passed to aapt as the -I base package, and dumped by publicAndroidAttrs to learn which
     * android: attributes to keep.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "io.legado.app";
    /**
     * Set at the start of main and read by every helper, so the helpers work only after main has
     * assigned them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        copySources();
        // the app's classes of an earlier build would stand beside the changed sources
        deleteTree(target.resolve("classes/io/legado"));
        // list sorts the AARs by path, which keeps the digest and the unpack order the same from
        // run to run.
        List<Path> mainAars = list(target.resolve("aars/main")), testAars = list(target.resolve("aars/test"));
        String stamp = digest(mainAars, testAars);
        Path stampFile = target.resolve("android/stamp");
        // The check comes after copySources and the class cleanup, so those two steps still run
        // when the stamp matches.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) {
            System.out.println("AndroidPrep: up to date");
            return;
        }
        Path res = target.resolve("android/res");
        // Cleared and rebuilt so that res files from AARs that are no longer present do not
        // linger.
        deleteTree(res);
        Files.createDirectories(res);
        // Gathered before patching, because patchTree drops android: attributes missing from this
        // set.
        Set<String> publicAttrs = publicAndroidAttrs();
        Map<String, String> macros = new HashMap<>();
        List<Lib> libs = new ArrayList<>();
        StringBuilder activities = new StringBuilder();
        // All AARs are unpacked before any patching, because a macro used in one library may be
        // defined in another. Test AARs get no res root, so their res, and the macros inside it,
        // are skipped, but their activities are still merged. Their Lib is discarded, so they get
        // no R.
        for (Path aar : mainAars) libs.add(unpack(aar, target.resolve("classes"), res, macros, activities));
        for (Path aar : testAars) unpack(aar, target.resolve("test-classes"), null, macros, activities);
        List<String> resDirs = new ArrayList<>();
        for (Lib lib : libs) {
            if (lib.res != null) {
                patchTree(lib.res, macros, publicAttrs);
                resDirs.add(lib.res.toString());
            }
        }
        Path manifest = target.resolve("android/AndroidManifest.xml");
        String app = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // Inserts the collected activity tags before each closing application tag. If the manifest
        // has none, it is copied unchanged.
        Files.writeString(manifest, app.replace("</application>", activities + "</application>"));
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m lays out gen by package, and --non-constant-id makes the R fields non-final.
        // --output-text-symbols writes target/android/R.txt, which writeLibraryRs reads. The app's
        // res comes first among the -S directories, which aapt v1 scans left to right with the
        // first match taking precedence. --auto-add-overlay accepts resources that only the later
        // directories define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("android/resources.ap_").toString(),
                "--output-text-symbols", target.resolve("android").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO lets aapt's own messages reach the Maven log. A non-zero exit aborts before
        // any R is written or the stamp is saved.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRs(libs, gen, args[1]);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The merged assets entry is written only when src/main/assets exists, the same condition
        // that added -A to the aapt command.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + target.resolve("android/resources.ap_") + "\nandroid_custom_package=" + APP_PACKAGE + "\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : ""));
        Files.writeString(stampFile, stamp);
    }

    /** src/main/java into target/src-main, less the files that build-excludes.txt names. */
    static void copySources() throws IOException {
        Set<String> excluded = new HashSet<>();
        // Text after # is dropped, and only the first whitespace-separated token counts. For
        // example, "a/B.kt  old # note" excludes "a/B.kt".
        for (String line : Files.readAllLines(base.resolve("build-excludes.txt"))) {
            String path = line.split("#")[0].trim();
            if (!path.isEmpty()) excluded.add(path.split("\\s+")[0]);
        }
        Path src = base.resolve("src/main/java"), out = target.resolve("src-main");
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            // The cast turns the stream into an Iterable so the loop body can throw IOException.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString();
                // Each match is removed, so what remains afterwards are names that matched no
                // file. Names are compared with relativize's separator-based string form.
                if (excluded.remove(rel)) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
        if (!excluded.isEmpty()) System.out.println("AndroidPrep: excluded but not found: " + excluded);
    }

    /**
     * pkg stays null when the manifest has no package attribute, res stays null when no res entry
     * was copied, and rtxt stays empty without an R.txt.
     */
    static class Lib {
        String pkg;
        Path res;
        List<String> rtxt = List.of();
    }

    static Lib unpack(Path aar, Path classes, Path resRoot, Map<String, String> macros, StringBuilder activities)
            throws IOException {
        Lib lib = new Lib();
        // The AAR's base name names its res directory and prefixes colliding .kotlin_module files.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Every jar inside the AAR is unpacked into the same classes tree, so a later
                // entry overwrites an earlier one at the same path.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classes, name);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (pm.find()) lib.pkg = pm.group(1);
                    // Matches self-closing or full activity elements, the latter non-greedily up
                    // to the first closing tag. The theme attribute is stripped, so <activity
                    // android:name=".X" android:theme="@style/T"/> becomes <activity
                    // android:name=".X"/>.
                    Matcher am = Pattern.compile("<activity\\b[^>]*?/>|<activity\\b.*?</activity>", Pattern.DOTALL)
                            .matcher(m);
                    while (am.find()) {
                        String activity = am.group().replaceAll("\\s+android:theme=\"[^\"]*\"", "");
                        activities.append("        ").append(activity).append('\n');
                    }
                } else if (n.equals("R.txt")) {
                    lib.rtxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).lines()
                            .collect(Collectors.toList());
                } else if (resRoot != null && n.startsWith("res/")) {
                    // The folder after res/ carries the qualifiers. For example,
                    // res/values-v31/values.xml gives values-v31, which tooNew rejects.
                    String dir = n.split("/")[1];
                    if (tooNew(dir)) continue;
                    lib.res = resRoot.resolve(name);
                    Path dest = lib.res.resolve(n.substring(4));
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (dir.startsWith("values") && n.endsWith(".xml")) {
                        // Macros are read from the copied file and shared across all AARs, so a
                        // later AAR's definition of the same name replaces an earlier one.
                        Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>")
                                .matcher(Files.readString(dest));
                        while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                    }
                }
            }
        }
        return lib;
    }

    static boolean tooNew(String dir) {
        // The version qualifier must end the name or be followed by a hyphen. For example,
        // layout-v30 yields 30 and is rejected, values-v21 passes, and drawable has no match and
        // passes.
        Matcher m = Pattern.compile("-v(\\d+)(-|$)").matcher(dir);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static void unjar(InputStream jar, Path classes, String lib) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories, module descriptors and signature or manifest files under META-INF are
            // skipped.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)"))
                continue;
            Path dest = classes.resolve(n);
            Files.createDirectories(dest.getParent());
            byte[] data = in.readAllBytes();
            // Service files of the same name are joined, with a newline between them, instead of
            // being overwritten.
            if (n.startsWith("META-INF/services/") && Files.exists(dest)) {
                Files.write(dest, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
            } else if (n.endsWith(".kotlin_module") && Files.exists(dest)) {
                // A second .kotlin_module of the same name is kept under the library's name. For
                // example, META-INF/core.kotlin_module from lib "x" becomes
                // META-INF/x_core.kotlin_module.
                Files.write(dest.resolveSibling(lib + "_" + dest.getFileName()), data);
            } else {
                Files.write(dest, data);
            }
        }
    }

    static Set<String> publicAndroidAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).start();
        Set<String> attrs = new HashSet<>();
        // Keeps only attributes whose spec line shows flags=0x40000000. All output is read before
        // waitFor, so a full pipe cannot stall aapt.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000")
                .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    /** The rewrites that let aapt v1 read resources written for aapt2. */
    static void patchTree(Path res, Map<String, String> macros, Set<String> publicAttrs) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern androidAttr = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
        for (Path f : files) {
            String x = Files.readString(f), orig = x;
            // Up to three passes expand macros that refer to other macros. An unknown macro is
            // left as written.
            for (int i = 0; i < 3 && x.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/(\\w+)").matcher(x);
                // quoteReplacement keeps $ and \ in macro values literal.
                x = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            }
            x = x.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Rewrites <id/> tags as id items, and percent dimens as fractions. For example,
                // <dimen name="w">50%</dimen> becomes a dimen item with format="fraction".
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                        .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item name=\"$1\" type=\"id\"/>")
                        .replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%)</dimen>",
                                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // An android: attr declared in a styleable shrinks to a bare reference if public
                // and is dropped otherwise. Style items naming non-public android: attributes are
                // dropped next.
                x = Pattern.compile("<attr\\s[^>]*?name=\"android:(\\w+)\"[^>]*?(/>|>\\s*</attr>)").matcher(x)
                        .replaceAll(r -> publicAttrs.contains(r.group(1))
                                ? "<attr name=\"android:" + r.group(1) + "\"/>" : "");
                x = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(x)
                        .replaceAll(r -> publicAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
            } else {
                // In layouts and other non-values XML, @id/ becomes @+id/ so that an id is created
                // where it is referenced. Non-public android: attributes are removed.
                x = x.replace("=\"@id/", "=\"@+id/");
                x = androidAttr.matcher(x).replaceAll(r -> publicAttrs.contains(r.group(1))
                        ? Matcher.quoteReplacement(r.group()) : "");
            }
            if (!x.equals(orig)) Files.writeString(f, x);
        }
    }

    /** One R per library package, with the names its R.txt lists and the ids that aapt gave them. */
    static void writeLibraryRs(List<Lib> libs, Path gen, String androidAll) throws Exception {
        Map<String, String> ids = new HashMap<>();
        Map<String, List<String>> appStyleables = new HashMap<>();
        // Lines read "int type name value" or "int[] styleable name { ids }". ids maps "type name"
        // to a value, which for a styleable child is its index in the app's array.
        for (String line : Files.readAllLines(target.resolve("android/R.txt"))) {
            String[] t = line.split(" ", 4);
            if (t[0].equals("int[]")) {
                appStyleables.put(t[2], Arrays.stream(t[3].replaceAll("[{}]", "").split(","))
                        .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
            } else {
                ids.put(t[1] + " " + t[2], t[3]);
            }
        }
        Class<?> androidAttr;
        // The null parent makes android.R$attr come from the given android-all jar.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(androidAll).toUri().toURL()}, null)) {
            androidAttr = cl.loadClass("android.R$attr");
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Lib lib : libs) {
            // Libraries sharing a package merge their lines, and the set drops duplicate lines.
            // The app's own package is left out because aapt already generated its R.
            if (lib.pkg != null && !lib.rtxt.isEmpty() && !lib.pkg.equals(APP_PACKAGE))
                byPackage.computeIfAbsent(lib.pkg, k -> new LinkedHashSet<>()).addAll(lib.rtxt);
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            Map<String, List<String>> children = new LinkedHashMap<>();
            for (String line : e.getValue()) {
                String[] t = line.split(" ", 4);
                if (t.length < 4) continue;
                if (t[1].equals("styleable")) {
                    if (t[0].equals("int[]")) children.putIfAbsent(t[2], new ArrayList<>());
                    continue;
                }
                // Uses the id aapt gave the same type and name, or 0 when the app's R.txt lacks
                // it. For example, "int string ok 0x7f0e0001" adds string.ok.
                types.computeIfAbsent(t[1], k -> new StringBuilder()).append("        public static int ")
                        .append(t[2]).append(" = ").append(ids.getOrDefault(t[1] + " " + t[2], "0")).append(";\n");
            }
            // A second pass, because every array name must be known first. Each child attaches to
            // the first array, in R.txt order, that prefixes it with an underscore, unless the
            // entry is itself an array.
            for (String line : e.getValue()) {
                String[] t = line.split(" ", 4);
                if (t.length == 4 && t[0].equals("int") && t[1].equals("styleable")) {
                    for (String s : children.keySet()) {
                        if (t[2].startsWith(s + "_") && !children.containsKey(t[2])) {
                            children.get(s).add(t[2].substring(s.length() + 1));
                            break;
                        }
                    }
                }
            }
            StringBuilder styleable = types.computeIfAbsent("styleable", k -> new StringBuilder());
            for (Map.Entry<String, List<String>> s : children.entrySet()) {
                List<String> appArray = appStyleables.getOrDefault(s.getKey(), List.of());
                Map<Long, String> sorted = new TreeMap<>();
                for (String child : s.getValue()) {
                    long id = 0;
                    // Takes the child's index from the app's R.txt and reads that slot of the
                    // app's array. For example, Foo_bar at index 2 of {0x7f040001, 0x7f040003,
                    // 0x7f040009} gives 0x7f040009.
                    for (int i = 0; i < appArray.size(); i++) {
                        if (String.valueOf(i).equals(ids.get("styleable " + s.getKey() + "_" + child)))
                            id = Long.decode(appArray.get(i));
                    }
                    // Fallbacks: android_textColor reads android.R.attr.textColor, and other
                    // children use the app's attr id of the same name. If neither applies, the id
                    // stays 0.
                    if (id == 0 && child.startsWith("android_")) {
                        try {
                            id = androidAttr.getField(child.substring(8)).getInt(null);
                        } catch (NoSuchFieldException ignored) {
                        }
                    } else if (id == 0 && ids.containsKey("attr " + child)) {
                        id = Long.decode(ids.get("attr " + child));
                    }
                    // Children are sorted by id, and a repeated id is pushed up by 2^32 so no
                    // child is lost. The mask on output restores the printed value: two ids of 0
                    // get keys 0 and 0x100000000, both print 0x0, and the second sorts after every
                    // real id.
                    long key = id;
                    while (sorted.containsKey(key)) key += 1L << 32;
                    sorted.put(key, child);
                }
                styleable.append("        public static int[] ").append(s.getKey()).append(" = {");
                styleable.append(sorted.keySet().stream().map(k -> "0x" + Long.toHexString(k & 0xffffffffL))
                        .collect(Collectors.joining(", "))).append("};\n");
                // Each index is the child's position in the sorted array just written, so Foo_bar
                // points at its own id.
                int i = 0;
                for (String child : sorted.values()) {
                    styleable.append("        public static int ").append(s.getKey()).append('_').append(child)
                            .append(" = ").append(i++).append(";\n");
                }
            }
            // The nested classes appear in alphabetical order of resource type.
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                src.append("    public static final class ").append(t.getKey()).append(" {\n")
                        .append(t.getValue()).append("    }\n");
            }
            // Written into gen beside aapt's own R, under the package's directory path.
            Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory yields no AARs. Otherwise only .aar files, sorted by path, are kept.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String digest(List<Path> mainAars, List<Path> testAars) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // AARs enter the hash by path and size only. The other inputs enter by path and full
        // contents.
        for (Path aar : Stream.concat(mainAars.stream(), testAars.stream()).collect(Collectors.toList()))
            md.update((aar + " " + Files.size(aar) + "\n").getBytes(StandardCharsets.UTF_8));
        List<Path> inputs = new ArrayList<>(List.of(base.resolve("tools/AndroidPrep.java")));
        inputs.add(base.resolve("src/main/AndroidManifest.xml"));
        for (String dir : List.of("src/main/res", "src/main/assets")) {
            if (Files.isDirectory(base.resolve(dir))) {
                try (Stream<Path> s = Files.walk(base.resolve(dir))) {
                    s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
                }
            }
        }
        for (Path f : inputs) {
            md.update(f.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Files.readAllBytes(f));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their directories. A missing path is a no-op.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
