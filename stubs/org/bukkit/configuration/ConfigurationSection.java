/*
 * Stand-in for Bukkit's ConfigurationSection, part of the stand-in server in stubs/: a section of a
 * YAML configuration, reached by dotted paths, that falls back to the defaults of its root.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private final ConfigurationSection root;
	/**
	 * The path of this section from its root, with a trailing dot; empty for the root
	 */
	private final String path;
	/**
	 * The defaults, held by the root
	 */
	protected ConfigurationSection defaults;

	protected ConfigurationSection() {
		this.root = this;
		this.path = "";
	}

	private ConfigurationSection(ConfigurationSection root, String path) {
		this.root = root;
		this.path = path;
	}

	/**
	 * The value at the path in this section alone, without defaults
	 */
	private Object find(String path) {
		Object value = this;
		for(String key : path.split("\\.")) {
			value = value instanceof ConfigurationSection ? ((ConfigurationSection) value).map.get(key) : null;
		}
		return value;
	}

	public Object get(String path) {
		if(path.isEmpty()) {
			return this;
		}
		Object value = find(path);
		ConfigurationSection defaults = root.defaults;
		return value != null || defaults == null ? value : defaults.get(this.path + path);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	/**
	 * Sets the value, making the sections on the way; null removes it.
	 */
	public void set(String path, Object value) {
		int dot = path.lastIndexOf('.');
		if(dot < 0) {
			if(value == null) {
				map.remove(path);
			} else {
				map.put(path, value);
			}
			return;
		}
		ConfigurationSection section = this;
		for(String key : path.substring(0, dot).split("\\.")) {
			Object child = section.map.get(key);
			if(!(child instanceof ConfigurationSection)) {
				if(value == null) {
					return;
				}
				child = section.createSection(key);
			}
			section = (ConfigurationSection) child;
		}
		section.set(path.substring(dot + 1), value);
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection(root, this.path + path + ".");
		set(path, section);
		return section;
	}

	/**
	 * The section at the path; one that only the defaults hold is created.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = path.isEmpty() ? this : find(path);
		if(value == null && get(path) instanceof ConfigurationSection) {
			value = createSection(path);
		}
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(getValues(deep).keySet());
	}

	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
			if(deep && entry.getValue() instanceof ConfigurationSection) {
				for(Map.Entry<String, Object> child : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet()) {
					values.put(entry.getKey() + "." + child.getKey(), child.getValue());
				}
			}
		}
		return values;
	}

	/**
	 * Sets each value of the root's defaults that this section lacks
	 */
	protected void copyDefaults() {
		if(defaults == null) {
			return;
		}
		for(Map.Entry<String, Object> entry : defaults.getValues(true).entrySet()) {
			if(find(entry.getKey()) == null) {
				if(entry.getValue() instanceof ConfigurationSection) {
					createSection(entry.getKey());
				} else {
					set(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/**
	 * Fills this section from parsed YAML, nested maps becoming sections
	 */
	protected void load(Map<?, ?> values) {
		for(Map.Entry<?, ?> entry : values.entrySet()) {
			String key = String.valueOf(entry.getKey());
			if(entry.getValue() instanceof Map) {
				createSection(key).load((Map<?, ?>) entry.getValue());
			} else {
				map.put(key, entry.getValue());
			}
		}
	}

	/**
	 * This section as nested maps, for writing out as YAML
	 */
	protected Map<String, Object> toMap() {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			values.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return values;
	}
}
