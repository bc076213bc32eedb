// Build step in place of the Android Gradle plugin: unpacks the AARs, runs aapt over the app's and the
// libraries' resources, writes the libraries' R classes and the view-binding classes.
// Usage (from pom.xml): java tools/AndroidPrep.java <main AARs, path-separated> <test AARs>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class AndroidPrep {
    /**
     * The app's package: AARs whose manifest names it get no R class here, and it is the package
     * of the generated bindings and of the R class they reference.
     */
    static final String APP = "com.bralario.jiu";
    /**
     * Both paths are relative, as are the src/main paths below, so the tool must run from the
     * project root; generated Java goes under target/generated-sources/android.
     */
    static final Path TARGET = Paths.get("target"), GEN = TARGET.resolve("generated-sources/android");

    /**
     * Steps must run in this order: aapt writes target/R.txt, and writeLibraryR reads it; args[0]
     * is required, while args[1] may be absent.
     */
    public static void main(String[] args) throws Exception {
        List<Path> resDirs = new ArrayList<>();
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        int i = 0;
        for (String aar : split(args[0])) {
            // Each main AAR gets its own folder by index, so same-named resources of two AARs do
            // not overwrite each other; for example, the second AAR's resources land in
            // target/aar/1/res.
            Path res = TARGET.resolve("aar/" + (i++));
            unpack(Paths.get(aar), TARGET.resolve("classes"), res, libSymbols);
            // Only AARs that ship a res folder become extra -S directories; --auto-add-overlay
            // lets them add resources the app lacks.
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res"));
        }
        // Test AARs get null for resOut and libSymbols, so only their jars are extracted, into
        // target/test-classes.
        for (String aar : split(args.length > 1 ? args[1] : "")) unpack(Paths.get(aar), TARGET.resolve("test-classes"), null, null);

        Files.createDirectories(GEN);
        // With -m, aapt writes R.java under the -J folder; the app's own res is listed before the
        // libraries' folders, so its entries take precedence on a clash.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // --output-text-symbols makes aapt write target/R.txt, the value table writeLibraryR
        // needs; -F writes the packaged resources to target/app.ap_.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", GEN.toString(),
                "-F", TARGET.resolve("app.ap_").toString(), "--output-text-symbols", TARGET.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        // inheritIO shows aapt's output on this console; a non-zero exit stops the build before
        // any R or binding class is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(libSymbols);
        writeBindings();
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        // Blank entries are dropped, so an empty test list or a trailing separator gives no extra
        // path; for example, "a.aar:" on Unix yields just a.aar.
        for (String s : list.split(File.pathSeparator)) if (!s.isBlank()) out.add(s);
        return out;
    }

    /** Classes (classes.jar, libs/*.jar) into classesDir; res/ into resOut/res, rewritten for aapt v1. */
    static void unpack(Path aar, Path classesDir, Path resOut, Map<String, Set<String>> libSymbols) throws IOException {
        // The manifest and R.txt can come in any order within the zip, so both are kept until the
        // loop ends and only then turned into symbols.
        String pkg = null;
        List<String> rTxt = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // Jars are extracted even when resOut is null, which is how test AARs contribute
                // classes.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classesDir); }
                } else if (resOut != null && name.startsWith("res/") && keepResDir(name)) {
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML is rewritten; images and other binary resources are copied byte for
                    // byte.
                    if (name.endsWith(".xml")) data = rewrite(name, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = resOut.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (name.equals("R.txt")) {
                    rTxt = Arrays.asList(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n"));
                }
            }
        }
        // A library with no manifest package or no R.txt gets no R class; the app's own package is
        // skipped because aapt already generates its R.
        if (libSymbols != null && pkg != null && rTxt != null && !pkg.equals(APP)) {
            Set<String> keys = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : rTxt) {
                // A line such as "int id toolbar ..." gives the key "id toolbar" (resource type
                // and name); lines with fewer than three fields are ignored.
                String[] f = line.trim().split(" ");
                if (f.length >= 3) keys.add(f[1] + " " + f[2]);
            }
        }
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // module-info.class is skipped, and a later jar overwrites same-named files of an
            // earlier one.
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** aapt v1 knows no API 30+ resource folders. */
    static boolean keepResDir(String name) {
        // The version qualifier must be followed by / or -, so "res/values-v31/x.xml" is dropped,
        // and "res/layout-v21/" is kept.
        Matcher m = Pattern.compile("-v(\\d+)(/|-)").matcher(name);
        return !(m.find() && Integer.parseInt(m.group(1)) >= 30);
    }

    /** Turns the AAPT2-only forms of library resources into ones aapt v1 reads. */
    static String rewrite(String name, String xml) {
        // Each replacement turns one AAPT2 form into an aapt v1 one: id tags become id items,
        // percent dimens become fraction items, android:lStar uses are removed, its declaration
        // becomes a local float attr, and other android: attr declarations lose their format.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                .replaceAll("<attr (format=\"[^\"]*\" )?name=\"android:lStar\"[^>]*/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                .replaceAll("<attr (format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"( format=\"[^\"]*\")?\\s*/>", "<attr name=\"$2\"/>");
        // In library layouts every @id/ reference becomes @+id/, which declares the id if no other
        // resource does.
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        if (!xml.contains("<declare-styleable")) return xml;
        StringBuilder sb = new StringBuilder();
        // Within each declare-styleable block, an attr whose name already appeared earlier in that
        // block is cut out; for example, two attrs named color keep only the first. Text outside
        // the blocks passes through unchanged via appendReplacement and appendTail.
        Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            StringBuilder block = new StringBuilder();
            Matcher a = Pattern.compile("(?s)<attr [^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(m.group());
            while (a.find()) a.appendReplacement(block, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
            a.appendTail(block);
            m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** An R class per library package, holding the symbols its R.txt names, with the app's values. */
    static void writeLibraryR(Map<String, Set<String>> libSymbols) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(TARGET.resolve("R.txt"))) {
            // The limit of 4 keeps an int[] value, which contains spaces, whole in the last field;
            // the map goes from "type name" to "javaType value".
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String key : lib.getValue()) {
                String v = values.get(key);
                // Symbols that the library's R.txt names but the app's R.txt lacks are left out of
                // the library's R class.
                if (v == null) continue;
                String[] k = key.split(" "), tv = v.split(" ", 2);
                // Array values keep their numbers as aapt wrote them; only the braces get padding.
                String value = tv[0].equals("int[]") ? tv[1].replace("{", "{ ").replace("}", " }") : tv[1];
                // Fields are grouped into one nested class per resource type, sorted by the
                // TreeMap; for example, "id toolbar" becomes R.id.toolbar. The values are the
                // app's own, so library code resolves the same ids the app's resources use.
                types.computeIfAbsent(k[0], t -> new StringBuilder())
                        .append("    public static ").append(tv[0]).append(' ').append(k[1]).append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            write(lib.getKey(), "R", src.append("}\n").toString());
        }
    }

    /** com.bralario.jiu.databinding.XxxBinding for each layout: a field per view with an id, typed by its tag. */
    static void writeBindings() throws Exception {
        // listFiles gives null when the folder is missing, which is turned into no bindings at
        // all.
        File[] layouts = new File("src/main/res/layout").listFiles((d, n) -> n.endsWith(".xml"));
        for (File layout : layouts == null ? new File[0] : layouts) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getDocumentElement();
            // For example, activity_main.xml gives ActivityMainBinding.
            String cls = camel(layout.getName().replace(".xml", ""), true) + "Binding";
            StringBuilder fields = new StringBuilder(), binds = new StringBuilder();
            List<Element> all = new ArrayList<>();
            collect(root, all);
            for (Element e : all) {
                // The parser is not namespace-aware, so the attribute is looked up by its literal
                // name android:id; getAttribute returns an empty string when the attribute is
                // absent, and that view is skipped.
                String id = e.getAttribute("android:id");
                if (id.isEmpty()) continue;
                // The part after the slash names the R field, and its camel form names the binding
                // field; for example, "@+id/user_name" gives field userName bound to
                // R.id.user_name.
                String name = camel(id.substring(id.indexOf('/') + 1), false), type = viewType(e.getTagName());
                fields.append("    public final ").append(type).append(' ').append(name).append(";\n");
                binds.append("        ").append(name).append(" = root.findViewById(").append(APP).append(".R.id.")
                        .append(id.substring(id.indexOf('/') + 1)).append(");\n");
            }
            // The root's tag fixes the type of rootView and the cast in bind.
            String rootType = viewType(root.getTagName());
            String src = "package " + APP + ".databinding;\n\n"
                    + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n"
                    + "public final class " + cls + " {\n    private final " + rootType + " rootView;\n" + fields
                    + "\n    private " + cls + "(" + rootType + " root) {\n        rootView = root;\n" + binds + "    }\n\n"
                    + "    public " + rootType + " getRoot() {\n        return rootView;\n    }\n\n"
                    + "    public static " + cls + " inflate(LayoutInflater inflater) {\n        return inflate(inflater, null, false);\n    }\n\n"
                    + "    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
                    + "        View root = inflater.inflate(" + APP + ".R.layout." + layout.getName().replace(".xml", "") + ", parent, false);\n"
                    + "        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n\n"
                    + "    public static " + cls + " bind(View root) {\n        return new " + cls + "((" + rootType + ") root);\n    }\n}\n";
            write(APP + ".databinding", cls, src);
        }
    }

    static void collect(Element e, List<Element> out) {
        // Pre-order walk that includes the root itself, so a root with an id also gets a field.
        out.add(e);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) collect((Element) n, out);
    }

    static String viewType(String tag) {
        // Tags with a dot are fully qualified custom views and are used as they are.
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewGroup") || tag.equals("ViewStub")) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    /**
     * For example, ("activity_main", true) gives ActivityMain, and ("user_name", false) gives
     * userName; empty parts from doubled underscores are skipped.
     */
    static String camel(String s, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            sb.append(sb.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }

    static void write(String pkg, String cls, String src) throws IOException {
        // The file path follows the package, and an existing file is overwritten.
        Path out = GEN.resolve(pkg.replace('.', '/')).resolve(cls + ".java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
    }
}
