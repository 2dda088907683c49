// Stand-in for the host runtime's type, written from this project's calls: named objects of one
// class, shared across configurations, for uniqueness and references.
package com.tibco.ep.dtm.configuration.hocon.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ConfigurationObjectReferenceRegistry {
    private final Class<?> objectClass;
    private final java.util.Map<String, ConfigurationObjectReferences> entries = new HashMap<>();

    public ConfigurationObjectReferenceRegistry(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Registers the object, or fills the entry made empty for it; the owner is read from it.
     */
    public synchronized void createReferenceable(String name, Configuration contents) {
        ConfigurationObjectReferences entry = entries.computeIfAbsent(name, n -> new ConfigurationObjectReferences());
        entry.objectContents = objectClass.cast(contents);
        entry.owningConfigName = contents.groupId;
        entry.owningConfigType = contents.getType();
        entry.owningConfigVersion = contents.versionId;
    }

    /**
     * Makes an empty entry that holds references until the object comes.
     */
    public synchronized void createReferenceable(String name) {
        entries.putIfAbsent(name, new ConfigurationObjectReferences());
    }

    public synchronized void deleteReferenceable(String name) {
        entries.remove(name);
    }

    public synchronized ConfigurationObjectReferences getReferenceable(String name) {
        return entries.get(name);
    }

    public synchronized void addReferenceFrom(String referencerKey, String referencerConfigName,
                                              String referencerConfigType, String referencedName) {
        ConfigurationObjectReferences entry = entries.get(referencedName);
        if (entry != null) {
            entry.references.put(referencerKey, new String[] { referencerConfigName, referencerConfigType });
        }
    }

    public synchronized void removeReferenceFrom(String referencerKey, String referencedName) {
        ConfigurationObjectReferences entry = entries.get(referencedName);
        if (entry != null) {
            entry.references.remove(referencerKey);
        }
    }

    /**
     * Null when no configuration but the ignored one references the name, else the referencers.
     */
    public synchronized String getReferencesTo(String referencedName, String ignoreConfigName,
                                               String ignoreConfigType) {
        ConfigurationObjectReferences entry = entries.get(referencedName);
        if (entry == null) {
            return null;
        }
        List<String> referencers = new ArrayList<>();
        for (java.util.Map.Entry<String, String[]> reference : entry.references.entrySet()) {
            String[] config = reference.getValue();
            if (!Objects.equals(config[0], ignoreConfigName) || !Objects.equals(config[1], ignoreConfigType)) {
                referencers.add(String.format("%s (%s, %s)", reference.getKey(), config[0], config[1]));
            }
        }
        return referencers.isEmpty() ? null : String.join(", ", referencers);
    }
}
