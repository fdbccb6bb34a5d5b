// Stand-in of the Bukkit API, not the real one: the plug-in only hands it on to playSound.
package org.bukkit;

public class Location {
}
