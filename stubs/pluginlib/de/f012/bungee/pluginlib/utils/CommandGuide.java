/*
 * Replacement for the command library de.f012.bungee.pluginlib, which no registry serves: only the
 * members that PingUtilsCommand calls. Built into PingUtils.jar.
 */
package de.f012.bungee.pluginlib.utils;

/**
 * What the guide and the HTML help tell about each subcommand and its values.
 */
public class CommandGuide {

    public static class ExecutiveArgumentInfo {
        final String name;
        final String description;
        final String usage;
        final String permission;
        final ValueArgumentInfo[] values;

        public ExecutiveArgumentInfo(String name, String description, String usage, String permission, ValueArgumentInfo... values) {
            this.name = name;
            this.description = description;
            this.usage = usage;
            this.permission = permission;
            this.values = values;
        }
    }

    public static class ValueArgumentInfo {
        final String name;
        final String description;
        final String example;
        final boolean required;
        final ValueArgumentInfo[] children;

        public ValueArgumentInfo(String name, String description, String example, boolean required, ValueArgumentInfo[] children) {
            this.name = name;
            this.description = description;
            this.example = example;
            this.required = required;
            this.children = children;
        }

        public ValueArgumentInfo(String name, String description, boolean required, ValueArgumentInfo[] children) {
            this(name, description, null, required, children);
        }
    }
}
