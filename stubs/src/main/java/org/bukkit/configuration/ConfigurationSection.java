// Stand-in for the Paper/Spigot server API, not the real thing: only what CrMiravik and the stand-in server call.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** The keys of this section, in file order; deep keys are not listed by this stand-in. */
    Set<String> getKeys(boolean deep);
}
