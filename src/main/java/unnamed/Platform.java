package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The toolkit's settings: the styles of the widget kinds, built from the theme table, the look
 * that paints and measures the widgets, and the localisation table of the texts.
 */
public final class Platform {
    private static Platform instance;

    private Hashtable theme = new Hashtable();
    private final Hashtable styles = new Hashtable();
    private Brush defaultStyle;
    private final Screen screen = new Tracker();
    private Hashtable lookupTable;
    private boolean lookupRead;

    private Platform() {
    }

    /**
     * Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    /**
     * Sets the theme table; the styles made from now on are built from it.
     */
    public final void setTheme(Hashtable theme) {
        this.theme = theme;
        // Dropping the cached default and the templates makes later styles come from the new
        // theme. Templates set with setStyle are lost too.
        defaultStyle = null;
        styles.clear();
    }

    /**
     * Returns a new style for the widget kind: the one set with setStyle, else one built from
     * the theme entries of the kind over those of "Default". A focus border is added while the
     * look draws borders.
     */
    public final Brush getStyle(String name) {
        Brush template = name == null ? null : (Brush) styles.get(name);
        if (template != null) {
            // A copy, so a widget can change its style without changing the template.
            return template.copy();
        }
        if (defaultStyle == null) {
            // This is built once per theme and shared as the parent of every style built
            // afterwards.
            defaultStyle = new Brush("Default", theme, null);
        }
        Brush style = new Brush(name == null ? "Default" : name, theme, defaultStyle);
        // Checked on every call, so new styles follow the look's current setting.
        if (screen.hasBorder()) {
            style.setBorder(new Border(0, new Border(2, null)));
        }
        return style;
    }

    /**
     * Makes the style the template of the widget kind.
     */
    public final void setStyle(String name, Brush style) {
        styles.put(name, style);
    }

    /**
     * The look: paints and measures the widgets.
     */
    public final Screen getScreen() {
        return screen;
    }

    /**
     * The localisation table (key to text) of the device language, from the table "l10n" of
     * /generated.res; null when the bundle cannot be read.
     */
    public final synchronized Hashtable getLookupTable() {
        if (!lookupRead) {
            // Set before loading, so a failed read is not retried and the table stays null.
            lookupRead = true;
            String lang = LocaleInfo.getLanguage();
            // E.g. "en-US" becomes "en" for the table lookup.
            int i = lang.indexOf('-');
            if (i > -1) {
                lang = lang.substring(0, i);
            }
            try {
                lookupTable = ResourceBundle.load("/generated.res").getTable("l10n", lang);
            } catch (IOException e) {
                Log.printAt("Localisation table not loaded: " + e.getMessage(), (byte) 2);
            }
        }
        return lookupTable;
    }
}
