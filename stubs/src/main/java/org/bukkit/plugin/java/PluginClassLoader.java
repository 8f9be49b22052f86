// Stand-in for Bukkit's class loader of a plug-in jar: reads its plugin.yml and makes its main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
	final PluginDescriptionFile description;
	final File dataFolder;
	public final JavaPlugin plugin;

	public PluginClassLoader(File file) throws Exception {
		super(new URL[] { file.toURI().toURL() }, PluginClassLoader.class.getClassLoader());
		description = new PluginDescriptionFile(findResource("plugin.yml").openStream());
		dataFolder = new File(file.getParentFile(), description.getName());
		plugin = (JavaPlugin) loadClass(description.getMain()).newInstance();
	}
}
