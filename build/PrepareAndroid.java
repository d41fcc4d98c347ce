/*
 * Sets up Android dependencies for a plain Java build. Each AAR named in target/aars.txt is
 * unpacked into its own numbered folder, its jars are merged into target/classes, and its resource
 * XML is rewritten in place. The rewrite compares names against sFrameworkAttrs, so
 * readFrameworkAttrs must run first. Attribute definitions pulled from every AAR build up in
 * sAttrFormats and sAttrValues, and writeMergedAttrs turns them into one attrs.xml after the last
 * AAR. Finally aapt runs over the app's resources, that merged folder and each library res folder,
 * and a non-zero exit fails the run.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Build step, run by Maven before compiling: unpacks every AAR listed in target/aars.txt, puts
 * their classes into target/classes, makes their resources readable by Debian's aapt (one merged
 * attrs.xml, no unknown framework attributes) and runs aapt, which writes R for the app and every
 * library package and the resource APK that Robolectric reads.
 * Usage: java build/PrepareAndroid.java PROJECT_DIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {
    /**
     * Namespace URI of android: attributes. With namespace-aware parsing,
     * dropUnknownAndroidAttributes matches attributes by this URI, not by their prefix.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Local names of the attributes listed in the framework resource APK, filled by
     * readFrameworkAttrs. An android: attribute missing from this set is renamed or dropped during
     * the rewrite.
     */
    private static Set<String> sFrameworkAttrs = new HashSet<>();
    /**
     * Formats for each attribute name across all AARs, in first-seen order. Each key becomes one
     * attr in the merged attrs.xml, and formats from different libraries are combined: color from
     * one and reference from another give format="color|reference".
     */
    private static Map<String, Set<String>> sAttrFormats = new LinkedHashMap<>();
    /**
     * Enum or flag children per attribute, as attribute name to child name to {tag, value}. A
     * child seen again under the same attribute replaces the earlier one but keeps its first
     * position.
     */
    private static Map<String, Map<String, String[]>> sAttrValues = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = project.resolve("target");
        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        // The unpack folder is cleared so AARs from an earlier run leave no stale folders.
        // target/classes is kept and only added to.
        deleteTree(aarDir);
        Files.createDirectories(classes);
        readFrameworkAttrs(frameworkRes);

        // Entries are split on the platform path separator. trim drops a trailing newline, and an
        // empty file gives one empty entry, which the loop skips.
        String list = Files.readString(target.resolve("aars.txt")).trim();
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        int index = 0;
        for (String aar : list.split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // Each AAR gets a numbered folder (0, 1, 2 …), so two AARs with the same file name do
            // not unpack over each other.
            Path dir = aarDir.resolve(String.valueOf(index++));
            unzip(Path.of(aar), dir, entry -> true);
            List<Path> jars = new ArrayList<>();
            // classes.jar and every jar under libs all go into the one target/classes tree. A
            // class present in two jars ends up as the copy unpacked last.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // The jar manifest, module descriptors and the multi-release entries under
                // META-INF/versions are kept out of the merged classes tree.
                unzip(jar, classes, name -> !name.equals("META-INF/MANIFEST.MF")
                        && !name.endsWith("module-info.class") && !name.startsWith("META-INF/versions"));
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Each library package gets its own R class through --extra-packages. The app's
                // own package is skipped because the main manifest already yields its R. A
                // manifest with no package attribute gives an empty string and is ignored.
                String pkg = parse(manifest).getDocumentElement().getAttribute("package");
                if (!pkg.isEmpty() && !pkg.equals("com.zenbenia.listentube")) packages.add(pkg);
            }
            Path res = dir.resolve("res");
            // A res folder holding only empty directories is not passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixResources(res);
                resDirs.add(res.toString());
            }
        }

        // Written only after the loop, because the attribute maps fill up across all AARs. Its
        // folder target/aar-attrs is what goes to aapt as an -S folder below.
        Path attrs = target.resolve("aar-attrs/values/attrs.xml");
        writeMergedAttrs(attrs);

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(target.resolve("android"));
        // -m puts the R sources in package folders under -J, and -I links against the framework
        // resources. --auto-add-overlay lets later -S folders add resources the earlier ones lack
        // instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", project.resolve("src/main/res").toString(),
                "-S", attrs.getParent().getParent().toString()));
        // Library res folders come after the app's folder and the merged attrs folder, in AAR list
        // order.
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Package names are joined with ':', so libraries a.b and c.d give "a.b:c.d", and aapt
            // writes an R class into each.
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("android/resources.ap_").toString()));
        // inheritIO sends aapt's output and errors to this build's console.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        int code = process.waitFor();
        // A failed aapt run throws, so the build stops here instead of compiling without R.
        if (code != 0) {
            throw new IllegalStateException("aapt failed with " + code);
        }
    }

    /**
     * True as soon as any regular file is found anywhere under dir; anyMatch stops the walk at the
     * first match.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Runs aapt dump resources on the framework APK and keeps the name of each attr it lists. On a
     * line containing spec resource and android:attr/textColor: followed by more text, the name is
     * the text after android:attr/ up to the first colon, here textColor. If there is no colon,
     * the rest of the line is taken.
     */
    private static void readFrameworkAttrs(String frameworkRes) throws Exception {
        // stderr is merged into stdout so the single reader drains both streams.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int at = line.indexOf("android:attr/");
                if (line.contains("spec resource") && at >= 0) {
                    String name = line.substring(at + "android:attr/".length());
                    int end = name.indexOf(':');
                    sFrameworkAttrs.add(end >= 0 ? name.substring(0, end).trim() : name.trim());
                }
            }
        }
        // Called only after the output has been read to the end, so aapt is never left blocked on
        // a full pipe.
        p.waitFor();
    }

    /**
     * Rewrites every XML file under one AAR's res folder in place. Files in folders whose names
     * start with values, such as values-v21, go through fixValues. All others, such as layouts,
     * only lose unknown android: attributes. Every XML file is written back even if unchanged;
     * non-XML files are untouched.
     */
    private static void fixResources(Path res) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            Document doc = parse(file);
            boolean values = file.getParent().getFileName().toString().startsWith("values");
            if (values) {
                fixValues(doc);
            } else {
                dropUnknownAndroidAttributes(doc.getDocumentElement());
            }
            write(doc, file);
        }
    }

    /**
     * Moves attribute definitions from one values file into the shared maps. Top-level attr
     * elements are recorded and removed. Attr children of a declare-styleable are recorded and
     * replaced by a name-only attr, so each definition exists only in the merged file. id elements
     * become item type="id", and style items naming an unknown android: attribute are removed.
     */
    private static void fixValues(Document doc) {
        Element root = doc.getDocumentElement();
        // children returns a copied list, so removing or replacing nodes of root inside the loop
        // skips no siblings, as it would with the live NodeList.
        for (Element child : children(root)) {
            switch (child.getTagName()) {
                case "attr":
                    record(child, child.getAttribute("name"));
                    root.removeChild(child);
                    break;
                case "declare-styleable":
                    for (Element attr : children(child)) {
                        if (!attr.getTagName().equals("attr")) continue;
                        String name = attr.getAttribute("name");
                        // An android: reference the framework defines is kept as it is. Any other,
                        // such as android:foo, becomes the local attr android_foo, with format
                        // float added to the merged file.
                        if (name.startsWith("android:")) {
                            String bare = name.substring("android:".length());
                            if (!sFrameworkAttrs.contains(bare)) {
                                // Kept as a local attr so R.styleable keeps the name code reads.
                                String local = "android_" + bare;
                                sAttrFormats.computeIfAbsent(local, k -> new LinkedHashSet<>()).add("float");
                                attr.setAttribute("name", local);
                            }
                            continue;
                        }
                        // A styleable attr may carry a format or enum values. It is recorded and
                        // then swapped for a bare reference, so the name is defined only once, in
                        // the merged file.
                        record(attr, name);
                        Element bare = doc.createElement("attr");
                        bare.setAttribute("name", name);
                        child.replaceChild(bare, attr);
                    }
                    break;
                case "id": {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", child.getAttribute("name"));
                    root.replaceChild(item, child);
                    break;
                }
                case "style":
                    for (Element item : children(child)) {
                        String name = item.getAttribute("name");
                        // 8 is the length of "android:", so this checks the bare attribute name.
                        if (name.startsWith("android:") && !sFrameworkAttrs.contains(name.substring(8))) {
                            child.removeChild(item);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void record(Element attr, String name) {
        // The entry is created even when the attr has no format or values, so every recorded name
        // is written to the merged file. A format of "reference|color" adds reference and color to
        // any formats already seen for that name.
        Set<String> formats = sAttrFormats.computeIfAbsent(name, k -> new LinkedHashSet<>());
        String format = attr.getAttribute("format");
        if (!format.isEmpty()) {
            for (String f : format.split("\\|")) formats.add(f.trim());
        }
        // Each enum or flag child is stored under its name as {tag, value}. For example, <enum
        // name="none" value="0"/> gives none -> {enum, 0}.
        for (Element value : children(attr)) {
            sAttrValues.computeIfAbsent(name, k -> new LinkedHashMap<>())
                    .put(value.getAttribute("name"), new String[]{value.getTagName(), value.getAttribute("value")});
        }
    }

    /**
     * Builds the merged attrs.xml as text from sAttrFormats, one attr per recorded name in
     * first-seen order. A name with no formats gets no format attribute. A name without an entry
     * in sAttrValues is written self-closed; otherwise its enum or flag children are written
     * inside it. For example, formats {dimension} and no values give <attr name="x"
     * format="dimension"/>.
     */
    private static void writeMergedAttrs(Path file) throws IOException {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> attr : sAttrFormats.entrySet()) {
            Map<String, String[]> values = sAttrValues.get(attr.getKey());
            out.append("    <attr name=\"").append(attr.getKey()).append('"');
            if (!attr.getValue().isEmpty()) {
                out.append(" format=\"").append(String.join("|", attr.getValue())).append('"');
            }
            if (values == null) {
                out.append("/>\n");
                continue;
            }
            out.append(">\n");
            for (Map.Entry<String, String[]> value : values.entrySet()) {
                out.append("        <").append(value.getValue()[0]).append(" name=\"").append(value.getKey())
                        .append("\" value=\"").append(value.getValue()[1]).append("\"/>\n");
            }
            out.append("    </attr>\n");
        }
        out.append("</resources>\n");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /**
     * Walks the element tree depth-first. From each element it removes every attribute in the
     * android namespace whose local name the framework does not define; attributes in other
     * namespaces stay.
     */
    private static void dropUnknownAndroidAttributes(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        // Goes from the end because removing from the live NamedNodeMap shifts the indexes of the
        // attributes after it.
        for (int i = attributes.getLength() - 1; i >= 0; i--) {
            Node a = attributes.item(i);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !sFrameworkAttrs.contains(a.getLocalName())) {
                element.removeAttributeNode((org.w3c.dom.Attr) a);
            }
        }
        for (Element child : children(element)) {
            dropUnknownAndroidAttributes(child);
        }
    }

    /**
     * Collects only element children into a new list, skipping text and comment nodes, so callers
     * can change the parent while looping over it.
     */
    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Document parse(Path file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes getNamespaceURI and getLocalName return the android URI and
        // the bare names that dropUnknownAndroidAttributes compares.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file.toFile());
    }

    private static void write(Document doc, Path file) throws Exception {
        // An identity transformer writes the DOM back over the same file as UTF-8.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.transform(new DOMSource(doc), new StreamResult(file.toFile()));
    }

    /**
     * Copies each file entry the predicate accepts to the same relative path under dest, replacing
     * any existing file. Directory entries are skipped, and folders are made from each file's
     * path.
     */
    private static void unzip(Path zip, Path dest, java.util.function.Predicate<String> accept) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !accept.test(entry.getName())) continue;
                Path out = dest.resolve(entry.getName()).normalize();
                // An entry whose normalized path would land outside dest, such as one named ../x,
                // is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent (a/b/c, then a/b, then a), so
            // each folder is empty when it is deleted. A missing folder returns at once.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
