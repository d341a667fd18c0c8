package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bundle of named string tables, images and animations, read from a class path resource.
 * <p>
 * The bundle is a UTF-8 text file of lines:
 * <pre>
 * # a comment
 * table NAME [LANGUAGE]      starts a table; the key=value lines that follow go into it
 * KEY=VALUE                  \n in a value is a newline, \\ a backslash
 * image NAME /path.png       an image read from the class path
 * animation NAME /path.ani   an animation read from the class path with AnimatedImage.read
 * </pre>
 * Everything is read when the bundle is loaded.
 */
public final class ResourceBundle {

    /** Tables by name and language: "NAME LANGUAGE", or "NAME" for a table without one. */
    private final Hashtable tables = new Hashtable();

    /** The first table of each name. */
    private final Hashtable firstTables = new Hashtable();

    private final Hashtable images = new Hashtable();

    private final Hashtable icons = new Hashtable();

    private ResourceBundle() {
    }

    /**
     * Reads a bundle and everything it names from the class path.
     *
     * @param path The absolute class path of the bundle, e.g. "/generated.res".
     * @return The bundle.
     * @throws IOException If the bundle or a resource it names is missing or malformed.
     */
    public static ResourceBundle load(String path) throws IOException {
        final InputStream in = open(path);
        final StringBuffer text = new StringBuffer();
        try {
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final char[] chars = new char[512];
            // The whole file is read before parsing. The reader decodes UTF-8, including
            // characters split across buffer reads.
            for (int n = reader.read(chars); n != -1; n = reader.read(chars)) {
                text.append(chars, 0, n);
            }
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }

        final String lines = text.toString();
        final ResourceBundle bundle = new ResourceBundle();
        Hashtable table = null;
        int lineNumber = 0;
        int start = 0;
        while (start < lines.length()) {
            // Only '\n' ends a line; a '\r' from CRLF is removed by trim.
            int end = lines.indexOf('\n', start);
            if (end == -1) {
                end = lines.length();
            }
            final String line = lines.substring(start, end).trim();
            start = end + 1;
            // Blank and comment lines are counted too, so error messages give the line of the
            // file.
            lineNumber++;

            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // The line is trimmed and not empty here, so words[0] always exists.
            final String[] words = words(line);
            if ("table".equals(words[0]) && words.length >= 2) {
                table = new Hashtable();
                // A third word is the language, e.g. key "l10n de"; further words are ignored.
                final String key = words.length > 2 ? words[1] + ' ' + words[2] : words[1];
                // A repeated name and language replaces the earlier entry here. Later key=value
                // lines go into the new table.
                bundle.tables.put(key, table);
                // The first table of a name stays the fallback for every language.
                if (!bundle.firstTables.containsKey(words[1])) {
                    bundle.firstTables.put(words[1], table);
                }
            } else if ("image".equals(words[0]) && words.length == 3) {
                final InputStream img = open(words[2]);
                try {
                    bundle.images.put(words[1], Image.load(img));
                } finally {
                    img.close();
                }
            } else if ("animation".equals(words[0]) && words.length == 3) {
                final DataInputStream ani = new DataInputStream(open(words[2]));
                try {
                    bundle.icons.put(words[1], AnimatedImage.read(ani));
                } finally {
                    ani.close();
                }
            } else if (line.indexOf('=') > 0 && table != null) {
                final int eq = line.indexOf('=');
                // Key and value are trimmed, e.g. "A = b\nc" gives key "A" and a two-line value.
                table.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
            } else {
                // Any unreadable line fails the whole load; no part of the bundle is returned.
                throw new IOException(path + ":" + lineNumber + ": cannot read: " + line);
            }
        }
        return bundle;
    }

    private static InputStream open(String path) throws IOException {
        final InputStream in = ResourceBundle.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }

    /**
     * Splits a line at runs of spaces and tabs.
     */
    private static String[] words(String line) {
        final Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
                i++;
            }
            final int start = i;
            while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                i++;
            }
            // Skips the empty word left by trailing blanks.
            if (i > start) {
                words.addElement(line.substring(start, i));
            }
        }
        final String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * Turns \n into a newline and a backslash before any other character into that character.
     */
    private static String unescape(String value) {
        // Without a backslash, the value is returned as it is.
        if (value.indexOf('\\') < 0) {
            return value;
        }
        final StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A lone backslash at the end is kept. "\t" becomes "t", not a tab.
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the first table of the name, or null.
     */
    public Hashtable getTable(String name) {
        return (Hashtable) firstTables.get(name);
    }

    /**
     * Returns the table of the name for the language; when the bundle has none for that
     * language, the first table of the name.
     */
    public Hashtable getTable(String name, String language) {
        final Hashtable table = (Hashtable) tables.get(name + ' ' + language);
        // Null only when the bundle has no table of that name at all.
        return table != null ? table : getTable(name);
    }

    public Image getImage(String name) {
        return (Image) images.get(name);
    }

    public AnimatedImage getIcon(String name) {
        return (AnimatedImage) icons.get(name);
    }
}
