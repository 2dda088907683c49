// Stand-in that plays the host runtime: parses a HOCON configuration file into a Version whose
// root objects are this project's configuration classes, built by reflection.
package enginehost;

import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigValue;
import com.typesafe.config.ConfigValueType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConfigurationFileParser {
    /**
     * Root object name to class name, as the schemas give them.
     */
    private final Map<String, String> schemaRoots = new HashMap<>();
    private final Set<String> schemaTypes = new HashSet<>();

    void addSchemaRoot(String rootName, String className) {
        schemaRoots.put(rootName, className);
        schemaTypes.add(className.substring(0, className.lastIndexOf('.')));
    }

    Version parse(Path file) throws Host.RefusedException {
        com.typesafe.config.Config conf = ConfigFactory.parseFile(file.toFile(),
                ConfigParseOptions.defaults().setAllowMissing(false)).resolve();
        for (String key : new String[] { "name", "version", "type", "configuration" }) {
            if (!conf.hasPath(key)) {
                throw new Host.RefusedException(file + ": " + key + " is missing");
            }
        }
        String name = conf.getString("name");
        String version = conf.getString("version");
        String type = conf.getString("type");
        List<Config> roots = new ArrayList<>();
        for (Map.Entry<String, ConfigValue> root : conf.getObject("configuration").entrySet()) {
            String where = file + ": configuration." + root.getKey();
            String className = schemaTypes.contains(type) ? schemaRoots.get(root.getKey()) : type + "." + root.getKey();
            Class<?> rootClass;
            try {
                rootClass = className == null ? null : Class.forName(className);
            } catch (ClassNotFoundException e) {
                rootClass = null;
            }
            if (rootClass == null || !Configuration.class.isAssignableFrom(rootClass)
                    || !rootClass.getPackage().getName().equals(type)) {
                throw new Host.RefusedException(where + ": unknown root object for type " + type);
            }
            roots.add((Config) build(rootClass, root.getValue(), where, name, version, type));
        }
        return new Version(name, type, version, roots);
    }

    private Object build(Class<?> configClass, ConfigValue value, String where,
                         String name, String version, String type) throws Host.RefusedException {
        if (value.valueType() != ConfigValueType.OBJECT) {
            throw wrongKind(where, configClass);
        }
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = configClass; c != Configuration.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.putIfAbsent(field.getName(), field);
                }
            }
        }
        ConfigObject object = (ConfigObject) value;
        try {
            Constructor<?> constructor = configClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Configuration configuration = (Configuration) constructor.newInstance();
            configuration.groupId = name;
            configuration.versionId = version;
            configuration.setType(type);
            for (Map.Entry<String, ConfigValue> entry : object.entrySet()) {
                Field field = fields.get(entry.getKey());
                if (field == null) {
                    throw new Host.RefusedException(where + "." + entry.getKey() + ": no such field in "
                            + configClass.getSimpleName());
                }
                field.setAccessible(true);
                field.set(configuration, convert(field.getType(), field.getGenericType(), entry.getValue(),
                        where + "." + entry.getKey(), name, version, type));
            }
            for (Field field : fields.values()) {
                if (field.isAnnotationPresent(Configuration.Mandatory.class) && !object.containsKey(field.getName())) {
                    throw new Host.RefusedException(where + "." + field.getName() + " is mandatory");
                }
            }
            return configuration;
        } catch (ReflectiveOperationException e) {
            throw new Host.RefusedException(where + ": cannot build " + configClass.getName() + ": " + e);
        }
    }

    private Object convert(Class<?> target, Type genericTarget, ConfigValue value, String where,
                           String name, String version, String type) throws Host.RefusedException {
        ConfigValueType kind = value.valueType();
        Object raw = value.unwrapped();
        if (target == String.class && kind == ConfigValueType.STRING) {
            return raw;
        }
        if (target == String.class && (kind == ConfigValueType.NUMBER || kind == ConfigValueType.BOOLEAN)) {
            return value.render();
        }
        if ((target == boolean.class || target == Boolean.class) && kind == ConfigValueType.BOOLEAN) {
            return raw;
        }
        if ((target == int.class || target == long.class) && kind == ConfigValueType.NUMBER) {
            Number number = (Number) raw;
            long whole = number.longValue();
            if (whole == number.doubleValue() && (target == long.class || whole == (int) whole)) {
                return target == long.class ? (Object) whole : (Object) (int) whole;
            }
        }
        if (target.isEnum() && kind == ConfigValueType.STRING) {
            for (Object constant : target.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(raw)) {
                    return constant;
                }
            }
        }
        if (Configuration.class.isAssignableFrom(target)) {
            return build(target, value, where, name, version, type);
        }
        if (target.isArray() && kind == ConfigValueType.LIST) {
            List<? extends ConfigValue> elements = (List<? extends ConfigValue>) value;
            Object array = java.lang.reflect.Array.newInstance(target.getComponentType(), elements.size());
            for (int i = 0; i < elements.size(); i++) {
                java.lang.reflect.Array.set(array, i, convert(target.getComponentType(), target.getComponentType(),
                        elements.get(i), where + "[" + i + "]", name, version, type));
            }
            return array;
        }
        if (target == com.tibco.ep.dtm.configuration.hocon.parser.Map.class && kind == ConfigValueType.OBJECT) {
            Class<?> valueClass = (Class<?>) ((ParameterizedType) genericTarget).getActualTypeArguments()[0];
            com.tibco.ep.dtm.configuration.hocon.parser.Map<Object> map = new com.tibco.ep.dtm.configuration.hocon.parser.Map<>();
            for (Map.Entry<String, ConfigValue> entry : ((ConfigObject) value).entrySet()) {
                map.put(entry.getKey(), convert(valueClass, valueClass, entry.getValue(),
                        where + "." + entry.getKey(), name, version, type));
            }
            return map;
        }
        throw wrongKind(where, target);
    }

    private static Host.RefusedException wrongKind(String where, Class<?> target) {
        return new Host.RefusedException(where + ": wrong kind of value for " + target.getSimpleName());
    }
}
