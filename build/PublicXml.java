/*
 * Reads an R.java listing into a map of type, field name and hex id, then lists res/ to collect
 * the resources defined there: by file base name outside the values folders, and by tag name or
 * item type and name inside them. It then writes values/public.xml, which pins every R.id field
 * and every defined resource that R.java also lists to its id, and values/ids_r.xml, which
 * declares each R.id as an item. Both maps are TreeMaps, so the entries come out sorted by type
 * and then by field name, and the output is the same from run to run.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step before aapt: gives every resource that res/ defines the id that the first commit's
 * R.java gives it, by writing values/public.xml into the copied res folder. Every R.id is declared
 * (values/ids_r.xml), so ids keep their numbers whether or not a layout names them.
 * Usage: java build/PublicXml.java path/to/R.java path/to/res
 */
public class PublicXml {
    /**
     * Only lowercase hex ids match, so a constant whose value is written in decimal or with
     * uppercase digits is not recorded.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");
    /**
     * The last class header seen sets the type for every field that follows it, so fields are
     * grouped under the name of their nested class.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
    /**
     * Names holding a quote or a colon are not taken, so a namespaced name does not count as
     * defined; for example, <string name="app_name"> yields type string and name app_name.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|integer-array|array|attr|drawable|bool|integer|plurals)\\s+name=\"([^\":]+)\"");
    /**
     * Reads one whole <item ...> tag, so its type and name attributes may come in any order.
     */
    private static final Pattern ITEM = Pattern.compile("<item\\s+[^>]*>");
    private static final Pattern ATTR = Pattern.compile("(type|name)=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // Resource type, then R field name, then hex id as written in R.java.
        Map<String, Map<String, String>> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            // Fields that come before any class header are dropped, and a name repeated within one
            // class keeps its last id.
            if (f.find() && type != null) ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
        }
        Path res = Path.of(args[1]);
        Map<String, Map<String, String>> defined = new TreeMap<>(); // type -> R field name -> resource name
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                // Qualifiers after the first dash are dropped, so drawable-hdpi counts as drawable
                // and values-en counts as values.
                String dirType = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (!dirType.equals("values")) {
                            // The base name runs up to the first dot, so icon.9.png gives icon and
                            // a file with no dot keeps its whole name.
                            String base = name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
                            define(defined, dirType, base);
                            continue;
                        }
                        String xml = Files.readString(file);
                        Matcher v = VALUE.matcher(xml);
                        while (v.find()) {
                            // string-array, integer-array and array all fold into the one type
                            // array.
                            String t = v.group(1).endsWith("array") ? "array" : v.group(1);
                            define(defined, t, v.group(2));
                        }
                        Matcher i = ITEM.matcher(xml);
                        while (i.find()) {
                            Map<String, String> a = new LinkedHashMap<>();
                            Matcher m = ATTR.matcher(i.group());
                            while (m.find()) a.put(m.group(1), m.group(2));
                            // A style's <item name="..."> has no type, so it defines nothing; only
                            // items that carry both attributes count.
                            if (a.containsKey("type") && a.containsKey("name")) define(defined, a.get("type"), a.get("name"));
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each R.id gets a declaration and a public entry whether or not res/ defines it, which
        // keeps it from losing its id.
        for (Map.Entry<String, String> id : ids.getOrDefault("id", Map.of()).entrySet()) {
            idXml.append("    <item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
            pub.append("    <public type=\"id\" name=\"").append(id.getKey()).append("\" id=\"").append(id.getValue()).append("\"/>\n");
        }
        for (Map.Entry<String, Map<String, String>> t : defined.entrySet()) {
            Map<String, String> known = ids.getOrDefault(t.getKey(), Map.of());
            for (Map.Entry<String, String> r : t.getValue().entrySet()) {
                String id = known.get(r.getKey());
                // Ids were all written by the loop above, so they are skipped here to avoid
                // listing them twice; defined resources with no id in R.java get no entry.
                if (id != null && !t.getKey().equals("id")) {
                    pub.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(r.getValue())
                            .append("\" id=\"").append(id).append("\"/>\n");
                }
            }
        }
        // Creates values/ when res/ has none, so that the two writes below have a folder to write
        // into.
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(res.resolve("values/ids_r.xml"), idXml.append("</resources>\n"));
    }

    private static void define(Map<String, Map<String, String>> defined, String type, String name) {
        // Keyed by the R field form, in which dots become underscores, so the style Theme.App
        // matches the R field Theme_App while the public entry keeps the dotted name; if the same
        // name is defined twice, the last one wins.
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }
}
