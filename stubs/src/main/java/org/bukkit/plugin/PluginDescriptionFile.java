// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** What a jar's plugin.yml says: its name, main class, version and commands. */
public final class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(Reader pluginYml) {
        yaml = YamlConfiguration.loadConfiguration(pluginYml);
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    /** The names of the declared commands, in file order. */
    public List<String> getCommandNames() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? List.of() : List.copyOf(commands.getKeys(false));
    }

    public String getUsage(String command) {
        return yaml.getString("commands." + command + ".usage", "/" + command);
    }

    public List<String> getAliases(String command) {
        return yaml.getStringList("commands." + command + ".aliases");
    }
}
