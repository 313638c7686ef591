/*
 * Prepares the Robolectric test run for the project directory given as the first argument. main
 * first unpacks test-libs and libs, which fills target/aar with each AAR's rewritten res, its
 * R.txt and its package. It then extracts the platform's resources.arsc and manifest and runs aapt
 * over the app's and the libraries' res to produce target/app.apk and target/R.txt. Last,
 * writeLibraryR takes that R.txt and the package map and compiles an R class per library package.
 * The order matters: aapt reads what unpack wrote, and writeLibraryR reads what aapt wrote.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step that pom.xml runs through maven-antrun-plugin: puts the classes of the jars and AARs
 * that maven-dependency-plugin copied into target/libs (target/test-libs) on the class path,
 * links src/main/res with the libraries' res through Debian's aapt into target/app.apk, the apk
 * that Robolectric loads, and compiles each library's R class with the ids that aapt gave.
 * The committed R.java of the app stays as it is; res/values/public.xml keeps its ids.
 */
public class AndroidBuild {
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * Matches an attr start tag whose name is in the android namespace, with a format attribute
     * before or after it; the replacement in rewriteForAapt1 keeps only the name and drops the
     * format.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr (?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    /**
     * A dimen whose text ends in '%', e.g. <dimen name="x">50%</dimen>, which rewriteForAapt1
     * turns into <item type="dimen" name="x" format="fraction">50%</item>.
     */
    static final Pattern FRACTION = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern ID_REF = Pattern.compile("@id/(\\w+)");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        Map<Path, String> packages = new TreeMap<>();
        // Test libraries give only classes: with a null aarDir no res, R.txt or package is taken,
        // and packages is only touched when aarDir is set.
        unpack(target.resolve("test-libs"), target.resolve("test-classes"), null, null);
        unpack(target.resolve("libs"), target.resolve("classes"), aarDir, packages);

        Path platform = target.resolve("android-14");
        try (InputStream in = Files.newInputStream(Files.list(target.resolve("platform")).findFirst().get())) {
            extract(in, platform, name -> name.equals("resources.arsc") || name.equals("AndroidManifest.xml"));
        }
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        // material first, so that its resources win over those of the libraries it builds on
        for (Path res : Files.list(aarDir).sorted((a, b) -> Boolean.compare(!a.toString().contains("material"), !b.toString().contains("material"))).collect(Collectors.toList())) {
            if (Files.isDirectory(res.resolve("res"))) {
                aapt.add("-S");
                aapt.add(res.resolve("res").toString());
            }
        }
        // aapt's -J writes its generated R.java here, and nothing below reads it again; the ids
        // are taken from the text R.txt instead.
        Path scratch = target.resolve("aapt-r");
        Files.createDirectories(scratch);
        aapt.addAll(List.of("-I", platform.toString(), "-F", target.resolve("app.apk").toString(),
                "-J", scratch.toString(), "--output-text-symbols", target.toString()));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(target, packages);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads android_resource_apk from com/android/tools/test_config.properties on
        // the test class path; the absolute path keeps it valid whatever directory the tests run
        // in.
        Files.writeString(config, "android_resource_apk=" + target.resolve("app.apk").toAbsolutePath() + "\n");
    }

    /** Jars go whole into classes; an AAR gives its classes.jar and libs/*.jar there, its res, R.txt and package to aarDir. */
    static void unpack(Path libs, Path classes, Path aarDir, Map<Path, String> packages) throws Exception {
        if (!Files.isDirectory(libs)) return;
        for (Path lib : Files.list(libs).collect(Collectors.toList())) {
            String file = lib.getFileName().toString();
            if (file.endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(lib)) {
                    extract(in, classes, AndroidBuild::isClassFile);
                }
                continue;
            }
            // Anything that is not a jar is taken as an AAR, and its parts go to aarDir under the
            // file name without .aar, e.g. foo.aar to aar/foo. With no aarDir, out stays null and
            // only the AAR's inner jars are used.
            Path out = aarDir == null ? null : aarDir.resolve(file.replace(".aar", ""));
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(lib))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    String name = entry.getName();
                    if (name.endsWith(".jar")) {
                        // readAllBytes reads only the current entry. The inner jar is buffered
                        // because extract opens its own ZipInputStream over it, and it is
                        // extracted even when out is null, so test AARs still give classes.
                        extract(new ByteArrayInputStream(zip.readAllBytes()), classes, AndroidBuild::isClassFile);
                    } else if (out != null && !entry.isDirectory() && (name.startsWith("res/") || name.equals("R.txt"))) {
                        Files.createDirectories(out.resolve(name).getParent());
                        Files.write(out.resolve(name), zip.readAllBytes());
                    } else if (out != null && name.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.put(out, m.group(1));
                    }
                }
            }
            // Runs only after every entry is written, since a macro may be defined in one res file
            // and used in another.
            if (out != null && Files.isDirectory(out.resolve("res"))) rewriteForAapt1(out.resolve("res"));
        }
    }

    /**
     * Drops module-info.class, the multi-release copies under META-INF/versions and jar manifests,
     * which would overwrite one another when many jars share one flat directory; resources pass
     * too, not only classes.
     */
    static boolean isClassFile(String name) {
        return !name.endsWith("module-info.class") && !name.startsWith("META-INF/versions/") && !name.endsWith("MANIFEST.MF");
    }

    /**
     * Writes each non-directory entry that passes filter under dir at its entry path. An existing
     * file is replaced, so a later jar wins over an earlier one for the same entry.
     */
    static void extract(InputStream in, Path dir, Predicate<String> filter) throws Exception {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.isDirectory() || !filter.test(entry.getName())) continue;
            Path out = dir.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, zip.readAllBytes());
        }
    }

    /** aapt 1 predates some of the resource syntax that these libraries use; this writes it the old way. */
    static void rewriteForAapt1(Path res) throws Exception {
        List<Path> files = Files.walk(res).filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path file : files) {
            // This first pass only collects macros from every file, so the second pass can expand
            // a use whose definition lives in another file.
            Matcher m = MACRO.matcher(Files.readString(file));
            while (m.find()) macros.put("@macro/" + m.group(1), m.group(2).trim());
        }
        TreeSet<String> ids = new TreeSet<>();
        for (Path file : files) {
            String text = Files.readString(file), old = text;
            text = MACRO.matcher(text).replaceAll("");
            // Repeats while any use is left, so a macro whose body names another macro is expanded
            // in a later round.
            while (text.contains("@macro/")) {
                for (Map.Entry<String, String> macro : macros.entrySet()) text = text.replace(macro.getKey(), macro.getValue());
            }
            text = text.replace("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
            text = ANDROID_ATTR.matcher(text).replaceAll("<attr $1");
            text = FRACTION.matcher(text).replaceAll("<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            Matcher id = ID_REF.matcher(text);
            while (id.find()) ids.add(id.group(1));
            if (!text.equals(old)) Files.writeString(file, text);
        }
        // aapt 1 wants an id declared before a layout refers to it
        StringBuilder declared = new StringBuilder("<resources>\n");
        // The TreeSet keeps the declarations sorted with each id once. The file is written even
        // when no id was found, then holding an empty resources element.
        for (String id : ids) declared.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/aapt1_ids.xml"), declared.append("</resources>\n"));
    }

    /** Each library's R holds the symbols of its own R.txt, with the values of aapt's R.txt. */
    static void writeLibraryR(Path target, Map<Path, String> packages) throws Exception {
        Map<String, String> linked = new TreeMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) linked.put(key(line), line);
        Map<String, TreeMap<String, String>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> library : packages.entrySet()) {
            Path symbols = library.getKey().resolve("R.txt");
            if (!Files.exists(symbols)) continue;
            TreeMap<String, String> lines = byPackage.computeIfAbsent(library.getValue(), p -> new TreeMap<>());
            for (String line : Files.readAllLines(symbols)) {
                String key = key(line), linkedLine = linked.get(key);
                // Only symbols that aapt's R.txt also holds are kept, each as aapt's whole line,
                // so type, name and value all come from the link.
                if (linkedLine != null) lines.put(key, linkedLine);
            }
        }
        Path sources = target.resolve("library-r");
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", target.resolve("classes").toString()));
        for (Map.Entry<String, TreeMap<String, String>> pkg : byPackage.entrySet()) {
            if (pkg.getValue().isEmpty()) continue;
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\npublic final class R {\n");
            String type = null;
            // The TreeMap orders keys as "type name", so all lines of one type come together and a
            // nested class starts at each change of type. E.g. keys "attr a", "attr b", "id x"
            // give class attr with two fields, then class id.
            for (String line : pkg.getValue().values()) {
                // The limit of 4 keeps a styleable's array whole in parts[3]. E.g. "int[]
                // styleable Foo { 0x7f010000, 0x7f010001 }" gives parts[3] "{ 0x7f010000,
                // 0x7f010001 }", written as an array initializer.
                String[] parts = line.split(" ", 4);
                if (!parts[1].equals(type)) {
                    if (type != null) java.append("}\n");
                    type = parts[1];
                    java.append("public static final class ").append(type).append(" {\n");
                }
                java.append("public static final ").append(parts[0]).append(' ').append(parts[2]).append(" = ")
                        .append(parts[3].replace("{", "{ ").replace("}", " }")).append(";\n");
            }
            Path file = sources.resolve(pkg.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n}\n"));
            javac.add(file.toString());
        }
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("library R classes did not compile");
        }
    }

    /** "int attr foo 0x7f010000" and "int[] styleable Foo { ... }" are keyed by type and name. */
    static String key(String line) {
        // E.g. "int attr foo 0x7f010000" gives "attr foo", so a library's line and aapt's line for
        // one symbol meet whatever their values; a line of fewer than three tokens, such as a
        // blank one, is its own key.
        String[] parts = line.split(" ");
        return parts.length < 3 ? line : parts[1] + " " + parts[2];
    }
}
