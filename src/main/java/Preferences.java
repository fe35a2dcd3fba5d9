/**
 * Contains various browser settings.
 */
public class Preferences {
    //_______________________________________________________________________
    //                   The global settings

    /**
     * Priority
     */
    public int priority;

    /**
     * The cache size.
     */
    public int cacheSize;

    /**
     * The history size.
     */
    public int historySize;

    /**
     * The proxy settings
     */
    public ProxyPreferences proxySettings;

    /**
     * The color preferences
     */
    public ColorSettings colorSettings;
    /**
     * Font choices; the copy constructor duplicates them and toString reads defaultFont and
     * fixedFont.
     */
    public FontSettings fontSettings;

    /**
     * Other presentation settings
     */
    public boolean underlining, backgroundImages;

    //_______________________________________________________________________
    //                   Inherited from Object

    /**
     * Returns all the values as a single string.
     */
    public final String toString() {
        // Builds four brace groups, for proxy, sizes and flags, colors and fonts, separated by
        // ",\n". Each nested settings object is dereferenced, so none of them may be null when
        // this is called.
        return new StringBuffer
                (getClass().getName())
                .append('[')
                .append("{useProxy = ").append(proxySettings.useProxy).append(',')
                .append("proxyHost = ").append(proxySettings.proxyHost).append(',')
                .append("proxyPort = ").append(proxySettings.proxyPort).append(',')
                .append("socksHost = ").append(proxySettings.socksHost).append(',')
                .append("socksPort = ").append(proxySettings.socksPort).append("},\n")
                .append("{cacheSize = ").append(cacheSize).append(',')
                .append("historySize = ").append(historySize).append(',')
                .append("priority = ").append(priority).append(',')
                .append("Underlining = ").append(underlining).append(',')
                .append("Background images = ").append(backgroundImages).append("},\n")
                .append("{Foreground = ").append(colorSettings.foregroundColor).append(',')
                .append("Background = ").append(colorSettings.backgroundColor).append(',')
                .append("anchor = ").append(colorSettings.anchorColor).append(',')
                .append("anchorHighlighted = ").append(colorSettings.highlightedAnchorColor).append(',')
                .append("anchorVisited = ").append(colorSettings.visitedAnchorColor).append(',')
                .append("toolbar = ").append(colorSettings.toolbarColor).append("},\n")
                .append("{Default font = ").append(fontSettings.defaultFont).append(',')
                .append("Default fixed font = ").append(fontSettings.fixedFont).append('}')
                .append(']')
                .toString();
    }

    //_______________________________________________________________________
    //                   Constructors

    /**
     * Copies the other preferences.
     */
    public Preferences(Preferences source) {
        // Primitive fields are copied by value.
        priority = source.priority;
        cacheSize = source.cacheSize;
        historySize = source.historySize;
        // Each nested settings object is a new instance built from the source's, so the copy and
        // the source do not share these objects.
        proxySettings = new ProxyPreferences(source.proxySettings);
        colorSettings = new ColorSettings(source.colorSettings);
        fontSettings = new FontSettings(source.fontSettings);
        // The boolean flags are copied last; the order of assignments does not matter, since none
        // depends on another.
        underlining = source.underlining;
        backgroundImages = source.backgroundImages;
    }

    /**
     * Creates the default settings
     */
    public Preferences() {
        // The defaults create fresh nested settings objects, so every new Preferences starts with
        // its own instances.
        proxySettings = new ProxyPreferences();
        colorSettings = new ColorSettings();
        fontSettings = new FontSettings();
        // Cache and history sizes both start at 30.
        cacheSize = 30;
        historySize = 30;
        // priority holds a thread priority; the default is Thread.NORM_PRIORITY, 5 on the 1 to 10
        // scale.
        priority = Thread.NORM_PRIORITY;
        // Anchor underlining and background images are both enabled by default.
        underlining = true;
        backgroundImages = true;
    }
}
