/*
 * Loads the language YAML chosen by the config's locale, copying the bundled file into the data
 * folder on first use, and translates & color codes on every lookup. The fallback order is: the
 * locale's file in the data folder, the bundled copy of it, en in the data folder or bundled, en
 * read straight from the jar, and finally an empty configuration where every lookup returns its
 * default. reload re-reads the locale and replaces the loaded file.
 */
package miravik.miravik.utils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import miravik.miravik.MiravikPlugin;

public class LangManager {

    private final MiravikPlugin plugin;
    private FileConfiguration lang;
    private String locale;

    public LangManager(MiravikPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // The locale is lowercased and trimmed, so " EN " resolves to lang/en.yml.
        this.locale = plugin.getConfig().getString("locale", "en").toLowerCase().trim();
        this.lang   = loadLang(locale);
    }

    private FileConfiguration loadLang(String locale) {
        String fileName = "lang/" + locale + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);

        if (!file.exists()) {
            // This is reached only when the file is missing, so saveResource never overwrites an
            // edited copy.
            if (plugin.getClass().getClassLoader().getResource(fileName) != null) {
                file.getParentFile().mkdirs();
                plugin.saveResource(fileName, false);
            } else {
                plugin.getLogger().warning("Lang file not found for locale '" +
                        locale + "', falling back to 'en'.");
                // Both the field and the local variable are switched, so getLocale reports en
                // after the fallback.
                this.locale = locale = "en";
                fileName = "lang/en.yml";
                file = new File(plugin.getDataFolder(), fileName);
                if (!file.exists()) {
                    if (plugin.getClass().getClassLoader().getResource(fileName) != null) {
                        file.getParentFile().mkdirs();
                        plugin.saveResource(fileName, false);
                    }
                }
            }
        }

        if (file.exists()) {
            return YamlConfiguration.loadConfiguration(file);
        }

        // Reached only when lang/en.yml could not be written to the data folder; the bundled copy
        // is then read directly as UTF-8.
        InputStream is = plugin.getResource("lang/en.yml");
        if (is != null) {
            return YamlConfiguration.loadConfiguration(new InputStreamReader(is, StandardCharsets.UTF_8));
        }
        return new YamlConfiguration();
    }

    public String get(String key) {
        // A missing key yields a visible red "Missing: key" text instead of null.
        return get(key, "&cMissing: " + key);
    }

    public String get(String key, String def) {
        String raw = lang.getString(key, def);
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    public String getPrefix() {
        return get("prefix", "&4CrMiravik &8» ");
    }

    public String getLocale() {
        return locale;
    }

    public FileConfiguration getRaw() {
        return lang;
    }
}
